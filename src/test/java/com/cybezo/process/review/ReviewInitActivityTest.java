/*
 * Drives the review-starting page end to end under Robolectric against SignedInServer. Each test
 * reaches ReviewInitActivity by running the send-review item menu action on the first item of a
 * department listing, then waits until the page's file list has two rows. The helpers tap controls
 * that start a picker for a result and then feed back a chosen list as that picker's answer, so no
 * picker page is ever built. Assertions read the latest toast and the entries the server recorded
 * under "reviews" and "messages". setUp must create the server before any page is built, and
 * tearDown stops it.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Ada sends notes.txt for review from its item menu, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewInitActivityTest {
    private SignedInServer server;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        // Creates the test server and signs in to it; every network call the pages make in this
        // test goes to it.
        server = new SignedInServer("ada@example.test", "ada-pass");
        app = shadowOf(RuntimeEnvironment.getApplication());
        // With checking on, Robolectric throws ActivityNotFoundException for any started intent
        // that resolves to no activity.
        app.checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String toast() {
        // Reads the text of the most recent toast through its TextView; if no toast has been
        // shown, getLatestToast returns null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Builds a bare Contact with only id and name set, which is all the pickers' answers need
     * here.
     */
    public static Contact contact(long id, String name) {
        Contact contact = new Contact();
        contact.id = id;
        contact.name = name;
        return contact;
    }

    /**
     * Taps the view; the colleague or file picker it opens (not in this tree) answers with the extra.
     */
    public static void pick(Activity page, android.view.View view, String extra, ArrayList<? extends java.io.Serializable> picked) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Checking is switched off only around the click, so that starting the picker cannot
        // throw; it is switched back on at once for the rest of the test.
        app.checkActivities(false);
        view.performClick();
        app.checkActivities(true);
        // The intent the click started for a result; handing it back to receiveResult routes the
        // answer to the page's onActivityResult.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // Answers RESULT_OK with the picked list under the extra key the caller names, for example
        // "selected_list" for colleagues or "ItemSelected" for files.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(extra, picked));
    }

    /**
     * Set by open() to the first item of the department listing, and picked back into the review
     * later.
     */
    private FileItem file;

    /**
     * The review page as "send review" in the menu of notes.txt opens it.
     */
    private ReviewInitActivity open() throws Exception {
        // A bare BaseActivity hosts the item menu handler, which needs an activity to start the
        // review page from.
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Fetches department 1000's items synchronously, so the file handed to the menu is the
        // server's own first item.
        file = (FileItem) NetEngine.request(FileFolderApi.getFolderItemsInDepartment(1000, null, 0, -1, -1)).execute().items.get(0);
        new ItemEventProcesser(page).handleMenuAction(file, page.getString(R.string.send_review));
        // The review page is built from the intent the menu action started, so it receives exactly
        // the extras the menu put on it.
        ReviewInitActivity init = Robolectric.buildActivity(ReviewInitActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView files = init.findViewById(R.id.file_list);
        // The file list fills asynchronously; two rows means the menu's file sits at row 1 beside
        // row 0, which the test later taps to pick files.
        SignedInServer.await(() -> files.getAdapter().getItemCount() == 2);
        return init;
    }

    /**
     * A step of one reviewer, Ben, from the kinds of step and the colleague picker.
     */
    private static RecyclerView addBen(ReviewInitActivity init) {
        // The first child of the reviewer container is the steps list; its row 0 opens the dialog
        // of step kinds.
        RecyclerView steps = (RecyclerView) ((ViewGroup) init.findViewById(R.id.reviewer_container)).getChildAt(0);
        SignedInServer.row(steps, 0).performClick();
        // Idling runs the posted fragment transaction, without which the dialog could not yet be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment kinds = (DialogFragment) init.getSupportFragmentManager().findFragmentByTag("OwnerReviewInfoMoreDialog");
        ArrayList<User> ben = new ArrayList<>();
        ben.add(contact(101, "Ben Designer"));
        // The first child of the dialog content's first child is the entry that opens the
        // colleague picker; its answer is the single contact with id 101.
        pick(init, ((ViewGroup) ((ViewGroup) kinds.getDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0), "selected_list", ben);
        return steps;
    }

    /**
     * The last entry of the server's "reviews" state; with no review recorded, the index would be
     * -1 and the get would fail.
     */
    private JsonObject lastReview() {
        JsonArray reviews = server.server.state("reviews");
        return reviews.get(reviews.size() - 1).getAsJsonObject();
    }

    @Test
    public void theItemMenuStartsAReviewWithTitleRemarkFilesStepsAndVisitors() throws Exception {
        ReviewInitActivity init = open();
        RecyclerView files = init.findViewById(R.id.file_list);

        // Without a title, or without files, the review is refused; a title is cut at 30 characters.
        init.findViewById(R.id.fl_confirm).performClick();
        // The first confirm has an empty title, so the title check fires before the file check.
        assertEquals("Please enter a review title", toast());
        EditText title = init.findViewById(R.id.et_title);
        title.setText("A title much longer than thirty characters");
        // The typed text is 42 characters long, and the field keeps only the first 30.
        assertEquals(30, title.length());
        title.setText("Notes review");
        // Removing row 1 drops the menu's file and leaves only row 0, so the count falls to 1 and
        // confirm then reports no files.
        SignedInServer.row(files, 1).findViewById(R.id.iv_remove).performClick();
        assertEquals(1, files.getAdapter().getItemCount());
        init.findViewById(R.id.fl_confirm).performClick();
        assertEquals("Add at least one file to review", toast());
        ArrayList<FileItem> drive = new ArrayList<>();
        drive.add(file);
        // Picking the file through row 0 puts it back at row 1.
        pick(init, SignedInServer.row(files, 0), "ItemSelected", drive);
        assertEquals("notes.txt", ((TextView) SignedInServer.row(files, 1).findViewById(R.id.tv_file_name)).getText().toString());

        // The remark is typed on its own page.
        init.findViewById(R.id.ll_description).performClick();
        Intent input = shadowOf(init).getNextStartedActivityForResult().intent;
        // The remark page is built from the intent the description row started for a result.
        ReviewInputActivity remark = Robolectric.buildActivity(ReviewInputActivity.class, input).setup().get();
        ((EditText) remark.findViewById(R.id.et_input)).setText("Please check the figures ");
        remark.findViewById(R.id.tv_done).performClick();
        // The remark page's result is delivered back to the review page; the trailing space that
        // was typed is gone from the text it shows.
        shadowOf(init).receiveResult(input, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("Please check the figures", ((TextView) init.findViewById(R.id.tv_description)).getText().toString());

        // Without a reviewer step it is refused; Ben is the one reviewer of the step added, Cy a visitor.
        init.findViewById(R.id.fl_confirm).performClick();
        assertEquals("Add at least one reviewer step", toast());
        // The steps list has three rows after one step is added, and the server later records two
        // steps.
        assertEquals(3, addBen(init).getAdapter().getItemCount());
        ArrayList<User> cy = new ArrayList<>();
        cy.add(contact(102, "Cy Secure"));
        pick(init, init.findViewById(R.id.tv_add_visitor), "selected_list", cy);

        init.findViewById(R.id.fl_confirm).performClick();
        SignedInServer.await(init::isFinishing);
        assertEquals("Review started", toast());
        JsonObject review = lastReview();
        assertEquals("Notes review", review.get("title").getAsString());
        assertEquals("Please check the figures", review.get("description").getAsString());
        // One file id and one visitor id, each serialised as a one-element JSON array.
        assertEquals("[5000]", review.get("file_ids").toString());
        assertEquals("[102]", review.get("visitor_ids").toString());
        JsonArray stepsOnServer = review.getAsJsonArray("steps");
        // The starter's own step, with user 100, comes first, and the added step with user 101
        // comes second.
        assertEquals(2, stepsOnServer.size());
        assertEquals("[100]", stepsOnServer.get(0).getAsJsonObject().get("user_ids").toString());
        assertEquals("[101]", stepsOnServer.get(1).getAsJsonObject().get("user_ids").toString());
        boolean told = false;
        // Scans every recorded message for one addressed to user 101 about this review whose
        // latest message has source 1.
        for (Object element : server.server.state("messages")) {
            JsonObject message = (JsonObject) element;
            // The |= keeps told true once any message matches, so the order of the messages does
            // not matter.
            told |= message.get("user_id").getAsLong() == 101 && message.get("object_typed_id").getAsString().equals("review_" + review.get("id"))
                    && message.getAsJsonObject("most_recent_message").get("source").getAsInt() == 1;
        }
        assertTrue(told);
    }

    @Test
    public void aStartTheServerRefusesKeepsThePageAndTheRetrySendsTheStartersStepOnce() throws Exception {
        ReviewInitActivity init = open();
        EditText title = init.findViewById(R.id.et_title);
        // A title of spaces passes the page's own check, since no toast follows, and it is the
        // server that refuses it.
        title.setText("   ");
        addBen(init);
        init.findViewById(R.id.fl_confirm).performClick();
        // Idling lets the click's posted work run, so the loading dialog is shown before the wait
        // for it to close begins.
        shadowOf(Looper.getMainLooper()).idle();
        SignedInServer.await(() -> !LoadingBuilder.isShown(init.getSupportFragmentManager()));
        // After the refusal the page stays open and shows no toast, so the typed data and the
        // added step survive for the retry.
        assertFalse(init.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        title.setText("Retry");
        init.findViewById(R.id.fl_confirm).performClick();
        SignedInServer.await(init::isFinishing);
        assertEquals("Retry", lastReview().get("title").getAsString());
        // Two steps, not three, so the starter's step built for the refused attempt is not added a
        // second time.
        assertEquals(2, lastReview().getAsJsonArray("steps").size());
    }
}
