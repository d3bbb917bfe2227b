/*
 * Walks Ada's collaborators tab to the inside-member invite page, then sends three invitations in
 * turn: to Cy, to Cy again while that invitation is pending, and to the Launch team group. Each
 * InviterInsideCollaberActivity is built from the same intent captured from the add-members menu,
 * with the picks in its selected_list extra. loaderText reads the dialog message to tell when a
 * send has finished. Server state is checked through NetEngine, showing no second pending entry
 * for the repeat and a pending entry for Ben after the group send.
 */
package com.cybezo.collab.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybezo.folderlist.FilesTab;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Ada invites Cy to her folder "Ada's files" from its collaborators tab.
 */
@RunWith(RobolectricTestRunner.class)
public class InviterInsideCollaberActivityTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendingInvitesThePickedColleagueAndTheTabListsThem() throws Exception {
        FilesTab files = new FilesTab("inside_invite_test.db");
        files.chooseFromMenu("Collaborators", "Personal space", "Ada's files");
        Fragment tab = files.page().getChildFragmentManager().findFragmentByTag("collab");
        SignedInServer.await(() -> tab.getView() != null);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        FilesTab.findRow(list, "Add members").performClick();
        // Idling commits the add-members menu dialog before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) files.activity.getSupportFragmentManager().findFragmentByTag("add_collaber");
        FilesTab.tapText(menu.getDialog().getWindow().getDecorView(), "Inside members");
        // The picker would normally fill selected_list; here the test adds the chosen contact to
        // the captured intent itself.
        Intent intent = shadowOf(files.activity).getNextStartedActivity();
        Contact cy = new Contact();
        cy.id = 102;
        cy.name = "Cy Secure";
        ArrayList<Contact> picked = new ArrayList<>();
        picked.add(cy);
        intent.putExtra("selected_list", picked);
        InviterInsideCollaberActivity page = Robolectric.buildActivity(InviterInsideCollaberActivity.class, intent).setup().get();
        page.onSendClicked();
        // Invited 1 in the dialog marks that the send finished with one person invited.
        SignedInServer.await(() -> "Invited 1".equals(loaderText(page)));
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("loading_dialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the invite page's result back to the files activity so that the tab can list the
        // new pending row.
        shadowOf(files.activity).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Called only for its lookup of the not-accepted row; the returned view is unused.
        FilesTab.findRow(list, "Cy Secure(not accepted)");
        // Invited again while the invitation is pending: already there, with no second row.
        InviterInsideCollaberActivity again = Robolectric.buildActivity(InviterInsideCollaberActivity.class, intent).setup().get();
        again.onSendClicked();
        SignedInServer.await(() -> again.getSupportFragmentManager().findFragmentByTag("collab_invite_error") != null);
        // After the duplicate send, the query with Cy must still return exactly one pending entry.
        assertEquals(1, NetEngine.request(FileFolderApi.getCollabInfoOnItem(1000, "Cy")).execute().getUnaccepted_collabs().size());
        // A group invites its members: Ben of Launch team is invited too.
        Group team = new Group();
        team.id = 20;
        team.name = "Launch team";
        ArrayList<User> group = new ArrayList<>();
        group.add(team);
        // putExtra replaces selected_list on the shared intent, so this page receives the group
        // instead of Cy.
        InviterInsideCollaberActivity byGroup = Robolectric.buildActivity(InviterInsideCollaberActivity.class, intent.putExtra("selected_list", group)).setup().get();
        byGroup.onSendClicked();
        SignedInServer.await(() -> "Invited 1".equals(loaderText(byGroup)));
        // The group was the only pick, so a pending entry for Ben shows that the group's member
        // was invited.
        assertEquals(1, NetEngine.request(FileFolderApi.getCollabInfoOnItem(1000, "Ben")).execute().getUnaccepted_collabs().size());
    }

    /**
     * Returns the content text of the first fragment that is a DialogFragment with a live dialog,
     * or null if there is none; the tests poll it, so null only means not yet.
     */
    private static String loaderText(InviterInsideCollaberActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            // getDialog is null for a dialog fragment that is not showing, so such fragments are
            // skipped.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                TextView text = ((DialogFragment) fragment).getDialog().findViewById(R.id.content);
                return text.getText().toString();
            }
        }
        return null;
    }
}
