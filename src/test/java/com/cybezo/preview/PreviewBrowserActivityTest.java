/*
 * Drives the preview page through the same entry points other pages use, a jump presenter and the
 * redirector, under Robolectric against a local test server built in a fresh temporary folder for
 * each test. In each test the opener activity starts an intent, `start` checks that the intent
 * targets the preview activity and builds that activity from it, and `shownContent` polls until
 * the renderer's view appears. The cases cover a file version loaded from the server, a stored
 * offline copy read after the server stops, a file the server no longer has, and a file uploaded
 * from the device moments earlier.
 */
package com.cybezo.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.folderlist.folderpage.mvp.JumpPreviewPresenter;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.helper.HelperTestEnvironment;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The preview page as the app's pages open it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewBrowserActivityTest {
    /**
     * Root folder for the helper environment, also used for the uploaded local file; JUnit deletes
     * it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HelperTestEnvironment environment;
    /**
     * A plain base activity standing for the page that launches the preview; its shadow records
     * the intents it starts.
     */
    private BaseActivity opener;

    @Before
    public void setUp() throws Exception {
        // The environment is created before the opener, so the server is up before any test step
        // sends it a request.
        environment = new HelperTestEnvironment(folder.getRoot());
        opener = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, including the offline test that already stopped its server part
        // way through.
        environment.stop();
    }

    /**
     * Fails at once if the opener launched some other page, then takes the preview through create,
     * start and resume with that exact intent, so the extras the opener set reach it as they would
     * in the app.
     */
    private PreviewBrowserActivity start(Intent intent) {
        assertEquals(PreviewBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewBrowserActivity.class, intent).setup().get();
    }

    /**
     * The text the page shows once loaded: the renderer's view.
     */
    private String shownContent(final PreviewBrowserActivity preview) throws Exception {
        // Loading is asynchronous, so this polls until the renderer has added its view. The first
        // child is cast to TextView, which holds for the text files these tests open.
        final ViewGroup content = preview.findViewById(R.id.preview_content);
        HelperTestEnvironment.await(() -> content.getChildCount() > 0);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void theTransfersPageOpensAFileVersionWhichLoadsAndShowsItUnderItsName() throws Exception {
        // The preview is started asynchronously. The next line peeks rather than takes, so the
        // intent stays queued for `start` to consume.
        new JumpPreviewPresenter(opener, null).jumpToPreview(5000, "k1");
        HelperTestEnvironment.await(() -> shadowOf(opener).peekNextStartedActivity() != null);
        PreviewBrowserActivity preview = start(shadowOf(opener).getNextStartedActivity());
        // Straight after setup the loading indicator is still visible, which shows that the
        // content arrives after creation and not during it.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_loading).getVisibility());

        assertEquals("first notes\n", shownContent(preview));
        // Once content is shown the indicator must be hidden, and the title bar must show the
        // file's name as the server gives it.
        assertEquals(View.GONE, preview.findViewById(R.id.preview_loading).getVisibility());
        assertEquals("notes.txt", preview.getActionLayoutManager().getTitleView().getText().toString());
    }

    @Test
    public void aStoredOfflineCopyIsShownWithoutTheServer() throws Exception {
        // Another file than the other tests', whose offline copies the helper keeps in the process.
        FileItem file = NetEngine.request(FileFolderApi.getFileInfo(5002)).execute();
        // The version key is set by hand on the item the server returned, before the offline
        // download is queued with it.
        file.setFile_version_key("k2");
        OfflineHelper.getInstance().startOfflineDownload(file);
        // Waits for the helper's record of this item to report success; only then is the server
        // stopped, so the preview that follows can only come from the stored copy.
        HelperTestEnvironment.await(() -> OfflineHelper.findOfflineItem(file).isSucceed());
        environment.server.stop();

        CybezoRedirector.previewFile(opener, file, true, null, null);
        assertEquals("draft\n", shownContent(start(shadowOf(opener).getNextStartedActivity())));
    }

    @Test
    public void aFileGoneFromTheServerShowsTheError() throws Exception {
        // Built by hand because the server has no record to fetch for this id.
        FileItem file = new FileItem();
        file.id = 5999;
        file.type = "file";
        file.name = "gone.txt";
        file.setPreview_category("pdf");
        file.setFile_version_key("k-5999");
        CybezoRedirector.previewFile(opener, file, false, null, null);
        final PreviewBrowserActivity preview = start(shadowOf(opener).getNextStartedActivity());

        final TextView status = preview.findViewById(R.id.preview_status);
        // The error arrives later as status text, and the progress indicator must be hidden once
        // it does.
        HelperTestEnvironment.await(() -> "No such file".equals(status.getText().toString()));
        assertEquals(View.GONE, preview.findViewById(R.id.preview_progress).getVisibility());
    }

    @Test
    public void aTextFileJustUploadedFromTheDeviceShowsItsText() throws Exception {
        File local = folder.newFile("minutes.txt");
        Files.write(local.toPath(), "minutes\n".getBytes(StandardCharsets.UTF_8));
        // The upload record for the local file; once it succeeds its fileItem holds the server's
        // answer, and the preview is opened with that.
        UploadRecord record = new UploadRecord(1000, -1, local.getPath(), "minutes.txt");
        UploadItemHelper.getInstance().addRecord(record);
        HelperTestEnvironment.await(record::isSucceed);
        // The uploaded file as the server answered the upload, as the transfers page opens it.
        CybezoRedirector.previewFile(opener, record.fileItem, false, null, null);
        assertEquals("minutes\n", shownContent(start(shadowOf(opener).getNextStartedActivity())));
    }
}
