/*
 * Opens "my reviews" through the manage-review item menu action on the first item of department
 * 1000, then checks that the list shows two reviews and that one row's name and state are right.
 * Tapping that row starts ReviewCommentListActivity, which is built from the started intent and
 * checked for the review's title and file. Each page is built from the intent the step before it
 * started, so the extras it reads are the ones the app passes along.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.review.ReviewCommentListActivity;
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
 * "My reviews" from the item menu of Ada's notes.txt, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewListActivityTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Any started intent that resolves to no activity makes Robolectric throw, so each menu
        // and row target must be a declared page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theItemMenuListsTheFilesReviewsAndEachOpensItsDetail() throws Exception {
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The first item of department 1000, fetched synchronously, as the file whose menu is
        // used.
        FileItem file = (FileItem) NetEngine.request(FileFolderApi.getFolderItemsInDepartment(1000, null, 0, -1, -1)).execute().items.get(0);
        new ItemEventProcesser(page).handleMenuAction(file, page.getString(R.string.manage_my_review));
        // The list page is built from the menu's started intent, which carries the file it lists
        // reviews for.
        ReviewListActivity list = Robolectric.buildActivity(ReviewListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView reviews = list.findViewById(R.id.review_list);
        // Newest first: Cy's review of notes.txt, where Ada reviews, then Ada's own.
        SignedInServer.await(() -> reviews.getAdapter().getItemCount() == 2);
        // Row 1 is the second and older of the two reviews.
        assertEquals("Q3 plan", ((TextView) SignedInServer.row(reviews, 1).findViewById(R.id.tv_review_name)).getText().toString());
        assertEquals("Passed", ((TextView) SignedInServer.row(reviews, 1).findViewById(R.id.tv_review_state)).getText().toString());

        // The click starts the detail page; getNextStartedActivity takes that intent off the
        // queue.
        SignedInServer.row(reviews, 1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        ReviewCommentListActivity review = Robolectric.buildActivity(ReviewCommentListActivity.class, detail).setup().get();
        RecyclerView rows = review.findViewById(R.id.list);
        // The detail shows the review's title in row 0 and its file in row 1, so the wait needs a
        // count above 1 and row 0 laid out.
        SignedInServer.await(() -> rows.getAdapter().getItemCount() > 1 && SignedInServer.row(rows, 0) != null);
        assertEquals("Q3 plan", ((TextView) SignedInServer.row(rows, 0).findViewById(R.id.review_title)).getText().toString());
        assertEquals("notes.txt", ((TextView) SignedInServer.row(rows, 1).findViewById(R.id.review_file_name)).getText().toString());
    }
}
