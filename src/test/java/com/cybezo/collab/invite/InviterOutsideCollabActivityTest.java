/*
 * Covers the outside-member invite page reached from Ada's collaborators tab: an email invite that
 * adds a pending editor and closes the page, a malformed phone number refused with an error
 * dialog, and a refusal once the enterprise's outside-collaborator quota is full. openInvite
 * builds the page from the intent started by the add-members menu; send switches tab, types the
 * account and taps the action button. errorShown and inviteByEmail wait for the dialog that each
 * outcome puts up, read it and close it. Server state is checked with NetEngine afterwards.
 */
package com.cybezo.collab.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.folderlist.FilesTab;
import com.cybezo.model.user.Collaber;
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
import org.robolectric.RuntimeEnvironment;

/**
 * Inviting someone outside to a folder from its collaborators tab, against the stand-in server
 * (its enterprise may have two outside collaborators; one is seeded).
 */
@RunWith(RobolectricTestRunner.class)
public class InviterOutsideCollabActivityTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * From the collaborators tab of Ada's folder: add members, outside member; the invite page.
     */
    private InviterOutsideCollabActivity openInvite() throws Exception {
        FilesTab files = new FilesTab("outside_invite_test.db");
        files.chooseFromMenu("Collaborators", "Personal space", "Ada's files");
        Fragment tab = files.page().getChildFragmentManager().findFragmentByTag("collab");
        SignedInServer.await(() -> tab.getView() != null);
        FilesTab.findRow((RecyclerView) tab.getView().findViewById(R.id.recycler_view), "Add members").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) files.activity.getSupportFragmentManager().findFragmentByTag("add_collaber");
        // The menu item is matched by its visible text, not by id.
        FilesTab.tapText(menu.getDialog().getWindow().getDecorView(), "Outside member");
        Intent intent = shadowOf(files.activity).getNextStartedActivity();
        assertEquals(InviterOutsideCollabActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InviterOutsideCollabActivity.class, intent).setup().get();
    }

    private static void send(InviterOutsideCollabActivity page, String tab, String account) {
        // Switching tab and idling creates that tab's fragment, so its account field can be found
        // under the tab's tag.
        page.getTabManager().setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.account)).setText(account);
        page.findViewById(R.id.action_right).performClick();
    }

    private static String errorShown(InviterOutsideCollabActivity page) throws Exception {
        // Waits for error_msg, then reads and dismisses it; idling after the dismiss removes the
        // fragment, so a later call on the same page waits for a new dialog.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("error_msg") != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("error_msg");
        String text = ((TextView) dialog.getDialog().findViewById(R.id.content)).getText().toString();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /**
     * Invites by email and closes the "invite sent" notice, which closes the page.
     */
    private static void inviteByEmail(InviterOutsideCollabActivity page, String email) throws Exception {
        send(page, "email", email);
        // The notice text is compared with the app's resource string rather than a literal.
        String sent = page.getString(R.string.invite_success);
        SignedInServer.await(() -> {
            DialogFragment notice = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("loading_dialog");
            return notice != null && FilesTab.texts(notice.getDialog().getWindow().getDecorView()).contains(sent);
        });
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("loading_dialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmailInviteAddsTheOutsideCollaboratorAndClosesThePage() throws Exception {
        InviterOutsideCollabActivity page = openInvite();
        inviteByEmail(page, "kim@outside.test");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The query with kim returns the pending entry, which must carry the invited address and
        // the editor role.
        Collaber kim = NetEngine.request(FileFolderApi.getCollabInfoOnItem(1000, "kim")).execute().getUnaccepted_collabs().get(0);
        assertEquals("kim@outside.test", kim.user.getEmail());
        assertEquals("editor", kim.final_role);
    }

    @Test
    public void aMalformedNumberIsRefusedAndTheQuotaErrorIsShown() throws Exception {
        InviterOutsideCollabActivity page = openInvite();
        // 12-34 must fail the phone check and bring up an error instead of an invitation.
        send(page, "phone", "12-34");
        assertEquals(page.getString(R.string.please_enter_valid_phone), errorShown(page));
        // The second outside collaborator fills the enterprise's quota; a third is refused.
        inviteByEmail(page, "kim@outside.test");
        // A fresh page is needed because the first one finished after the successful invite.
        InviterOutsideCollabActivity again = openInvite();
        send(again, "email", "lee@outside.test");
        // Compared with the literal refusal text the test expects the page to show.
        assertEquals("Your enterprise has used up its outside collaborators", errorShown(again));
        // The refused page stays open.
        assertTrue(!again.isFinishing());
    }
}
