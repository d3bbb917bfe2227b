/*
 * Covers a download that needs approval. With approval required for one file on the test server,
 * the item menu's download asks for confirmation and files a request, the approver account passes
 * it through a direct server call, and the approval page then downloads the file once and
 * afterwards opens the saved copy. setUp signs in the requesting user, prepares the download cache
 * and database, and makes Robolectric throw on intents that no activity resolves. The file
 * provider's static folder cache is cleared at both ends of each test. The download activity is
 * driven by hand, and its result is fed back to the approval page.
 */
package com.cybezo.process.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.helper.HelperTestEnvironment;
import com.cybezo.network.restful.ApprovalApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.preview.exportfile.FileDownloadActivity;
import com.cybezo.preview.exportfile.FileDownloadManager;
import com.cybezo.config.CybezoConfiguration;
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
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Downloading a file that needs approval: asking for it from the item menu, and the download the
 * passed approval allows once (signed in as Ada; Ben approves).
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HelperTestEnvironment environment;

    @Before
    public void setUp() throws Exception {
        environment = new HelperTestEnvironment(folder.getRoot());
        CybezoConfiguration.cacheRootDir = CybezoFileCache.getCacheRootDir(RuntimeEnvironment.getApplication());
        FileDownloadManager.getInstance().initDatabase(RuntimeEnvironment.getApplication());
        // The current user is taken from the server's account answer, so the request is filed
        // under that account.
        AppDataCache.setCurrentUser(NetEngine.request(UserApi.getAccountInfo()).execute());
        // From here on, starting an activity for an intent that nothing resolves throws, so a
        // wrong target fails at the tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        forgetFileProviderFolders();
    }

    /** The file provider keeps the folders it found for one test's app; each test has others. */
    private static void forgetFileProviderFolders() throws Exception {
        // Reflection on the support library's private static field; if that field were renamed,
        // getDeclaredField would throw and setUp would fail.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        forgetFileProviderFolders();
        AppDataCache.setCurrentUser(null);
        environment.stop();
    }

    @Test
    public void theMenusDownloadAsksForApprovalAndThePassedOneDownloadsOnce() throws Exception {
        // Marks this one item as needing approval on the server, so the menu's download takes the
        // approval path.
        environment.server.requireApproval("file_5000");
        BaseActivity files = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FileItem file = NetEngine.request(FileFolderApi.getFileInfo(5000)).execute();
        new ItemEventProcesser(files).handleMenuAction(file, files.getString(R.string.downloaded_origin_file));
        // The confirmation dialog is shown through a fragment transaction, so pending transactions
        // are run before it is looked up by tag.
        files.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) files.getSupportFragmentManager().findFragmentByTag("item_encrypted_dialog")).getView().findViewById(R.id.ok).performClick();
        // A one-element array lets the polling lambda hand the id out, since a lambda can only
        // capture effectively final locals.
        long[] id = new long[1];
        HelperTestEnvironment.await(() -> {
            // newestApproval throws an AssertionError until the request exists; the poll turns
            // that error into "not yet".
            try {
                id[0] = ApprovalTestSupport.newestApproval();
                return true;
            } catch (AssertionError none) {
                return false;
            }
        });
        // Checks the behaviour type the request was filed with.
        assertEquals(4, NetEngine.request(ApprovalApi.getApprovalInfo(id[0])).execute().process.review.behavior_type);
        // The approver submits action 1 straight to the server, which must answer HTTP 200.
        assertEquals(200, ApprovalTestSupport.asBen(environment.server, "/review/submit", "{\"review_id\": " + id[0] + ", \"action\": 1}"));

        ApprovalInfoActivity page = Robolectric.buildActivity(ApprovalInfoActivity.class,
                new Intent(files, ApprovalInfoActivity.class).putExtra("review_id", id[0])).setup().get();
        // The confirm button exists only once the page has loaded the passed approval, so the poll
        // checks both that it is present and what its label says.
        HelperTestEnvironment.await(() -> page.findViewById(R.id.tv_confirm) != null
                && "Download and open".equals(((TextView) page.findViewById(R.id.tv_confirm)).getText().toString()));
        TextView confirm = page.findViewById(R.id.tv_confirm);
        confirm.performClick();
        ShadowActivity.IntentForResult download = shadowOf(page).getNextStartedActivityForResult();
        // The approval id travels in the download URL as behavior_review_id, which ties this
        // download to that approval.
        assertTrue(download.intent.getStringExtra("download_url").endsWith("/file/5000?behavior_review_id=" + id[0]));
        // The downloaded file opens in another app, which this host does not have.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        FileDownloadActivity downloading = Robolectric.buildActivity(FileDownloadActivity.class, download.intent).setup().get();
        // The same looper stepping as in the plain download test, repeated until the download page
        // finishes.
        HelperTestEnvironment.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return downloading.isFinishing();
        });
        // Activities built separately are not linked, so the download page's result code and
        // intent are delivered to the approval page by hand.
        shadowOf(page).receiveResult(download.intent, shadowOf(downloading).getResultCode(), shadowOf(downloading).getResultIntent());
        // The label changing to Open shows the page has taken the result; the server's executed
        // flag is checked next.
        HelperTestEnvironment.await(() -> "Open".equals(confirm.getText().toString()));
        assertTrue(NetEngine.request(ApprovalApi.getApprovalInfo(id[0])).execute().process.review.is_behavior_executed);

        // The second tap opens the saved copy rather than downloading again.
        confirm.performClick();
        // The second tap still starts the download activity, but the manager already holds a copy
        // for the URL it carries.
        Intent again = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FileDownloadActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(FileDownloadManager.getInstance().isDownloaded(file, again.getStringExtra("download_url")));
        assertEquals(View.VISIBLE, confirm.getVisibility());
    }
}
