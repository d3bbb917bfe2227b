package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "me" tab against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMineFragmentV2Test {
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Signs in with the cache folders and the main database as the app's start sets them up
     * (the page counts transfers for its badge), and shows the tab.
     */
    private View showMineTab(String login, String password) throws Exception {
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        CybezoConfiguration.cacheDir = "cache";
        CybezoConfiguration.downloadDir = "download";
        CybezoConfiguration.tempDir = "temp";
        server = new SignedInServer(login, password);
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("mine_tab_test.db").version(1)
                .register(new Class[]{OfflineItem.class, OfflineRecord.class}));
        return SignedInServer.show(new HomeMineFragmentV2()).getView();
    }

    /**
     * Clicks a row of the tab and starts the page it asks for.
     */
    private static Activity open(View page, int row, Class<? extends Activity> pageClass) {
        page.findViewById(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pageClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pageClass, intent).setup().get();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndTheSpaceItUses() throws Exception {
        View page = showMineTab("ada@example.test", "ada-pass");
        assertEquals("Ada Admin", text(page, R.id.name));
        assertEquals("ada@example.test", text(page, R.id.info));
        // 18 bytes (a trashed file counts too) of 1 MB: under 1 percent, the bar still shows 1.
        assertEquals("18 B/1 MB", text(page, R.id.server_space));
        assertEquals(1, ((ProgressBar) page.findViewById(R.id.space_progress)).getProgress());
        assertEquals("Contacts", text(page, R.id.contacts_title));
        for (int row : new int[]{R.id.lin_contacts, R.id.lin_transport, R.id.lin_setting, R.id.lin_about}) {
            assertEquals(View.VISIBLE, page.findViewById(row).getVisibility());
        }
    }

    @Test
    public void anUnlimitedSpaceHidesTheSpaceArea() throws Exception {
        View page = showMineTab("ben@example.test", "ben-pass");
        assertEquals("Ben Designer", text(page, R.id.name));
        assertEquals(View.GONE, page.findViewById(R.id.space_area).getVisibility());
    }

    @Test
    public void theSettingsRowOpensTheSettingsWhoseSwitchesKeepTheirChoice() throws Exception {
        View page = showMineTab("ada@example.test", "ada-pass");
        Activity settings = open(page, R.id.lin_setting, SettingActivity.class);
        SwitchButton wifiOnly = settings.findViewById(R.id.wify_download_only);
        assertEquals(SettingProvider.isWifiDownload(), wifiOnly.isChecked());
        wifiOnly.performClick();
        assertEquals(wifiOnly.isChecked(), SettingProvider.isWifiDownload());
        for (int row : new int[]{R.id.lin_language, R.id.lin_cache, R.id.lin_password_lock}) {
            assertEquals(View.VISIBLE, settings.findViewById(row).getVisibility());
        }
    }
}
