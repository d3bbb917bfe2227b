/*
 * Exercises editing a review through its detail page under Robolectric. Each test creates a
 * two-step review of one file directly through ReviewApi and reads its id from the server's
 * "reviews" state. It then opens ReviewCommentListActivity for a review message, waits for the
 * Edit action, and builds EditReviewActivity from the intent the detail page started for a result.
 * The first test changes the due date and reviewers, saves, hands the result back to the detail
 * page and then completes the review. The second recreates the edit page while its date picker is
 * open.
 */
package com.cybezo.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.message.Message;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewNodeDefinition;
import com.cybezo.model.process.review.ReviewSubmitRequest;
import com.cybezo.model.user.User;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.review.ReviewInitActivityTest;
import com.cybezo.process.review.common.ReviewUtils;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Ada edits her review of notes.txt from its detail page and completes it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditReviewActivityTest {
    /**
     * Created before each test and stopped after it; the tests read created reviews from its inner
     * server's state.
     */
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Robolectric then fails on starting any activity that the manifest does not declare,
        // including the edit page started from the detail page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the last entry of the server's "reviews" array, taken as the review the test just
     * created; an empty array makes get(-1) throw.
     */
    private JsonObject review() {
        JsonArray reviews = server.server.state("reviews");
        return reviews.get(reviews.size() - 1).getAsJsonObject();
    }

    /**
     * Clicking the detail page's right action starts the edit page for a result; the recorded
     * intent builds the page directly, and the tests later pass the page's intent to receiveResult
     * to route its result back.
     */
    private static EditReviewActivity edit(ReviewCommentListActivity detail) {
        detail.findViewById(R.id.action_right).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditReviewActivity.class, intent).setup().get();
    }

    /**
     * Idles first so the dialog is showing, then clicks child number entry of the first view in
     * the dialog's content frame, so the index follows the dialog layout's child order.
     */
    private static void tapDialogEntry(EditReviewActivity page, String tag, int entry) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        ((ViewGroup) ((ViewGroup) dialog.getDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(entry).performClick();
    }

    @Test
    public void theDetailPagesEditChangesDueDateAndReviewersThenCompletesTheReview() throws Exception {
        ReviewFileItem notes = new ReviewFileItem();
        notes.source_item_id = 5000;
        notes.version = 1;
        // Step 1 holds Ada Admin (id 100) and step 2 holds Ben Designer (id 101), with no
        // visitors.
        NetEngine.request(ReviewApi.startReview(new ReviewSubmitRequest.Builder().name("Budget").description("").itemVersions(Arrays.asList(notes))
                .tasks(Arrays.asList(new ReviewNodeDefinition(1, Arrays.asList(ReviewInitActivityTest.contact(100, "Ada Admin"))),
                        new ReviewNodeDefinition(2, Arrays.asList(ReviewInitActivityTest.contact(101, "Ben Designer"))))).visitors(new ArrayList<User>()).build())).execute();
        long id = review().get("id").getAsLong();
        Message message = new Message();
        message.setType("review");
        // The detail page finds its review through the message's typed id, "review_" plus the
        // numeric id, for example "review_7".
        message.setObject_typed_id("review_" + id);
        ReviewCommentListActivity detail = Robolectric.buildActivity(ReviewCommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewCommentListActivity.class).putExtra("message", message)).setup().get();
        // The right action reads "Edit" only after the review has loaded, so waiting on the label
        // orders the edit after loading.
        SignedInServer.await(() -> "Edit".contentEquals(((TextView) detail.findViewById(R.id.action_right)).getText()));
        EditReviewActivity page = edit(detail);

        // A due date from the picker, and Cy added from the colleague picker.
        page.findViewById(R.id.dateset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dataSelected")).getDialog();
        // Next year keeps the date in the future. updateDate takes a zero-based month, so 2 means
        // March, matching DateTime(year, 3, 15, ...) below.
        int year = DateTime.now().getYear() + 1;
        picker.getDatePicker().updateDate(year, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The RecyclerView is the first child of lin_addMember; clicking its row 1 opens the
        // colleague picker, which hands back Cy (id 102) under "selected_list".
        RecyclerView members = (RecyclerView) ((ViewGroup) page.findViewById(R.id.lin_addMember)).getChildAt(0);
        ArrayList<User> cy = new ArrayList<>();
        cy.add(ReviewInitActivityTest.contact(102, "Cy Secure"));
        ReviewInitActivityTest.pick(page, SignedInServer.row(members, 1), "selected_list", cy);

        // Leaving asks first; saving sends the changes and hands the review back to the detail page.
        page.onBackPressed();
        // With unsaved changes, pressing back shows the "unSave" dialog and leaves the page open
        // rather than finishing it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("unSave"));
        assertFalse(page.isFinishing());
        // The edit page's right action saves; awaiting isFinishing orders the state checks after
        // the save request.
        page.findViewById(R.id.action_right).performClick();
        SignedInServer.await(page::isFinishing);
        // The stored due time is the picked day at 23:59 in the default time zone, in seconds, and
        // the reviewer list is expected to hold 101 and 102.
        assertEquals(new DateTime(year, 3, 15, 23, 59).getMillis() / 1000, review().get("due_time").getAsLong());
        assertEquals("[101,102]", review().get("reviewer_ids").toString());
        Intent answer = shadowOf(page).getResultIntent();
        // Robolectric does not deliver activity results on its own, so receiveResult passes the
        // edit page's result code and intent to the detail page, whose first row then lists the
        // new reviewers.
        shadowOf(detail).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), answer);
        RecyclerView rows = detail.findViewById(R.id.list);
        assertEquals("Ben Designer, Cy Secure", ((TextView) SignedInServer.row(rows, 0).findViewById(R.id.review_reviewers)).getText().toString());

        // Completing, once confirmed.
        EditReviewActivity again = edit(detail);
        again.findViewById(R.id.tv_completed).performClick();
        // Entry 1 of the "completeEdit" dialog is the confirming choice; the page finishes once
        // completion is sent.
        tapDialogEntry(again, "completeEdit", 1);
        SignedInServer.await(again::isFinishing);
        assertEquals(true, review().get("is_complete").getAsBoolean());
        // The review ended: no step waits, and the detail page offers no more editing.
        assertNull(ReviewUtils.getCurrentNode(NetEngine.request(ReviewApi.getReviewInfoBundle(id)).execute().process));
        shadowOf(detail).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // The detail page is expected to disable its Edit action after receiving the completion
        // result, so the test polls for that.
        SignedInServer.await(() -> !detail.findViewById(R.id.action_right).isEnabled());
    }

    @Test
    public void theDuePickerOpenWhenThePageIsRecreatedCloses() throws Exception {
        ReviewFileItem notes = new ReviewFileItem();
        notes.source_item_id = 5000;
        notes.version = 1;
        NetEngine.request(ReviewApi.startReview(new ReviewSubmitRequest.Builder().name("Budget").description("").itemVersions(Arrays.asList(notes))
                .tasks(Arrays.asList(new ReviewNodeDefinition(1, Arrays.asList(ReviewInitActivityTest.contact(100, "Ada Admin"))),
                        new ReviewNodeDefinition(2, Arrays.asList(ReviewInitActivityTest.contact(101, "Ben Designer"))))).visitors(new ArrayList<User>()).build())).execute();
        Message message = new Message();
        message.setType("review");
        message.setObject_typed_id("review_" + review().get("id").getAsLong());
        ReviewCommentListActivity detail = Robolectric.buildActivity(ReviewCommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewCommentListActivity.class).putExtra("message", message)).setup().get();
        SignedInServer.await(() -> "Edit".contentEquals(((TextView) detail.findViewById(R.id.action_right)).getText()));
        detail.findViewById(R.id.action_right).performClick();
        // The controller is kept, not just the activity, so that recreate can be called on it
        // later.
        ActivityController<EditReviewActivity> page = Robolectric.buildActivity(EditReviewActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup();
        page.get().findViewById(R.id.dateset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.get().getSupportFragmentManager().findFragmentByTag("dataSelected"));

        // The picker's listener belongs to the page it came from, so the recreated page has none.
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("dataSelected"));
    }
}
