/*
 * Copies a folder from the collaboration space into a department through CopyMoveActivity, then
 * checks the server's listing. setUp signs in, marks a one-time tip as seen, opens the database
 * and hosts HomeFolderStackFragment in a bare BaseActivity. The test pushes the collaboration
 * space onto the tab's fragment stack, finds the folder by name once its list fills, and triggers
 * the copy menu action. CopyMoveActivity is then built from the recorded intent. Its copy button
 * runs the server check and the copy, and cancelling the success dialog finishes the page.
 */
package com.cybezo.copymove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.folderpage.CollaberFolderFragment;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderselect.page.FolderSelectDepartmentSpaceListFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.fragmentstack.FragmentIntent;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.storage.StorageProvider;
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

import java.time.Duration;

/**
 * Copying from the files tab through the copy/move page, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyMoveActivityTest {
    private SignedInServer server;
    /**
     * Built fresh in setUp. The tab lives in this activity's content view, and the copy page's
     * start is read from this activity's shadow.
     */
    private HomeFolderStackFragment tab;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is created before the storage write and the database init that follow.
        server = new SignedInServer("ada@example.test", "ada-pass");
        // The user has seen the collaboration space's one-time tip (left open it would stay for later tests).
        StorageProvider.getStorage("app_config").putBoolean2("guide_common_use", true);
        // Registers the four model classes the folder lists and department pages store.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("copy_move_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class}));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        // commitNow attaches the tab at once, so its view exists when the test looks up the list.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Repeats measure, layout and draw at 1080 by 1920 twenty times, advancing the main looper 50
     * ms between passes, about one second of simulated time. This lets a fragment pushed onto the
     * stack create and lay out its rows. The bitmap only serves as a drawing target.
     */
    private static void draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theItemMenusCopyPutsACopyOfTheFolderIntoTheChosenDepartmentSpace() throws Exception {
        // The collaboration space's shared folder, copied from its item menu.
        final RecyclerView home = tab.getView().findViewById(R.id.list);
        // The home list must have items and a first row view before anything is pushed on top of
        // it.
        SignedInServer.await(() -> home.getAdapter().getItemCount() > 0 && SignedInServer.row(home, 0) != null);
        tab.getFragmentStackManager().startFragment(new FragmentIntent("action_collaboration_space").mode(1));
        // Lays out the pushed fragment so its list can load.
        draw(tab.getView());
        // The cast throws if any other fragment is on top of the stack.
        final CollaberFolderFragment collab = (CollaberFolderFragment) tab.getFragmentStackManager().getCurrentFragment();
        final FileListAdapterNew list = collab.listAdapter;
        // A one-element array lets the lambda store its result, since a captured local can't be
        // assigned.
        final BaseItem[] folder = new BaseItem[1];
        SignedInServer.await(() -> {
            for (Object item : list.getItems()) {
                // If several folders carry the name, the last one wins.
                if (item instanceof FolderItem && ((FolderItem) item).name.equals("Launch plan")) {
                    folder[0] = (BaseItem) item;
                }
            }
            return folder[0] != null;
        });
        // The action is chosen by the localized copy label, so it matches the same string resource
        // the menu uses.
        assertTrue(collab.getItemEventProcesser().handleMenuAction(folder[0], activity.getString(R.string.copy)));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CopyMoveActivity.class.getName(), intent.getComponent().getClassName());

        // The page opens the user's root department, where the user may put folders.
        final CopyMoveActivity copyMove = Robolectric.buildActivity(CopyMoveActivity.class, intent).setup().get();
        // Boolean.TRUE.equals also covers the case where copyEnabled still holds null.
        SignedInServer.await(() -> copyMove.getFragmentStackManager().getCurrentFragment() instanceof FolderSelectDepartmentSpaceListFragment
                && Boolean.TRUE.equals(copyMove.copyEnabled.get()));
        assertEquals("Head Office", copyMove.getCurrentLocation().getDepartment().getName());
        // The move button is hidden for a copy.
        assertEquals(View.GONE, copyMove.findViewById(R.id.operator_move).getVisibility());
        // Copy, allowed here, shows in the enabled colour.
        assertEquals(ContextCompat.getColor(copyMove, R.color.black), ((TextView) copyMove.findViewById(R.id.operator_copy)).getCurrentTextColor());

        // Copy: the server's check, then the copy; the success message closes the page when dismissed.
        copyMove.findViewById(R.id.operator_copy).performClick();
        // The result message is shown in the dialog tagged loading_dialog. The dialog's view may
        // not exist yet, so both nulls count as not ready.
        SignedInServer.await(() -> {
            Fragment dialog = copyMove.getSupportFragmentManager().findFragmentByTag("loading_dialog");
            View message = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.content);
            return message != null && ((TextView) message).getText().toString().equals("Copied to the chosen folder");
        });
        ((DialogFragment) copyMove.getSupportFragmentManager().findFragmentByTag("loading_dialog")).getDialog().cancel();
        // Runs the work posted by the cancel, which is what finishes the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(copyMove.isFinishing());
        // Lists department 0's items straight from the server, bypassing the UI.
        DataTypes.FolderItemBundle top = NetEngine.request(FileFolderApi.getFolderItemsInDepartment(0, null, 10, -1, -1)).execute();
        int copies = 0;
        for (BaseItem item : top.items) {
            // Counts items with the same name but a different id, so the original is left out if
            // it lies there too. Exactly one copy is expected.
            copies += item.name.equals("Launch plan") && item.id != folder[0].id ? 1 : 0;
        }
        assertEquals(1, copies);
    }
}
