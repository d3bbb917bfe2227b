/*
 * Exercises the collaborator detail page: leaving a folder from one's own entry, a leave that
 * fails because the membership is already gone, and the owner changing a pending invitee's role
 * and removing them, including under a Turkish default locale. openMember walks FilesTab to a
 * folder's collaborators tab and builds the page from the intent started by the tapped row;
 * confirmDelete and closeNotice drive the confirm dialog and the notice that follows. Outcomes are
 * checked both on the page (finishing, result code, type extra) and on the server through
 * NetEngine requests. checkActivities(true) makes Robolectric refuse to start activities that are
 * not declared in the manifest.
 */
package com.cybezo.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.folderlist.FilesTab;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.CollaberListResponse;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CollabApi;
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

import java.util.Locale;

/**
 * A collaborator's page, opened from a folder's collaborators tab, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CollaberDetailActivityTest {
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
     * The page of the member shown as name on the collaborators tab of the folder at path.
     */
    private CollaberDetailActivity openMember(String name, String... path) throws Exception {
        FilesTab files = new FilesTab("collaber_detail_test.db");
        files.chooseFromMenu("Collaborators", path);
        Fragment tab = files.page().getChildFragmentManager().findFragmentByTag("collab");
        // The tab's view is created asynchronously, so the row lookup waits until it exists.
        SignedInServer.await(() -> tab.getView() != null);
        FilesTab.findRow((RecyclerView) tab.getView().findViewById(R.id.recycler_view), name).performClick();
        // The row tap only records the intent; after checking its target class, the test builds
        // the detail activity from it.
        Intent intent = shadowOf(files.activity).getNextStartedActivity();
        assertEquals(CollaberDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CollaberDetailActivity.class, intent).setup().get();
    }

    /**
     * Taps the leave or remove row and confirms.
     */
    private static void confirmDelete(CollaberDetailActivity page, String dialog) {
        page.findViewById(R.id.lin_roles_delete).performClick();
        // Idling lets the confirm dialog fragment commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(dialog);
        // The OK button is found by its string text rather than by a view id.
        FilesTab.tapText(confirm.getDialog().getWindow().getDecorView(), page.getString(R.string.ok));
    }

    /**
     * Waits for the notice the task puts up and closes it, which closes the page.
     */
    private static void closeNotice(CollaberDetailActivity page, int text) throws Exception {
        // The loading dialog and the notice share the loading_dialog tag, so the wait also
        // requires the notice text; waiting for the tag alone could match while loading is still
        // in progress.
        SignedInServer.await(() -> {
            DialogFragment notice = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("loading_dialog");
            return notice != null && FilesTab.texts(notice.getDialog().getWindow().getDecorView()).contains(page.getString(text));
        });
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("loading_dialog")).getDialog().cancel();
        // Idling after the cancel runs the queued close before the page's finishing state and
        // result are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * Returns the first pending collaborator from the query on item 1000 with Ben, or null once
     * none is pending; the removal test relies on the null.
     */
    private static Collaber ben() throws Exception {
        CollaberListResponse collabers = NetEngine.request(FileFolderApi.getCollabInfoOnItem(1000, "Ben")).execute();
        return collabers.getUnaccepted_collabs().isEmpty() ? null : collabers.getUnaccepted_collabs().get(0);
    }

    /**
     * Reading the folder's collaborator info must now be refused with collab_operation_denied;
     * fail() catches a request that succeeds instead.
     */
    private static void assertLeft() throws Exception {
        try {
            NetEngine.request(FileFolderApi.getCollabInfoOnItem(1002, null)).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.collab_operation_denied, e.getExceptionType());
        }
    }

    @Test
    public void aMemberLeavesTheFolderFromTheirOwnEntry() throws Exception {
        CollaberDetailActivity page = openMember("Ada Admin", "Collaboration space", "Launch plan");
        confirmDelete(page, "exitCollaber");
        closeNotice(page, R.string.tips_has_exit_current_collab);
        // The type extra of the result tells the caller which collab event happened.
        assertEquals(CollabEvent.Type.exit_collaber.name(), shadowOf(page).getResultIntent().getStringExtra("type"));
        assertLeft();
    }

    @Test
    public void aFailedLeaveTakesTheLoadingDialogDown() throws Exception {
        CollaberDetailActivity page = openMember("Ada Admin", "Collaboration space", "Launch plan");
        // Deleting Ada's own membership on the server behind the open page makes the leave request
        // fail.
        long collabId = NetEngine.request(FileFolderApi.getCollabInfoOnItem(1002, "Ada")).execute().getAccepted_collabs().get(0).collab_id;
        NetEngine.request(CollabApi.deleteCollab(collabId)).execute();
        confirmDelete(page, "exitCollaber");
        // Only the loading dialog going away and the page staying open are checked; no success
        // notice is expected.
        SignedInServer.await(() -> !LoadingBuilder.isShown(page.getSupportFragmentManager()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void theOwnerChangesAMembersRoleAndRemovesThem() throws Exception {
        // Seeds a pending editor invitation before the tab loads, so the list shows the
        // not-accepted row.
        NetEngine.request(CollabApi.inviteCollabers(1000, "101:editor", null, null)).execute();
        CollaberDetailActivity page = openMember("Ben Designer(not accepted)", "Personal space", "Ada's files");
        page.findViewById(R.id.lin_collaberrole).performClick();
        // The role picker is started for a result; its request intent is kept so the picked role
        // can be delivered back.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        SelectCollaberRoleActivity roles = Robolectric.buildActivity(SelectCollaberRoleActivity.class, intent).setup().get();
        ListView list = roles.findViewById(R.id.list);
        // Position 4 is the row that the server check below expects to mean viewer.
        list.performItemClick(null, 4, 4);
        SignedInServer.await(() -> roles.isFinishing());
        assertEquals("viewer", ben().final_role);
        // Robolectric does not pass results between activities built separately, so the roles
        // page's result is handed back by hand before the label is checked.
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(roles).getResultIntent());
        assertEquals(page.getString(R.string.collab_role_viewer), ((TextView) page.findViewById(R.id.collaber_role)).getText().toString());

        confirmDelete(page, "removeCollaber");
        closeNotice(page, R.string.tips_collab_collaber_be_removed);
        assertEquals(CollabEvent.Type.remove_collaber.name(), shadowOf(page).getResultIntent().getStringExtra("type"));
        assertNull(ben());
    }

    @Test
    public void aRolePickedOnATurkishPhoneReachesTheServerByItsName() throws Exception {
        NetEngine.request(CollabApi.inviteCollabers(1000, "101:editor", null, null)).execute();
        CollaberDetailActivity page = openMember("Ben Designer(not accepted)", "Personal space", "Ada's files");
        Locale locale = Locale.getDefault();
        // Under tr_TR, locale-sensitive case mapping turns the letter i into a dotted or dotless
        // form; the test checks that the picked role still reaches the server as viewer.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            page.findViewById(R.id.lin_collaberrole).performClick();
            SelectCollaberRoleActivity roles = Robolectric.buildActivity(SelectCollaberRoleActivity.class,
                    shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
            ((ListView) roles.findViewById(R.id.list)).performItemClick(null, 4, 4);
            SignedInServer.await(() -> roles.isFinishing());
        } finally {
            // Restored in finally so that a failure cannot leak the Turkish default into later
            // tests.
            Locale.setDefault(locale);
        }
        assertEquals("viewer", ben().final_role);
    }
}
