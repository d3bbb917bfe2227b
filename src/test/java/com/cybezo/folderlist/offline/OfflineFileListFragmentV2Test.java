/*
 * Drives the downloaded-files page from the files tab. setUp starts a SignedInServer and stores
 * one downloaded pdf, file 5000, through OfflineItemService. openDownloadedFiles then adds the
 * tab, sends the downloaded-files entry to the HomeOtherItemFragment section, and waits for the
 * OfflineFileListFragmentV2 page's list to show a row. Tests then tap that row, or pick from its
 * item menu through chooseFromItemMenu, and check the preview that starts, the removal of the
 * stored copy, or the version fetched by update. chooseFromItemMenu reads the page field that
 * openDownloadedFiles sets, so that order is required.
 */
package com.cybezo.folderlist.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.coredata.OfflineItemService;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderlist.home.HomeOtherItemFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import taskpoll.execute.TaskBuilder;

/**
 * The files tab's "Downloaded files" row and the page it opens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFileListFragmentV2Test {
    private SignedInServer server;
    private HomeFolderStackFragment tab;
    private BaseActivity activity;
    private Fragment page;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // FileItem, FolderItem and OfflineItem are registered alongside the tab's classes, because
        // an OfflineItem wrapping a FileItem is stored before any page exists.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("offline_page_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class, OfflineItem.class}));
        FileItem file = new FileItem();
        file.id = 5000;
        file.type = "file";
        file.name = "report.pdf";
        file.setPreview_category("pdf");
        file.permissions = new String[]{"item_preview", "item_download"};
        OfflineItem item = new OfflineItem(file, PreviewType.Category.pdf);
        // This one stored item is the only row the page is expected to show.
        item.setUpdateTime(100);
        OfflineItemService.getInstance().update(item);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the files tab and taps its "Downloaded files" row; returns the page's list once it shows
     * a row.
     */
    private RecyclerView openDownloadedFiles() throws Exception {
        // The page's presenters act for a BaseActivity, as MainActivity is.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final Fragment home = tab.getFragmentStackManager().getCurrentFragment();
        // Waits only until the HomeOtherItemFragment section exists, not until every section has
        // loaded, since only its click handler is needed.
        SignedInServer.await(() -> {
            for (Fragment section : home.getChildFragmentManager().getFragments()) {
                if (section instanceof HomeOtherItemFragment) {
                    return true;
                }
            }
            return false;
        });
        // The click goes straight to the section's onItemClick, with the downloaded-files label
        // and position 0.
        for (Fragment section : home.getChildFragmentManager().getFragments()) {
            if (section instanceof HomeOtherItemFragment) {
                ((HomeOtherItemFragment) section).onItemClick(null, section.getString(R.string.menu_downloaded_files), 0);
            }
        }
        // The page push is posted, so the main looper is idled before the stack's current page is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        page = tab.getFragmentStackManager().getCurrentFragment();
        assertTrue(page instanceof OfflineFileListFragmentV2);
        final RecyclerView list = page.getView().findViewById(R.id.list);
        // The rows come from an asynchronous load of the stored items, so the adapter is polled
        // until it is non-empty.
        SignedInServer.await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void theDownloadedFilesRowListsTheStoredFilesAndATapOpensThePreview() throws Exception {
        RecyclerView list = openDownloadedFiles();
        // The row's name and the preview intent's ItemInfo extra both come from the FileItem
        // stored in setUp.
        View row = SignedInServer.row(list, 0);
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.offline_item_name)).getText().toString());

        row.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewBrowserActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("report.pdf", ((FileItem) preview.getSerializableExtra("ItemInfo")).name);
    }

    /**
     * Taps the first row's more button and chooses the entry of the item menu shown.
     */
    private void chooseFromItemMenu(RecyclerView list, int entry) {
        SignedInServer.row(list, 0).findViewById(R.id.offline_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The more button shows the item menu as a DialogFragment tagged op in the page's fragment
        // manager. Its AlertDialog list is searched for entries whose text equals the requested
        // string, and every matching position is clicked.
        DialogFragment sheet = (DialogFragment) page.getFragmentManager().findFragmentByTag("op");
        ListView entries = ((AlertDialog) sheet.getDialog()).getListView();
        String text = RuntimeEnvironment.getApplication().getString(entry);
        for (int i = 0; i < entries.getCount(); i++) {
            if (text.equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(null, i, i);
            }
        }
        // Idling again lets anything the chosen entry posts, such as a confirmation dialog, appear
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removingADownloadFromTheItemMenuDropsTheRowAndTheStoredCopy() throws Exception {
        RecyclerView list = openDownloadedFiles();
        chooseFromItemMenu(list, R.string.cancel_offline);
        // The confirmation sits in the activity's fragment manager under cancel_dialog, not in the
        // page's; its ok button carries out the removal.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cancel_dialog");
        confirm.getDialog().findViewById(R.id.ok).performClick();
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(OfflineItemService.getInstance().exists(5000));
    }

    /** The stored copy of the file (a blank one while there is none). */
    private static OfflineItem stored(long fileId) {
        // Returning a blank item instead of null lets await conditions read file_version_key
        // without a null check while no copy is stored.
        OfflineItem item = OfflineItemService.getInstance().findByFileId(fileId);
        return item == null ? new OfflineItem() : item;
    }

    @Test
    public void updatingADownloadFetchesTheServersVersion() throws Exception {
        RecyclerView list = openDownloadedFiles();
        // The shared executer is busy, as on a loaded machine: the old copy's cancel runs late, and
        // must not drop the new copy then.
        CountDownLatch busy = new CountDownLatch(1);
        // Four tasks blocked on the latch occupy TaskBuilder's executer until countDown below
        // releases them all.
        for (int i = 0; i < 4; i++) {
            TaskBuilder.getInstance().execute(() -> { busy.await(); return null; });
        }
        chooseFromItemMenu(list, R.string.update);
        // For two wall-clock seconds the main looper is idled every 20 ms, so the update's
        // main-thread steps run while the executer is still blocked.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Releasing the latch lets the delayed tasks, including the old copy's cancel, run.
        busy.countDown();
        // The stored copy keeps no version (the FileItem table has none): the server's, k2, replaces it.
        SignedInServer.await(() -> "k2".equals(stored(5000).file_version_key));
        // Once the version matches, settle lets any remaining work finish. The version is then
        // checked again, so a late removal of the new copy would show up as a blank item without
        // k2.
        SignedInServer.settle();
        assertEquals("k2", stored(5000).file_version_key);
        // The page still lists exactly one row after the update.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
