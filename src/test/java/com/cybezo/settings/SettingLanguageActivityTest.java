/*
 * Checks that the language page offers one choice at a time and applies it on save. Starting from
 * English, tapping the Traditional Chinese row must move the single check mark there. Saving must
 * then set AppDataCache's locale to Locale.TRADITIONAL_CHINESE. tearDown clears the locale and
 * stops the server.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.cybezo.AppDataCache;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The language page of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingLanguageActivityTest {
    private SignedInServer server;

    @After
    public void tearDown() {
        AppDataCache.setLocale(null);
        server.stop();
    }

    @Test
    public void aTappedRowIsTheOnlyChoiceAndSaveAppliesIt() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // The page is built after the locale is set, so English is the checked row at the start.
        AppDataCache.setLocale(Locale.ENGLISH);
        SettingLanguageActivity page = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        assertTrue(((CheckBox) page.findViewById(R.id.checkbox_en)).isChecked());
        // The tap lands on the row's area, not on the checkbox itself.
        page.findViewById(R.id.area_zh_tw).performClick();
        assertTrue(((CheckBox) page.findViewById(R.id.checkbox_zh_tw)).isChecked());
        assertFalse(((CheckBox) page.findViewById(R.id.checkbox_en)).isChecked());
        page.findViewById(R.id.action_right).performClick();
        assertEquals(Locale.TRADITIONAL_CHINESE, AppDataCache.getLocale());
    }
}
