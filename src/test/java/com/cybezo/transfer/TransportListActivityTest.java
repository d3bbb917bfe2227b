/*
 * Opens the transfer list from the "me" tab and checks its two tabs: uploads under "tag1" and
 * downloads under "tag2". Each test first calls signIn. It then seeds queued items through the
 * helpers' updaters and finished or failed items through the record services. Next it opens the
 * list through the real entry and waits for the rows. Closing or tapping a row is then checked
 * against the queues, the stored records and the item's own state.
 */
package com.cybezo.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.coredata.OfflineRecordService;
import com.cybezo.coredata.UploadRecordService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.settings.HomeMineFragmentV2;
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
 * The transfer list opened from the "me" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportListActivityTest {
    /**
     * Set in signIn, so tearDown relies on every test calling signIn first.
     */
    private SignedInServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tab's fragment is looked up by its tag, so the tab must already exist. The downloads tab
     * is therefore switched to before its list is read.
     */
    private static RecyclerView list(TransportListActivity activity, String tab) {
        return activity.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.recycler_view);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) SignedInServer.row(list, position).findViewById(R.id.text_name)).getText().toString();
    }

    /**
     * Clicks the transfers row of a newly shown "me" fragment and builds the activity from the
     * intent that click started. The list therefore opens with the same extras the real entry
     * passes.
     */
    private TransportListActivity openFromMineTab() throws Exception {
        SignedInServer.show(new HomeMineFragmentV2()).getView().findViewById(R.id.lin_transport).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(TransportListActivity.class, intent).setup().get();
    }

    private void signIn() throws Exception {
        // Points the cache at the temporary folder so each test gets its own empty cache.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        CybezoConfiguration.cacheDir = "cache";
        server = new SignedInServer("ada@example.test", "ada-pass");
        // The transfer queues live as long as the process; other tests leave theirs in.
        UploadItemHelper.getUpdater().clear();
        OfflineHelper.getInstance().getUpdater().clear();
        // The database registers the three types used by the upload and download record services
        // and the offline items. It is set up after the server has started and the queues have
        // been emptied.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("transfer_test.db").version(1)
                .register(new Class[]{OfflineItem.class, OfflineRecord.class, UploadRecord.class}));
    }

    private static FileItem file(String name) {
        FileItem file = new FileItem();
        file.name = name;
        return file;
    }

    @Test
    public void theTransfersRowListsQueuedAndStoredUploadsThenDownloads() throws Exception {
        signIn();
        // Stored through the record service with the success state, this upload counts as
        // finished. The one added to the updater stays queued, so two rows are expected.
        UploadRecord done = new UploadRecord(1000, -1, "/sdcard/done.txt", "done.txt");
        done.state = BaseState.success;
        UploadRecordService.getInstance().update(done);
        UploadItemHelper.getUpdater().addRecord(new UploadRecord(1000, -1, "/sdcard/queued.txt", "queued.txt"));
        OfflineRecord downloaded = new OfflineRecord(file("plan.pdf"), PreviewType.Category.pdf);
        downloaded.state = BaseState.success;
        OfflineRecordService.getInstance().update(downloaded);

        final TransportListActivity activity = openFromMineTab();
        final RecyclerView uploads = list(activity, "tag1");
        SignedInServer.await(() -> uploads.getAdapter().getItemCount() == 2);
        // Waiting uploads come before finished ones.
        assertEquals("queued.txt", name(uploads, 0));
        assertEquals("done.txt", name(uploads, 1));

        activity.getTabManager().setCurrentTab("tag2");
        SignedInServer.await(() -> list(activity, "tag2").getAdapter().getItemCount() == 1);
        assertEquals("plan.pdf", name(list(activity, "tag2"), 0));
    }

    @Test
    public void closingAnUnfinishedDownloadCancelsItAndDropsItsRow() throws Exception {
        signIn();
        // This item is added to the download updater without a stored record, so it is still
        // running and closing it must cancel it.
        OfflineItem running = new OfflineItem(file("big.pdf"), PreviewType.Category.pdf);
        OfflineHelper.getInstance().getUpdater().addRecord(running);
        TransportListActivity activity = openFromMineTab();
        activity.getTabManager().setCurrentTab("tag2");
        final RecyclerView downloads = list(activity, "tag2");
        SignedInServer.await(() -> downloads.getAdapter().getItemCount() == 1);
        SignedInServer.row(downloads, 0).findViewById(R.id.btn_close).performClick();
        SignedInServer.await(() -> downloads.getAdapter().getItemCount() == 0);
        assertTrue(running.isCanceled());
        assertTrue(OfflineHelper.getAllOfflineItems().isEmpty());
    }

    @Test
    public void closingAFailedStoredDownloadDeletesItAndDropsItsRow() throws Exception {
        signIn();
        OfflineRecord failed = new OfflineRecord(file("lost.pdf"), PreviewType.Category.pdf);
        failed.state = BaseState.fault;
        OfflineRecordService.getInstance().update(failed);
        TransportListActivity activity = openFromMineTab();
        activity.getTabManager().setCurrentTab("tag2");
        final RecyclerView downloads = list(activity, "tag2");
        SignedInServer.await(() -> downloads.getAdapter().getItemCount() == 1);
        SignedInServer.row(downloads, 0).findViewById(R.id.btn_close).performClick();
        // There is no wait here: the row is expected to be gone as soon as the click returns, with
        // the stored record already deleted.
        assertEquals(0, downloads.getAdapter().getItemCount());
        assertTrue(OfflineRecordService.getInstance().findAll().isEmpty());
    }

    @Test
    public void aFailedUploadTappedIsSentAgain() throws Exception {
        signIn();
        // The server refuses an upload into a folder it does not have.
        UploadRecord refused = new UploadRecord(999, -1, "/sdcard/lost.txt", "lost.txt");
        // Added through getInstance rather than the updater, the record is actually sent, so the
        // test can wait for the server's refusal to mark it as faulted.
        UploadItemHelper.getInstance().addRecord(refused);
        SignedInServer.await(refused::isFault);

        RecyclerView uploads = list(openFromMineTab(), "tag1");
        SignedInServer.await(() -> uploads.getAdapter().getItemCount() == 1);
        assertEquals("Failed, tap to retry", ((TextView) SignedInServer.row(uploads, 0).findViewById(R.id.text_state)).getText().toString());
        // Tapping the failed row is expected to clear the fault at once, before the answer to the
        // new attempt arrives.
        SignedInServer.row(uploads, 0).performClick();
        assertFalse(refused.isFault());
        // Asked again, the server refuses again.
        SignedInServer.await(refused::isFault);
    }
}
