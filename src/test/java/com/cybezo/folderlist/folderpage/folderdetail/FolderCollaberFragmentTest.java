/*
 * Checks a collaborative folder's collaborators tab, reached through the item menu, and the
 * collaborator search that its search row opens. It also opens folder details directly through
 * FragmentRedirector for a folder Ada cannot reach, and expects a dialog whose button finishes the
 * activity. collaborators() is the shared entry: it chooses the menu entry, waits for the "collab"
 * child fragment's view and returns that fragment's list.
 */
package com.cybezo.folderlist.folderpage.folderdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.FragmentRedirector;
import com.cybezo.folderlist.FilesTab;
import com.cybezo.model.item.FolderItem;
import com.cybezo.search.SearchActivity;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A folder's collaborators tab, opened from the folder's item menu, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderCollaberFragmentTest {
    private SignedInServer server;
    private FilesTab files;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Built after sign-in, so the tab loads as the signed-in user.
        files = new FilesTab("folder_collaber_test.db");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Ends on the folder page's "collab" child fragment; the wait covers the tab's view being
     * created after the page is shown.
     */
    private RecyclerView collaborators() throws Exception {
        files.chooseFromMenu("Collaborators", "Collaboration space", "Launch plan");
        assertTrue(files.page() instanceof FolderDetailFragment);
        Fragment tab = files.page().getChildFragmentManager().findFragmentByTag("collab");
        SignedInServer.await(() -> tab.getView() != null);
        return tab.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void theFoldersMenuShowsItsMembersInsideAndOutsideWithCounts() throws Exception {
        RecyclerView list = collaborators();
        FilesTab.findRow(list, "Outside members(1)");
        assertTrue(FilesTab.texts(FilesTab.findRow(list, "Inside members(2)")).size() > 0);
        FilesTab.findRow(list, "Ben Designer");
        FilesTab.findRow(list, "Pat Partner(not accepted)");
        // The search row, the two titles with a divider between, two inside and one outside member.
        assertEquals(7, list.getAdapter().getItemCount());

        // The search row opens the folder's collaborator search, which finds the outside member.
        FilesTab.findRow(list, files.activity.getString(R.string.search_members)).findViewById(R.id.search_layout).performClick();
        Intent intent = shadowOf(files.activity).getNextStartedActivity();
        // The started intent is built into a real SearchActivity, so the search runs as the app
        // would run it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ContactSearchTabFragment tab = (ContactSearchTabFragment) search.getSupportFragmentManager().findFragmentById(android.R.id.content);
        EditText box = tab.getView().findViewById(R.id.searchContent);
        box.setText("pat");
        // Calling onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key and
        // starts the query for "pat".
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results live in the tab manager's "contact" fragment, not in the
        // ContactSearchTabFragment's own view.
        RecyclerView results = tab.getTabManager().getFragment("contact").getView().findViewById(R.id.list);
        SignedInServer.await(() -> results.getAdapter().getItemCount() == 1);
        assertEquals("Pat Partner", ((TextView) SignedInServer.row(results, 0).findViewById(R.id.name)).getText().toString());
    }

    /**
     * Opens the folder's collaborators tab as a link to it does, and taps the button of the dialog
     * that shows (a single button stands in the cancel slot).
     */
    private FilesTab openAndConfirm(FilesTab tab, long folderId, String dialog) throws Exception {
        FolderItem folder = new FolderItem();
        folder.id = folderId;
        folder.type = "folder";
        FragmentRedirector.openFolderDetailWithType(tab.tab.getFragmentStackManager(), folder, "collab", null, false);
        // The dialog appears only after the folder request answers, hence the wait on the tag.
        SignedInServer.await(() -> tab.activity.getSupportFragmentManager().findFragmentByTag(dialog) != null);
        ((DialogFragment) tab.activity.getSupportFragmentManager().findFragmentByTag(dialog)).getDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    @Test
    public void aFolderThatIsGoneOrDeniedShowsTheDialogAndCloses() throws Exception {
        // A missing folder is expected to show "access_failed_dialog", and a denied one "confirm";
        // in both cases the button finishes the activity.
        assertTrue(openAndConfirm(files, 9999, "access_failed_dialog").activity.isFinishing());
        // Ada does not collaborate on Ben's "Design reviews".
        assertTrue(openAndConfirm(new FilesTab("folder_collaber_test.db"), 1003, "confirm").activity.isFinishing());
    }
}
