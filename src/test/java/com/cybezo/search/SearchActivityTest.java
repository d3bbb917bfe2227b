/*
 * Runs SearchActivity's people searches, choosing each one by an intent action of the form
 * "fangcloud.action.search." plus a suffix. search types a keyword into the
 * ContactSearchTabFragment and returns its "contact" results fragment. names waits for that search
 * to end and joins the result names. The last test recreates the activity and counts the pages
 * left in android.R.id.content.
 */
package com.cybezo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.Group;
import com.cybezo.search.contact.ContactSearchFragment;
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
import org.robolectric.android.controller.ActivityController;

/**
 * The people searches SearchActivity opens by its actions, by name or email.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // Fails the test if SearchActivity starts an activity that no manifest entry resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the search of the action, searches the keyword and returns its results page. */
    static ContactSearchFragment search(Intent intent, String action, String keyword) {
        // Sets the class and action on the caller's intent rather than on a new one, so extras
        // such as "department" or "group_info" reach the page.
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class).setAction("fangcloud.action.search." + action)).setup().get();
        // Lets the page attach its tab fragment before findFragmentById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ContactSearchTabFragment tab = (ContactSearchTabFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        EditText box = tab.getView().findViewById(R.id.searchContent);
        box.setText(keyword);
        // Sends the IME search action, as pressing the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return (ContactSearchFragment) tab.getTabManager().getFragment("contact");
    }

    static String names(ContactSearchFragment results) throws Exception {
        // Polls until the search core stops searching, then idles so that the list binds its rows.
        SignedInServer.await(() -> !results.getSearchCore().isSearching());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = results.getView().findViewById(R.id.list);
        StringBuilder names = new StringBuilder();
        // Appends each name followed by ';', so "" means no rows and "X;" means exactly one.
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            names.append(((TextView) SignedInServer.row(list, i).findViewById(R.id.name)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void colleaguesAreFoundAndOpened() throws Exception {
        // Part of an email address is enough to find the colleague.
        ContactSearchFragment results = search(new Intent(), "colleague", "cy@example");
        assertEquals("Cy Secure;", names(results));
        SignedInServer.row((RecyclerView) results.getView().findViewById(R.id.list), 0).performClick();
        assertEquals(ContactDetailActivity.class.getName(), shadowOf(results.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void membersOfADepartmentAGroupAndAFolderAreFound() throws Exception {
        Department headOffice = new Department();
        // Only the id is set; it is all the search needs from the department.
        headOffice.id = 10;
        // Ben is in Design, below Head Office.
        assertEquals("Ben Designer;", names(search(new Intent().putExtra("department", headOffice), "department.member", "ben")));
        Group team = new Group();
        team.id = 20;
        assertEquals("Ada Admin;", names(search(new Intent().putExtra("group_info", team), "group.member", "ada@example")));
        // "cy" matches no member of group 20, so the result is empty.
        assertEquals("", names(search(new Intent().putExtra("group_info", team), "group.member", "cy")));
        FolderItem launchPlan = new FolderItem();
        launchPlan.id = 1002;
        assertEquals("Ben Designer;", names(search(new Intent().putExtra("ItemInfo", launchPlan), "folder.collaber", "ben@")));
    }

    @Test
    public void anEmptyKeywordDoesNotSearch() throws Exception {
        // A keyword of spaces only starts no search, and the list stays empty.
        ContactSearchFragment results = search(new Intent(), "colleague", "   ");
        assertFalse(results.getSearchCore().isSearching());
        assertEquals("", names(results));
    }

    @Test
    public void aRecreatedSearchKeepsASingleSearchPage() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).setAction("fangcloud.action.search.colleague")).setup();
        // Recreation restores the saved fragments. The count below allows exactly one fragment in
        // android.R.id.content after it.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        int pages = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Counted by container id, so a restored page and a newly added one would both count.
            if (fragment.getId() == android.R.id.content) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }
}
