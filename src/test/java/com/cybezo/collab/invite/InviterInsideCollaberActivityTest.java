package com.cybezo.collab.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.Contact;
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
 * Ada, collaborating on "Launch plan", invites Cy from the folder's collaborator page.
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
    public void sendingInvitesThePickedColleague() throws Exception {
        BaseActivity folderPage = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FolderItem folder = new FolderItem();
        folder.id = 1002;
        CybezoRedirector.gotoInviteInternalCollaber(folderPage, folder, null);
        Intent intent = shadowOf(folderPage).getNextStartedActivity();
        Contact cy = new Contact();
        cy.id = 102;
        cy.name = "Cy Secure";
        ArrayList<Contact> picked = new ArrayList<>();
        picked.add(cy);
        intent.putExtra("selected_list", picked);
        InviterInsideCollaberActivity page = Robolectric.buildActivity(InviterInsideCollaberActivity.class, intent).setup().get();
        page.onSendClicked();
        SignedInServer.await(() -> "Invited 1".equals(loaderText(page)));
        // Invited again while the invitation is pending: already there, with no second row.
        InviterInsideCollaberActivity again = Robolectric.buildActivity(InviterInsideCollaberActivity.class, intent).setup().get();
        again.onSendClicked();
        SignedInServer.await(() -> again.getSupportFragmentManager().findFragmentByTag("collab_invite_error") != null);
        assertEquals(1, NetEngine.request(FileFolderApi.getCollabInfoOnItem(1002, "Cy")).execute().getUnaccepted_collabs().size());
    }

    private static String loaderText(InviterInsideCollaberActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                TextView text = ((DialogFragment) fragment).getDialog().findViewById(R.id.content);
                return text.getText().toString();
            }
        }
        return null;
    }
}
