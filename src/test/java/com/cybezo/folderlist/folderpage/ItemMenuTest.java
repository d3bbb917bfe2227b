/*
 * Exercises the item menu that a row's more button opens on the files tab's pages, shown as the
 * "folder_file_operate_dialog" fragment, and the flows its entries start. These are download and
 * removal, moving through CopyMoveActivity, deleting to the trash, quick-access bookmarks, and the
 * entries offered by collaboration rights. Downloads depend on the directories, cache root,
 * ConcealUtils and offline queue, so setUp prepares all of them before the FilesTab is built.
 * Results are checked both in the UI and by querying the server directly with NetEngine requests.
 * menu opens and returns the dialog; menuTexts also dismisses it, so the next menu call finds a
 * fresh dialog under the same tag.
 */
package com.cybezo.folderlist.folderpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.folderlist.FilesTab;
import com.cybezo.conceal.ConcealUtils;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.copymove.CopyMoveActivity;
import com.cybezo.coredata.OfflineItemService;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderlist.offline.OfflineFileListFragmentV2;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.restful.BookmarkApi;
import com.cybezo.network.restful.EnterpriseApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.search.SearchActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.bookmark.mvvm.BookmarkListFragmentNew;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The item menu of the personal space and folder pages, opened from the files tab, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, giving every test an
     * empty cache root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SignedInServer server;
    private FilesTab files;
    private HomeFolderStackFragment tab;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // With activity checking on, starting an activity that the manifest does not declare fails
        // the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Offline copies go to the cache folder, encrypted, as the app sets them up; the download
        // measures the free space of the device's folders.
        Environment.getExternalStorageDirectory().mkdirs();
        Environment.getDataDirectory().mkdirs();
        // cacheRootDir is static, so it is set again in each test, before the FilesTab builds
        // pages that can download.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        ConcealUtils.init(RuntimeEnvironment.getApplication());
        // The offline queue lives as long as the process; other tests leave theirs in.
        OfflineHelper.getInstance().getUpdater().clear();
        // Built last, after the cache, encryption and offline queue are ready.
        files = new FilesTab("item_menu_test.db");
        tab = files.tab;
        activity = files.activity;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The item menu of the page's row showing the name.
     */
    private View menu(String name) throws Exception {
        // idle runs the click's dialog-showing transaction so findFragmentByTag can see it; the
        // decor view gives the dialog's whole view tree for text lookups.
        FilesTab.findRow(files.list(), name).findViewById(R.id.offline_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_file_operate_dialog")).getDialog().getWindow().getDecorView();
    }

    /**
     * The entries of the row's item menu, closed again.
     */
    private List<String> menuTexts(String name) throws Exception {
        // Dismissing the dialog and executing pending transactions removes it at once, so a
        // following menu call cannot pick up this stale dialog under the same tag.
        List<String> texts = FilesTab.texts(menu(name));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_file_operate_dialog")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        return texts;
    }

    private void openAdasFiles() throws Exception {
        files.tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Personal space");
        files.tapRow(files.list(), "Ada's files");
    }

    @Test
    public void theFolderPagesMenuOffersTheOwnersEntriesKeepsAFileOfflineAgainOnAPageOpenedAgainAndMoves() throws Exception {
        openAdasFiles();
        assertTrue(menuTexts("notes.txt").contains("Rename"));
        FilesTab.tapText(menu("notes.txt"), "Download");
        // 5000 is the id of notes.txt, as the "file_5000" entry of the move intent below confirms.
        SignedInServer.await(() -> OfflineItemService.getInstance().exists(5000));
        // The page left and opened again: its download removed and asked for again.
        tab.onBackPressed();
        // draw lets the pop finish and the personal space list bind before its row is tapped
        // again.
        files.draw();
        files.tapRow(files.list(), "Ada's files");
        FilesTab.tapText(menu("notes.txt"), "Remove download");
        SignedInServer.await(() -> !OfflineItemService.getInstance().exists(5000));
        FilesTab.tapText(menu("notes.txt"), "Download");
        SignedInServer.await(() -> OfflineItemService.getInstance().exists(5000));

        FilesTab.tapText(menu("notes.txt"), "Move");
        Intent move = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CopyMoveActivity.class.getName(), move.getComponent().getClassName());
        // Entries join the item type and id, for example "file_" plus 5000 for notes.txt.
        assertEquals("file_5000", move.getStringArrayExtra("item_type_id_list")[0]);
        // Moved into the department the page opens on; the folder page drops the row.
        CopyMoveActivity page = Robolectric.buildActivity(CopyMoveActivity.class, move).setup().get();
        // The location's permissions shown (its new folder entry in black) before the move is tapped.
        TextView newFolder = page.findViewById(R.id.operator_newFolder);
        SignedInServer.await(() -> newFolder.getCurrentTextColor() == Color.BLACK);
        page.findViewById(R.id.operator_move).performClick();
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("loading_dialog") != null
                && FilesTab.texts(page.getSupportFragmentManager().findFragmentByTag("loading_dialog").getView()).contains("Moved to the chosen folder"));
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("loading_dialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(move, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Before the move the page lists two rows; after it, one is left.
        SignedInServer.await(() -> files.list().getAdapter().getItemCount() == 1);
    }

    @Test
    public void aViewerIsNotOfferedWhatOnlyAnEditorMayDo() throws Exception {
        // Ada joins Designs, which Ben invited her to view; Launch plan she edits.
        NetEngine.request(MessageApi.acceptCollab(7)).execute();
        files.tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Collaboration space");
        // Each menuTexts call dismisses its menu, so the second call reads Designs' own menu and
        // not Launch plan's.
        assertTrue(menuTexts("Launch plan").contains("Start a collection"));
        assertFalse(menuTexts("Designs").contains("Start a collection"));
    }

    @Test
    public void deletingAFileFromItsMenuTrashesItWhereItsOwnerMayDeleteItForGood() throws Exception {
        openAdasFiles();
        FilesTab.tapText(menu("notes.txt"), "Delete");
        // The delete confirmation is its own dialog fragment under the tag "delete_files"; its
        // content view holds the message and the ok button.
        View confirm = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_files")).getView();
        assertTrue(FilesTab.texts(confirm).contains("The file stays in the trash for 30 days"));
        confirm.findViewById(R.id.ok).performClick();
        // The row count dropping from two to one is the sign that the delete finished, and the
        // server's trash list is then queried directly.
        SignedInServer.await(() -> files.list().getAdapter().getItemCount() == 1);
        List<String> trashed = new ArrayList<>();
        for (BaseItem item : NetEngine.request(FileFolderApi.getTrashList(null)).execute().items) {
            trashed.add(item.name);
        }
        assertTrue(trashed.contains("notes.txt"));

        // openAdasFiles pushed two pages, so two backs return to the home list; idle runs both
        // pops before the Trash row is looked up.
        tab.onBackPressed();
        tab.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        files.tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Trash");
        RecyclerView trash = tab.getFragmentStackManager().getCurrentFragment().getView().findViewById(R.id.trash_list);
        FilesTab.findRow(trash, "notes.txt").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a trashed row shows a plain AlertDialog, so it is read through ShadowDialog and
        // not by fragment tag.
        assertTrue(FilesTab.texts(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).contains("Delete permanently"));
    }

    @Test
    public void aMarkedFolderAndFileShowOnQuickAccessAndOpenFromThere() throws Exception {
        files.tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Personal space");
        FilesTab.tapText(menu("Ada's files"), "Add to quick access");
        files.tapRow(files.list(), "Ada's files");
        FilesTab.tapText(menu("notes.txt"), "Add to quick access");
        // The server holds three bookmarks before either quick-access test adds one: 3 + 2 = 5
        // here, and 3 + 1 = 4 in the external enterprise test, where the new one sits at index 3.
        SignedInServer.await(() -> NetEngine.request(BookmarkApi.getBookmarkList(0)).execute().frequently_used_items.size() == 5);
        // The menu is read repeatedly because the row's marked state can update after the bookmark
        // request returns.
        SignedInServer.await(() -> menuTexts("notes.txt").contains("Remove from quick access"));

        BookmarkListFragmentNew quickAccess = SignedInServer.show(new BookmarkListFragmentNew());
        RecyclerView list = quickAccess.getView().findViewById(R.id.bookmark_list);
        FilesTab.findRow(list, "notes.txt").performClick();
        // Quick-access rows start activities from the fragment's own host activity, so the intents
        // are read there and not on the tab's activity.
        Intent preview = shadowOf(quickAccess.getActivity()).getNextStartedActivity();
        assertEquals("notes.txt", ((FileItem) preview.getSerializableExtra("ItemInfo")).name);
        FilesTab.findRow(list, "Ada's files").performClick();
        Intent folder = shadowOf(quickAccess.getActivity()).getNextStartedActivity();
        assertEquals("Ada's files", ((SpaceLocation) folder.getSerializableExtra("spaceLocation")).folderItem.name);
    }

    @Test
    public void anExternalEnterpriseMarkedFromItsHomeRowShowsOnQuickAccess() throws Exception {
        View row = FilesTab.findRow((RecyclerView) tab.getView().findViewById(R.id.list), "Partner Co");
        // The home row carries the quick-access entry itself, so no item menu is opened.
        FilesTab.tapText(row, "Add to quick access");
        SignedInServer.await(() -> NetEngine.request(BookmarkApi.getBookmarkList(0)).execute().frequently_used_items.size() == 4);
        BookMarkItem marked = NetEngine.request(BookmarkApi.getBookmarkList(0)).execute().frequently_used_items.get(3);
        assertFalse(marked.isForbidden());
        assertEquals("Partner Co", marked.getEnterprise().name);
        // The files tab's row, loaded again, offers to remove it.
        assertTrue(NetEngine.request(EnterpriseApi.getExternalEnterprises()).execute().getList().get(0).isMarked());
    }

    @Test
    public void downloadedFilesOpenAfterTheSearchPageIsLeftAndATapWhileTheyStillSlideInIsDropped() throws Exception {
        RecyclerView home = tab.getView().findViewById(R.id.list);
        // Row 0 of the home list counts as the search row once its search_layout exists.
        SignedInServer.await(() -> SignedInServer.row(home, 0) != null && SignedInServer.row(home, 0).findViewById(R.id.search_layout) != null);
        SignedInServer.row(home, 0).findViewById(R.id.search_layout).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("fangcloud.action.search.file_folder", search.getAction());
        // Back finishes the search page; the tab below is as it was.
        assertEquals(1, tab.getFragmentStackManager().getSize());
        // Trash tapped before Downloaded files have slid in is dropped.
        FilesTab.findRow(home, "Downloaded files").performClick();
        FilesTab.findRow(home, "Trash").performClick();
        files.draw();
        assertTrue(tab.getFragmentStackManager().getCurrentFragment() instanceof OfflineFileListFragmentV2);
        // A stack of two, with the offline list on top, shows that the Trash tap made no third
        // page.
        assertEquals(2, tab.getFragmentStackManager().getSize());
    }
}
