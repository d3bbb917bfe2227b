package com.cybezo.process.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.restful.ApprovalApi;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.xmut.R;

import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter;
import com.cybezo.model.process.approval.ApprovalProcess;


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
    /**
     * Holds the test server and the signed-in session; created in setUp and stopped in tearDown
     * for every test.
     */
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // Signs in with the requesting user's credentials before any page is built.
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Starting an activity that no intent resolves now throws, so a wrong page name fails the
        // test at the tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the assignment inside the
        // condition keeps the intent that ended the wait.
        SignedInServer.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The approval page opened from the approval's row in the messages tab, loaded. */
    private static ApprovalInfoActivity openFromMessages() throws Exception {
        MessageListFragmentV2 tab = SignedInServer.show(new MessageListFragmentV2());
        RecyclerView list = tab.getView().findViewById(R.id.message_list);
        // Waits until the tab's asynchronous load has produced more than four rows, then taps the
        // first one.
        SignedInServer.await(() -> list.getAdapter().getItemCount() > 4);
        SignedInServer.row(list, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(ApprovalInfoActivity.class.getName(), intent.getComponent().getClassName());
        ApprovalInfoActivity page = Robolectric.buildActivity(ApprovalInfoActivity.class, intent).setup().get();
        // Loaded means the spinner is gone and a fragment is attached; callers read that
        // fragment's view as fragment 0.
        SignedInServer.await(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE
                && page.getSupportFragmentManager().getFragments().size() > 0);
        return page;
    }

    private static String rowsText(View root) {
        return rowsText((RecyclerView) root.findViewById(R.id.recycler_view));
    }

    /**
     * Joins the text of every row in adapter order. Because each TextView's text ends with a pipe,
     * assertions can match runs such as "label|value|".
     */
    private static String rowsText(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            collect(SignedInServer.row(list, i), text);
        }
        return text.toString();
    }

    /**
     * Walks the view tree depth first, so texts appear in layout order; views that are neither
     * TextView nor ViewGroup add nothing.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static ApprovalProcess info(long id) throws Exception {
        return NetEngine.request(ApprovalApi.getApprovalInfo(id)).execute().process;
    }

    /** Taps the view showing the text, as a finger would: the nearest clickable view around it. */
    private static void click(View root, String text) {
        // Matches the whole text exactly, then climbs through the parents until one has a click
        // listener. The search does not stop at a match, so every matching TextView in the tree
        // gets a tap.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View view = root;
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                click(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void theRequesterClosesAPendingApprovalAfterConfirming() throws Exception {
        // The request is filed through the API, so only the page's close flow is under test.
        NetEngine.request(ApprovalApi.startFileBehavior(5000)).execute();
        ApprovalInfoActivity page = openFromMessages();
        // The right-hand action opens the owner's menu dialog; pending transactions are run so
        // that the fragment can be found by its tag.
        page.findViewById(R.id.action_right).performClick();
        page.getSupportFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("OwnerApprovalInfoFragment");
        // The menu entry is searched for in the dialog window's decor view, because the dialog's
        // content does not sit under the activity's views.
        click(menu.getDialog().getWindow().getDecorView(), "Close approval");
        page.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("close_approval_dialog");
        confirm.getView().findViewById(R.id.ok).performClick();
        long id = ApprovalTestSupport.newestApproval();
        // Waits for the server to mark the approval closed, then for the header to show it; after
        // that the right-hand action must be hidden.
        SignedInServer.await(() -> info(id).is_closed);
        SignedInServer.await(() -> "Closed".equals(status(page)));
        assertEquals(View.GONE, page.findViewById(R.id.action_right).getVisibility());
    }

    /** The status the page's header shows. */
    private static String status(ApprovalInfoActivity page) {
        // Row 0 of the first fragment's list is the header, and it holds the status text.
        View header = SignedInServer.row(page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view), 0);
        return ((TextView) header.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void aPassedMoveIsCarriedOutOnce() throws Exception {
        // The move is filed and then passed directly at the server, which leaves only the carrying
        // out to the page.
        NetEngine.request(ApprovalApi.startMoveBehavior(new String[]{"file_5000"}, 0, 10)).execute();
        long id = ApprovalTestSupport.newestApproval();
        assertEquals(200, ApprovalTestSupport.asBen(server.server, "/review/submit", "{\"review_id\": " + id + ", \"action\": 1}"));
        ApprovalInfoActivity page = openFromMessages();
        View root = page.getSupportFragmentManager().getFragments().get(0).getView();
        // The move's target path is shown as a run of pipe-joined rows; the wait ends when the
        // whole path has loaded.
        SignedInServer.await(() -> rowsText(root).contains("Move path|Personal space|Ada's files|Head Office|"));
        TextView confirm = page.findViewById(R.id.tv_confirm);
        SignedInServer.await(() -> confirm.getVisibility() == View.VISIBLE);
        assertEquals("Move", confirm.getText().toString());
        confirm.performClick();
        // The label changes to Moved once the page has carried out the move, and the server must
        // then flag the behaviour as executed.
        SignedInServer.await(() -> "Moved".equals(confirm.getText().toString()));
        assertTrue(info(id).review.is_behavior_executed);
        // Lists the folder and expects exactly one item with id 5000 in it: that count minus one
        // must be zero.
        assertEquals(0, NetEngine.request(com.cybezo.network.restful.FileFolderApi.getFolderItemsInDepartment(0, null, 10, -1, -1))
                .execute().items.stream().filter(item -> item.id == 5000).count() - 1);
    }

    @Test
    public void aPassedShareCreatesItsLinkAndListsWhoItGoesTo() throws Exception {
        // Builds the share request locally: a link to one file with collaborators' access, sent
        // with two invited user ids.
        ShareProcess share = new ShareProcess();
        share.description = "For the team";
        share.share_link = new DataTypes.SharedLink();
        share.share_link.access = "collaborators";
        share.share_link.item = new FileItem();
        share.share_link.item.id = 5000;
        share.share_link.item.type = "file";
        NetEngine.request(ApprovalApi.startShareProcess(share, new long[]{101, 102}, null, false)).execute();
        long id = ApprovalTestSupport.newestApproval();
        assertEquals(200, ApprovalTestSupport.asBen(server.server, "/review/submit", "{\"review_id\": " + id + ", \"action\": 1}"));
        ApprovalInfoActivity page = openFromMessages();
        View root = page.getSupportFragmentManager().getFragments().get(0).getView();
        SignedInServer.await(() -> rowsText(root).contains("For the team"));
        // The link's settings appear as one slash-joined text followed by the kind of share;
        // passing rowsText as the failure message shows the whole screen when the check fails.
        assertTrue(rowsText(root), rowsText(root).contains("Download allowed/Never expires/No password|Share with colleagues|"));

        // Who the share goes to, on their own page (the "and N others" a too long line of names ends with).
        new ApprovalRedirectorPresenter().openContactList(page, info(id).review.behavior_params.share_invited_users);
        // The presenter starts the user list; its intent is taken from the application's queue and
        // the page is built from it.
        UserListActivity peoplePage = Robolectric.buildActivity(UserListActivity.class, nextStarted()).setup().get();
        String people = rowsText((RecyclerView) peoplePage.findViewById(R.id.recycler_view));
        // The first name must be listed and must come before the second.
        assertTrue(people, people.indexOf("Ben Designer") < people.indexOf("Cy Secure") && people.indexOf("Ben Designer") >= 0);

        TextView confirm = page.findViewById(R.id.tv_confirm);
        assertEquals("Share", confirm.getText().toString());
        confirm.performClick();
        // Tapping Share carries out the passed approval; the label becomes Shared and the server
        // flags the behaviour executed.
        SignedInServer.await(() -> "Shared".equals(confirm.getText().toString()));
        assertTrue(info(id).review.is_behavior_executed);
    }

    @Test
    public void theStepsPageListsEachStepWithItsReviewers() throws Exception {
        NetEngine.request(ApprovalApi.startFileBehavior(5000)).execute();
        ApprovalInfoActivity page = openFromMessages();
        View root = page.getSupportFragmentManager().getFragments().get(0).getView();
        // Matches a prefix of the approver's name as the row shows it.
        SignedInServer.await(() -> rowsText(root).contains("Ben Desi"));
        // Tapping the process row starts the steps page, which the test then builds from that
        // intent.
        root.findViewById(R.id.ll_root).performClick();
        Intent steps = nextStarted();
        ApprovalProcessActivity stepsPage = Robolectric.buildActivity(ApprovalProcessActivity.class, steps).setup().get();
        String shown = rowsText((RecyclerView) stepsPage.findViewById(R.id.recycler_view_process));
        // Each step reads as its title, an initial and a full name, in that order.
        assertTrue(shown, shown.contains("Submit for approval|A|Ada Admin|"));
        assertTrue(shown, shown.contains("Approval by one person|B|Ben Designer|"));
        assertTrue(shown, shown.contains("Pending approval"));
    }

    @Test
    public void theReviewerApprovesWithANote() throws Exception {
        // Here the other account files the request, so the signed-in user is the reviewer and is
        // shown the pass button.
        assertEquals(200, ApprovalTestSupport.asBen(server.server, "/review/behavior_start", "{\"behavior_type\": 4, \"behavior_params\": {\"file_id\": 5001}}"));
        ApprovalInfoActivity page = openFromMessages();
        View pass = page.findViewById(R.id.tv_pass);
        assertEquals(View.VISIBLE, pass.getVisibility());
        // Passing opens the note input for a result; that activity is built from the recorded
        // intent.
        pass.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult input = shadowOf(page).getNextStartedActivityForResult();
        ApprovalAtInputActivity note = Robolectric.buildActivity(ApprovalAtInputActivity.class, input.intent).setup().get();
        ((TextView) note.findViewById(R.id.et_content)).setText("Fine by me");
        note.findViewById(R.id.action_right).performClick();
        // The note is sent before the input page finishes, so the server can be checked before the
        // result goes back.
        SignedInServer.await(note::isFinishing);
        long id = ApprovalTestSupport.newestApproval();
        // The second history entry must record action 1, and the note must be the first review
        // comment.
        assertEquals(1, info(id).review.process_definition_history.get(1).action);
        assertEquals("Fine by me", NetEngine.request(ApprovalApi.getReviewComments(id)).execute().review_comments.get(0).content);
        // Once the result is handed back, the page must hide the pass button and update the
        // header's status.
        shadowOf(page).receiveResult(input.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        SignedInServer.await(() -> pass.getVisibility() == View.GONE);
        SignedInServer.await(() -> "Approved".equals(status(page)));
    }

    @Test
    public void tappingAnothersCommentRepliesWithAMentionAndAnEmptyCommentIsNotSent() throws Exception {
        NetEngine.request(ApprovalApi.startFileBehavior(5000)).execute();
        long id = ApprovalTestSupport.newestApproval();
        // The approver posts a comment with a form-encoded body, which gives the page another
        // user's comment to tap.
        assertEquals(200, ApprovalTestSupport.asBen(server.server, "/review_comment/create", "review_id=" + id + "&content=Which+version%3F"));
        ApprovalInfoActivity page = openFromMessages();
        View root = page.getSupportFragmentManager().getFragments().get(0).getView();
        SignedInServer.await(() -> rowsText(root).contains("Which version?"));
        // Tapping the comment's text opens the input page as a reply to it.
        click(root.findViewById(R.id.recycler_view), "Which version?");
        org.robolectric.shadows.ShadowActivity.IntentForResult input = shadowOf(page).getNextStartedActivityForResult();
        ApprovalAtInputActivity reply = Robolectric.buildActivity(ApprovalAtInputActivity.class, input.intent).setup().get();
        // Sends with the box still empty; after a short fixed wait the server must still hold only
        // the one comment.
        reply.findViewById(R.id.action_right).performClick();
        Thread.sleep(300);
        assertEquals(1, NetEngine.request(ApprovalApi.getReviewComments(id)).execute().review_comments.size());
        ((TextView) reply.findViewById(R.id.et_content)).setText("the latest");
        reply.findViewById(R.id.action_right).performClick();
        SignedInServer.await(reply::isFinishing);
        Comment sent = NetEngine.request(ApprovalApi.getReviewComments(id)).execute().review_comments.get(1);
        // The reply starts with a mention of the comment's author in the form @[id:name] and ends
        // with the typed text.
        assertTrue(sent.content, sent.content.startsWith("Reply@[101:Ben Designer]") && sent.content.endsWith("the latest"));
        shadowOf(page).receiveResult(input.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        // After the result comes back, the page must reload its comments and show the reply.
        SignedInServer.await(() -> rowsText(root).contains("the latest"));
    }

    @Test
    public void aColleaguePickedFromTheCommentInputIsMentionedInTheComment() throws Exception {
        NetEngine.request(ApprovalApi.startFileBehavior(5000)).execute();
        long id = ApprovalTestSupport.newestApproval();
        ApprovalInfoActivity page = openFromMessages();
        page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_comment).performClick();
        Intent input = shadowOf(page).getNextStartedActivityForResult().intent;
        ApprovalAtInputActivity comment = Robolectric.buildActivity(ApprovalAtInputActivity.class, input).setup().get();
        ((android.widget.EditText) comment.findViewById(R.id.et_content)).getText().append("@");
        Intent pick = shadowOf(comment).getNextStartedActivity();
        assertEquals(ApprovalAtSelectActivity.class.getName(), pick.getComponent().getClassName());
        ApprovalAtSelectActivity picker = Robolectric.buildActivity(ApprovalAtSelectActivity.class, pick).setup().get();
        // Carries the matching row out of the polling lambda; if several rows match, the last one
        // found is kept.
        View[] ben = new View[1];
        SignedInServer.await(() -> {
            // Each poll moves the looper on 250 ms so the picker's delayed load can run; the list
            // and its adapter may not exist yet, hence the null checks in the loop.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            RecyclerView list = picker.findViewById(R.id.list);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                StringBuilder text = new StringBuilder();
                collect(SignedInServer.row(list, i), text);
                ben[0] = text.toString().contains("Ben Designer") ? SignedInServer.row(list, i) : ben[0];
            }
            return ben[0] != null;
        });
        ben[0].performClick();
        picker.findViewById(R.id.done).performClick();
        // The picked colleague reaches the input page only through this receiveResult call.
        shadowOf(comment).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        comment.findViewById(R.id.action_right).performClick();
        SignedInServer.await(comment::isFinishing);
        String sent = NetEngine.request(ApprovalApi.getReviewComments(id)).execute().review_comments.get(0).content;
        // The sent comment must contain the mention in the same @[id:name] form that replies use.
        assertTrue(sent, sent.contains("@[101:Ben Designer]"));
    }

    @Test
    public void theRequesterSeesTheApprovalFromItsMessage() throws Exception {
        NetEngine.request(ApprovalApi.startFileBehavior(5000)).execute();
        ApprovalInfoActivity page = openFromMessages();
        View root = page.getSupportFragmentManager().getFragments().get(0).getView();
        // Waits until the file's name has loaded, then checks the status, the item heading, the
        // approver and the empty comments row.
        SignedInServer.await(() -> rowsText(root).contains("notes.txt"));
        String shown = rowsText(root);
        assertTrue(shown, shown.contains("Pending approval"));
        assertTrue(shown, shown.contains("Items to download"));
        assertTrue(shown, shown.contains("Ben Desi"));
        assertTrue(shown, shown.contains("No comments yet"));
    }

    @Test
    public void anApprovalTheServerDoesNotKnowClosesThePage() throws Exception {
        // Built directly with an id the server does not know, instead of being opened from a
        // message.
        ApprovalInfoActivity page = Robolectric.buildActivity(ApprovalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalInfoActivity.class).putExtra("review_id", 999L)).setup().get();
        // The invalid-approval dialog appears once the failed load has come back.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("dialog_invalid") != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog_invalid");
        assertEquals("This approval is no longer valid.", ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());
        dialog.getView().findViewById(R.id.cancel).performClick();
        // The main looper is drained after the tap, before the test checks that the page is
        // finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
