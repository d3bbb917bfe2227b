/*
 * Exercises the menu action that downloads a file's original under Robolectric. The item menu
 * starts the download activity, which, through delayed steps on the main looper, fetches the file
 * from a local test server, records it in the download manager's database and hands it to a
 * viewer. setUp points the cache root at the app's cache folder and opens the manager's database
 * for the current application before any test runs. The second case turns on the Wi-Fi-only
 * preference and checks that cancelling the warning this raises finishes the page.
 */
package com.cybezo.preview.exportfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.dialog.base.BaseDialog;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.helper.HelperTestEnvironment;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * "Download the original file" from a file's menu, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadActivityTest {
    /**
     * Root folder for the helper environment's files; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HelperTestEnvironment environment;

    @Before
    public void setUp() throws Exception {
        environment = new HelperTestEnvironment(folder.getRoot());
        // The viewer gets the file through the app's file provider, which serves the app's folders.
        CybezoConfiguration.cacheRootDir = CybezoFileCache.getCacheRootDir(RuntimeEnvironment.getApplication());
        // The manager is reached through getInstance, so its database is initialised here against
        // the application Robolectric created for this test.
        FileDownloadManager.getInstance().initDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        environment.stop();
    }

    @Test
    public void theMenuEntryDownloadsTheFileRecordsItAndOpensItInAViewer() throws Exception {
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FileItem file = NetEngine.request(FileFolderApi.getFileInfo(5000)).execute();
        // The version key is set by hand on the fetched item; the record checks below use this
        // same object, so they see the same key.
        file.setFile_version_key("k-download");
        // The action is chosen by its label string, the same text the menu shows for it.
        new ItemEventProcesser(page).handleMenuAction(file, page.getString(R.string.downloaded_origin_file));
        Intent download = shadowOf(page).getNextStartedActivity();
        // The menu only launches the download page; the test builds that page itself from the
        // captured intent.
        assertEquals(FileDownloadActivity.class.getName(), download.getComponent().getClassName());

        final FileDownloadActivity activity = Robolectric.buildActivity(FileDownloadActivity.class, download).setup().get();
        // The page looks at its intent 100 ms after resuming and starts the download 200 ms later;
        // the clock moves on while the download runs, so delayed steps run too.
        HelperTestEnvironment.await(() -> {
            // Each poll moves the paused main looper on by 100 ms, so the page's delayed steps
            // fire while the download proceeds; the page finishing marks the end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.isFinishing();
        });

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer intent must carry the text/plain type for this text file.
        assertEquals("text/plain", viewer.getType());
        // The page reports success to its caller through a boolean extra named result.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result", false));
        assertTrue(FileDownloadManager.getInstance().isDownloaded(file, null));
        Record record = FileDownloadManager.getInstance().queryRecord(file, null);
        // Reads the saved copy from the path built from the record's save_name and compares it
        // with the content the server serves for this file.
        assertEquals("first notes\n", new String(Files.readAllBytes(Paths.get(FileDownloadManager.getCacheFilePath(record.save_name))), StandardCharsets.UTF_8));
    }

    @Test
    public void cancellingTheWifiOnlyWarningLeavesTheDownloadPage() throws Exception {
        // Downloads over Wi-Fi only, while the device is on its mobile network.
        SettingProvider.saveWifiDownload(true);
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FileItem file = NetEngine.request(FileFolderApi.getFileInfo(5000)).execute();
        new ItemEventProcesser(page).handleMenuAction(file, page.getString(R.string.downloaded_origin_file));
        Intent download = shadowOf(page).getNextStartedActivity();

        FileDownloadActivity activity = Robolectric.buildActivity(FileDownloadActivity.class, download).setup().get();
        // A single 100 ms step lets the page read its intent and raise the warning dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BaseDialog warning = DialogBuilder.find(activity.getSupportFragmentManager(), "offline_wifi-tips1");
        // The dialog is found by its tag, and pressing its negative button must finish the page.
        warning.getView().findViewById(R.id.negative).performClick();

        assertTrue(activity.isFinishing());
    }
}
