package com.cybezo.process.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.model.DataTypes;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.restful.ApprovalApi;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Approvals against the stand-in server, signed in as Ada; Ben is the approver of hers.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalInfoActivityTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() throws Exception {
        Intent[] started = new Intent[1];
        SignedInServer.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The id of the approval the newest behavior_review message of the signed-in user names. */
    private static long newestApproval() throws Exception {
        for (Message message : NetEngine.request(MessageApi.getMessageList(MessageType.all, 1)).execute().messages) {
            if (message.isType(MessageType.behavior_review)) {
                String typedId = message.getObject_typed_id();
                return Long.parseLong(typedId.substring(typedId.indexOf('_') + 1));
            }
        }
        throw new AssertionError("No approval message");
    }

    /** The approval page opened from the approval's row in the messages tab, loaded. */
    private static ApprovalInfoActivity openFromMessages() throws Exception {
        MessageListFragmentV2 tab = SignedInServer.show(new MessageListFragmentV2());
        RecyclerView list = tab.getView().findViewById(R.id.message_list);
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 5);
        SignedInServer.row(list, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(ApprovalInfoActivity.class.getName(), intent.getComponent().getClassName());
        ApprovalInfoActivity page = Robolectric.buildActivity(ApprovalInfoActivity.class, intent).setup().get();
        SignedInServer.await(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE
                && page.getSupportFragmentManager().getFragments().size() > 0);
        return page;
    }

    private static String rowsText(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            collect(SignedInServer.row(list, i), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void theRequesterSeesTheApprovalFromItsMessage() throws Exception {
        NetEngine.request(ApprovalApi.startFileBehavior(5000)).execute();
        ApprovalInfoActivity page = openFromMessages();
        View root = page.getSupportFragmentManager().getFragments().get(0).getView();
        SignedInServer.await(() -> rowsText(root).contains("notes.txt"));
        String shown = rowsText(root);
        assertTrue(shown, shown.contains("Pending approval"));
        assertTrue(shown, shown.contains("Items to download"));
        assertTrue(shown, shown.contains("Ben Desi"));
        assertTrue(shown, shown.contains("No comments yet"));
    }

    @Test
    public void anApprovalTheServerDoesNotKnowClosesThePage() throws Exception {
        ApprovalInfoActivity page = Robolectric.buildActivity(ApprovalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalInfoActivity.class).putExtra("review_id", 999L)).setup().get();
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("dialog_invalid") != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog_invalid");
        assertEquals("This approval is no longer valid.", ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());
        dialog.getView().findViewById(R.id.cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
