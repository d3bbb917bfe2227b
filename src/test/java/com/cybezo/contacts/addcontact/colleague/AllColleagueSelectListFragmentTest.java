/*
 * Hosts the colleague list fragment in Host, a minimal activity that implements the interfaces the
 * fragment expects of its page and keeps a SelectManager.
 * FragmentRedirector.openColleagueSelectList pushes the list for department id 10 onto Host's
 * stack. The test waits for four rows, taps the colleague at position 3, and reads the pick back
 * from the host's select manager.
 */
package com.cybezo.contacts.addcontact.colleague;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybezo.FragmentRedirector;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.fragmentstack.FragmentStackManageInterface;
import com.cybezo.framework.fragmentstack.FragmentStackManager;
import com.cybezo.framework.select.SelectManageInterface;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.User;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactType;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Ada picks colleagues of Head Office (and its Design department) from the colleague list.
 */
@RunWith(RobolectricTestRunner.class)
public class AllColleagueSelectListFragmentTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // The administrator account is signed in for the fragment's requests.
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tickingAColleagueSelectsThem() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Department headOffice = new Department();
        // Only the department's id is set; the list is loaded for that id.
        headOffice.id = 10;
        FragmentRedirector.openColleagueSelectList(host.stack, headOffice, new ContactSelectParams(), false);
        RecyclerView list = host.findViewById(R.id.list);
        // Rows: "B", Ben, "C", Cy - Ada herself is left out.
        SignedInServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
        });
        TextView cy = SignedInServer.row(list, 3).findViewById(R.id.name);
        assertEquals("Cy Secure", cy.getText().toString());
        // The tap reaches the host's SelectManager, so the selection is checked there, as the id
        // of the first selected user.
        SignedInServer.row(list, 3).performClick();
        assertEquals(102, host.selectManager.getSelected(true).get(0).getId());
    }

    /** A page holding the selection, as the colleague picker does. */
    public static class Host extends BaseActivity implements SelectManageInterface, IColleagueSelectManageView,
            IColleagueSearchManageView, FragmentStackManageInterface {
        final SelectManager<User> selectManager = new SelectManager<>();
        FragmentStackManager stack;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The stack manager is created in onCreate before the content view, so its container
            // exists by the time the test pushes the list onto it.
            stack = new FragmentStackManager(this, getSupportFragmentManager());
            setContentView(stack.createContainerView("colleagues"));
        }

        @Override
        public SelectManager getSelectManager() {
            return selectManager;
        }

        @Override
        public FragmentStackManager getFragmentStackManager() {
            return stack;
        }

        @Override
        public void showSelectedTab() {
        }

        @Override
        public void onSelectionReset() {
        }

        @Override
        public void confirmSelection() {
        }

        @Override
        public void showSearchTab(ContactType contactType) {
        }
    }
}
