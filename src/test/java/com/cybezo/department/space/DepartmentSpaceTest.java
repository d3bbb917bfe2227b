package com.cybezo.department.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.folderlist.FilesTab;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Contact;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The department space the files tab's department row opens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentSpaceTest {
    private SignedInServer server;
    private FilesTab filesTab;
    private HomeFolderStackFragment tab;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        filesTab = new FilesTab("department_space_test.db");
        tab = filesTab.tab;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof BaseItem) {
                names.add(((BaseItem) item).name);
            } else if (item instanceof Contact) {
                names.add(((Contact) item).getName());
            }
        }
        return names;
    }

    /** Taps the "Head Office" row of the files tab; returns the department's page. */
    private DepartmentSpaceFragment openHeadOffice() throws Exception {
        final RecyclerView home = tab.getView().findViewById(R.id.list);
        // The row's content (inside the swipe holder) takes the tap.
        View content = FilesTab.findRow(home, "Head Office").findViewById(R.id.depart_name);
        while (!content.hasOnClickListeners()) {
            content = (View) content.getParent();
        }
        content.performClick();
        filesTab.draw();
        return (DepartmentSpaceFragment) tab.getFragmentStackManager().getCurrentFragment();
    }

    /** Turns the page to its members tab; returns the tab once it lists members. */
    private DepartmentSpaceMemberListFragment showMembers(final DepartmentSpaceFragment page) throws Exception {
        page.getViewPager().setCurrentItem(1);
        SignedInServer.await(() -> {
            filesTab.draw();
            DepartmentSpaceMemberListFragment members = (DepartmentSpaceMemberListFragment) page.getTabManager().getFragment("tag2");
            return members != null && members.memberAdapter.contacts.size() > 0;
        });
        return (DepartmentSpaceMemberListFragment) page.getTabManager().getFragment("tag2");
    }

    @Test
    public void theDepartmentRowOpensTheDepartmentsFilesAndMembers() throws Exception {
        final DepartmentSpaceFragment page = openHeadOffice();
        assertEquals("Head Office", page.department.getName());

        // The files tab: the department's top-level folder, not the user's own ones.
        SignedInServer.await(() -> {
            filesTab.draw();
            DepartmentSpaceFolderListFragment files = (DepartmentSpaceFolderListFragment) page.getTabManager().getFragment("tag1");
            return files != null && names(files.listAdapter.getItems()).contains("Design reviews");
        });
        DepartmentSpaceFolderListFragment files = (DepartmentSpaceFolderListFragment) page.getTabManager().getFragment("tag1");
        assertEquals(1, names(files.listAdapter.getItems()).size());

        // The members tab: everyone in the department and the departments below it.
        DepartmentSpaceMemberListFragment members = showMembers(page);
        assertTrue(names(members.memberAdapter.contacts).containsAll(java.util.Arrays.asList("Ada Admin", "Ben Designer", "Cy Secure")));
        assertEquals("Members 3", members.getTitle().toString());
    }

    @Test
    public void aFailedMemberRefreshStopsTheSpinnerAndKeepsTheList() throws Exception {
        final DepartmentSpaceMemberListFragment members = showMembers(openHeadOffice());
        // The network is lost; the teardown's stop of the stopped stand-in is harmless.
        server.server.stop();

        // Pull to refresh: the spinner shows and the listener reloads.
        members.refreshLayout.setRefreshing(true);
        ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(members.refreshLayout, "mListener").onRefresh();
        SignedInServer.await(() -> !members.refreshLayout.isRefreshing());
        assertEquals(View.GONE, members.loadingView.getVisibility());
        assertEquals(View.VISIBLE, members.recyclerView.getVisibility());
        assertEquals(3, members.memberAdapter.contacts.size());
    }
}
