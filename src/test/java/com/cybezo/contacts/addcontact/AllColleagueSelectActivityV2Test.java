/*
 * Opens AllColleagueSelectActivityV2 the way a calling page does. A plain BaseActivity asks
 * EditMemberPresenter.selectMembers to start it, and the picker is built from the intent that call
 * queued. openPicker waits for the two-tab layout; pick switches the view pager and polls until
 * the named row appears; row scans that tab's list. The tests check the selection returned to the
 * caller, the upper limit on picks, and the toast shown when the server has been stopped.
 */
package com.cybezo.contacts.addcontact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.contacts.addcontact.common.SelectedCalleagueTabLayout;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.user.User;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Ada picks colleagues and groups in the colleague picker, as the invite, share, review and
 * approval pages open it.
 */
@RunWith(RobolectricTestRunner.class)
public class AllColleagueSelectActivityV2Test {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // Each started intent must name an activity declared in the manifest, or Robolectric
        // throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The picker a page opens with these params, its tabs loaded. */
    static AllColleagueSelectActivityV2 openPicker(ContactSelectParams params) throws Exception {
        // The calling page is a bare BaseActivity; only the intent it starts is used.
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EditMemberPresenter.selectMembers(page, null, params);
        Intent intent = shadowOf(page).getNextStartedActivity();
        AllColleagueSelectActivityV2 picker = Robolectric.buildActivity(AllColleagueSelectActivityV2.class, intent).setup().get();
        // Ada's enterprise does not show its organization: colleagues and groups.
        SignedInServer.await(() -> tabs(picker) != null && tabs(picker).getTabLayout().getTabCount() == 2);
        return picker;
    }

    static SelectedCalleagueTabLayout tabs(AllColleagueSelectActivityV2 picker) {
        // The current stack fragment is assumed to be the tab layout; any other fragment on top
        // would make this cast throw.
        return (SelectedCalleagueTabLayout) picker.getFragmentStackManager().getCurrentFragment();
    }

    /** Shows the tab and taps the row of the named member. */
    static void pick(AllColleagueSelectActivityV2 picker, String tab, String name) throws Exception {
        // "tag1" selects pager page 0 and any other tag selects page 1; for example, "tag3" shows
        // the groups tab at index 1.
        tabs(picker).getViewPager().setCurrentItem(tab.equals("tag1") ? 0 : 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Each poll moves the main looper forward 250 milliseconds, so delayed loading work can
        // run before the row is looked for again.
        SignedInServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return row(picker, tab, name) != null;
        });
        row(picker, tab, name).performClick();
    }

    /**
     * Returns null while the tab's adapter is not yet set, or when no row's name view equals the
     * given name exactly. Positions for which SignedInServer.row returns null are skipped.
     */
    static View row(AllColleagueSelectActivityV2 picker, String tab, String name) {
        RecyclerView list = tabs(picker).getTabManager().getFragment(tab).getView().findViewById(R.id.list);
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = SignedInServer.row(list, i);
            TextView text = row == null ? null : row.findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void pickedColleaguesAndGroupsComeBackToTheCaller() throws Exception {
        AllColleagueSelectActivityV2 picker = openPicker(new ContactSelectParams());
        assertEquals("Groups", tabs(picker).getTabLayout().getTabAt(1).getText().toString());
        pick(picker, "tag1", "Cy Secure");
        pick(picker, "tag3", "Launch team");
        TextView done = picker.findViewById(R.id.done);
        // The count in the label covers both kinds of pick: one colleague plus one group gives 2.
        assertEquals("Done(2)", done.getText().toString());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The caller receives the picks under "selected_list", in the order they were made.
        List<User> picked = (ArrayList<User>) shadowOf(picker).getResultIntent().getSerializableExtra("selected_list");
        assertEquals("Cy Secure", picked.get(0).getName());
        assertEquals("Launch team", picked.get(1).getName());
    }

    @Test
    public void theLimitStopsFurtherPicks() throws Exception {
        ContactSelectParams params = new ContactSelectParams();
        // With an upper limit of 1, the second pick below must be refused.
        params.upperLimit = 1;
        AllColleagueSelectActivityV2 picker = openPicker(params);
        pick(picker, "tag1", "Cy Secure");
        pick(picker, "tag1", "Ben Designer");
        assertEquals(1, picker.getSelectManager().getSelected(true).size());
        // Once the limit is reached, the count label says so instead of showing a plain number.
        assertEquals("Selected: 1 Contacts(the most you can pick)", ((TextView) picker.findViewById(R.id.tv_selected_count)).getText().toString());
    }

    @Test
    public void aFailedGroupListIsReported() throws Exception {
        // The network is lost; the teardown's stop of the stopped stand-in is harmless.
        server.server.stop();
        // openPicker is not used here, because its wait for two tabs could never succeed without a
        // server.
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EditMemberPresenter.selectMembers(page, null, new ContactSelectParams());
        AllColleagueSelectActivityV2 picker = Robolectric.buildActivity(AllColleagueSelectActivityV2.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedInServer.settle();
        // With the group list failing, no tabs are built at all.
        assertEquals(0, tabs(picker).getTabLayout().getTabCount());
        // The timeout message is read from the view of the most recent toast.
        assertEquals("The server did not answer in time. Try again.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
