/*
 * Robolectric tests showing that a space opened from a row in the quick access tab (index 0) or
 * the messages tab (index 1) opens as a second page in that tab's fragment stack. Each test
 * selects a tab, waits for its list, and clicks the first row. It then hands the MainActivity
 * intent that the page started back to the same activity through newIntent, and checks which
 * fragment ends up on top. A single activity controller is kept for the whole test so that the
 * delivered intent reaches the running MainActivity and does not create a new one.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.collab.CollabInfoActivity;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.fragmentstack.FragmentStackManager;
import com.cybezo.widget.view.CustomFragmentTabHost;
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
import org.robolectric.annotation.Config;

/**
 * A space opened from the quick access and messages tabs opens in that tab's page stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.PlainTabHost.class, MainActivityTest.PlainTabSpec.class})
public class TabSpacesTest {
    private SignedInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Activity checking is made strict, so starting an activity that the manifest does not
        // declare fails instead of being silently recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Selects the tab first, because the tab's fragment and its stack are read through the current
    // tab.
    private FragmentStackManager stackOf(int tab) {
        ((CustomFragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        return main.get().getTabFragment(MainActivity.tabTags[tab]).getFragmentStackManager();
    }

    /** The tab's list, once it shows the given number of rows. */
    private static RecyclerView list(FragmentStackManager stack, int id, int rows) throws Exception {
        RecyclerView list = stack.getCurrentFragment().getView().findViewById(id);
        // Waits for an exact row count, so a list that is still filling, or has too many rows,
        // does not count as ready.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** MainActivity gets the location the page asked it to open. */
    private BaseFragment deliver(FragmentStackManager stack) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // newIntent hands the intent to the running activity; idling the main looper then runs the
        // fragment transaction it queues.
        main.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Size 2 means the tab's own list page plus the opened page.
        assertEquals(2, stack.getSize());
        return stack.getCurrentFragment();
    }

    @Test
    public void aBookmarkedSpaceOpensInTheQuickAccessTabAndBackReturnsToTheList() throws Exception {
        FragmentStackManager stack = stackOf(0);
        SignedInServer.row(list(stack, R.id.bookmark_list, 3), 0).performClick();
        BaseFragment space = deliver(stack);
        assertTrue(space instanceof PersonalFolderFragment);
        RecyclerView files = space.getView().findViewById(R.id.list);
        // At least 2 rows means the space's file list has loaded from the server.
        SignedInServer.await(() -> files.getAdapter().getItemCount() >= 2);

        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops only the opened page, leaving the list page in the stack.
        assertEquals(1, stack.getSize());
    }

    @Test
    public void joiningACollaborationFromItsMessageOpensTheFolderInTheMessagesTab() throws Exception {
        CybezoConfiguration.userInfoLoaded = true;
        FragmentStackManager stack = stackOf(1);
        // The messages list is seeded with 4 rows, and the first row is the collaboration
        // invitation.
        SignedInServer.row(list(stack, R.id.message_list, 4), 0).performClick();
        CollabInfoActivity invite = Robolectric.buildActivity(CollabInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The invitation's content becomes visible only once its details have loaded.
        SignedInServer.await(() -> invite.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        invite.findViewById(R.id.btn_operate).performClick();
        // The dialog shown by the button is added in a pending transaction; executing it first is
        // what lets findFragmentByTag return it.
        invite.getSupportFragmentManager().executePendingTransactions();
        invite.getSupportFragmentManager().findFragmentByTag("mark_read_dialog").getView().findViewById(R.id.ok).performClick();
        // Confirming the dialog starts MainActivity asynchronously, so the test waits for the
        // intent before delivering it.
        SignedInServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        BaseFragment folder = deliver(stack);
        assertTrue(folder instanceof FolderDetailFragment);
        // The title bar of the messages tab must show the joined folder's name.
        assertEquals("Designs", ((TextView) main.get().getTabFragment(MainActivity.tabTags[1]).getView().findViewById(R.id.action_title)).getText().toString());
    }
}
