/*
 * Exercises TrashFragment against a HelperTestEnvironment rooted in a temporary folder, with the
 * current user fetched from UserApi and stored in AppDataCache before any page opens. The first
 * test waits for the single trashed item and restores it through the tap menu and the
 * restore_dialog confirmation. It then checks both the emptied list and the server's trash list.
 * The second test calls the presenter's deleteFromTrash with that item plus a file that is not in
 * the trash. It checks that the deleted row goes away while a delete_error dialog shows.
 */
package com.cybezo.folderlist.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.helper.HelperTestEnvironment;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.UserApi;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TrashFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HelperTestEnvironment env;

    @Before
    public void setUp() throws Exception {
        // Created fresh for each test; tearDown stops it.
        env = new HelperTestEnvironment(folder.getRoot());
        // The signed-in user, as the app holds it: the item menu tells the owner by it.
        AppDataCache.setCurrentUser(NetEngine.request(UserApi.getAccountInfo()).execute());
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void theTrashListsTheServersTrashedItemsAndRestoresOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final TrashFragment page = new TrashFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Counts laid-out child views, so once the count is one, getChildAt(0) can be read for the
        // row's name.
        HelperTestEnvironment.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.recyclerView.getChildCount() == 1;
            }
        });
        TextView name = page.recyclerView.getChildAt(0).findViewById(R.id.trash_item_name);
        assertEquals("old-draft.txt", name.getText().toString());

        // Tap, choose Restore, confirm.
        page.recyclerView.getChildAt(0).performClick();
        // The tap shows a plain AlertDialog rather than a fragment, so it is fetched through
        // ShadowDialog, and position 0 of its list is clicked.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        // The confirmation is added by a fragment transaction; executing pending transactions lets
        // findFragmentByTag find it.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("restore_dialog");
        confirm.getView().findViewById(R.id.ok).performClick();
        HelperTestEnvironment.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.adapter.getItemCount() == 0;
            }
        });
        assertTrue(page.emptyView.isShown());
        // The server is queried afresh, so the restore must have reached it and not only the
        // adapter.
        DataTypes.TrashListResponse left = NetEngine.request(FileFolderApi.getTrashList(null)).execute();
        assertTrue(left.items.isEmpty());
    }

    @Test
    public void aPartlyFailedPermanentDeleteDropsTheDeletedItemAndSaysDeleteFailed() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final TrashFragment page = new TrashFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        HelperTestEnvironment.await(() -> page.adapter.getItemCount() == 1);
        // Id 5000 is not among the trashed items, which makes the delete of this pair only partly
        // succeed.
        FileItem notInTrash = new FileItem();
        notInTrash.id = 5000;
        notInTrash.type = "file";

        // Calling the presenter directly skips the menu and the confirmation. The list pairs the
        // adapter's real trashed item with the one that is not there.
        page.presenter.deleteFromTrash(Arrays.asList(page.adapter.items.get(0), notInTrash));
        HelperTestEnvironment.await(() -> activity.getSupportFragmentManager().findFragmentByTag("delete_error") != null);

        // The deleted item leaves the adapter even though the batch as a whole failed, and the
        // error dialog shows the delete-failed text.
        assertEquals(0, page.adapter.getItemCount());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_error");
        assertEquals("Delete failed", ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());
    }
}
