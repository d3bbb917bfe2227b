package com.cybezo.settings.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The about page's content.
 */
@RunWith(RobolectricTestRunner.class)
public class CybezoAboutFragmentTest {
    @Test
    public void theAboutPageShowsTheVersionAndTheCopyright() {
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V 1.0", ((TextView) page.findViewById(R.id.version)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.copyright)).getText().toString().endsWith("All rights reserved"));
    }

    /**
     * The first result is the automatic check and only fills the label; a later one, the manual
     * check, tells the user.
     */
    @Test
    public void onlyAManualCheckToastsThatTheVersionIsTheLatest() {
        CybezoAboutFragment page = SignedInServer.show(new CybezoAboutFragment());
        // The listener is called directly with the same (1, null) result both times, so only the
        // call order tells the two checks apart.
        page.updateListener.onUpdateChecked(1, null);
        assertEquals("This is the latest version", page.currentVersionView.getText().toString());
        // ShadowToast returns null when no toast has been shown, so the first result must not
        // toast.
        assertEquals(null, ShadowToast.getLatestToast());
        page.updateListener.onUpdateChecked(1, null);
        assertEquals("This is the latest version", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void aRecreatedAboutPageShowsItsContentOnce() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        // A recreate restores saved fragments, so adding the content fragment again without regard
        // to them would leave two.
        controller.recreate();

        int pages = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Only fragments placed in R.id.content are counted; others the activity holds are
            // ignored.
            if (fragment.getId() == R.id.content) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }
}
