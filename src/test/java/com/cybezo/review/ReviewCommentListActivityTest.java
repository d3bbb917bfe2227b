/*
 * Robolectric tests that sign in to a SignedInServer, open a review's detail page from the
 * messages tab, and check its rows, posting a comment, and the scroll position. Each test gets a
 * fresh server from setUp, which tearDown stops. openReview shows MessageListFragmentV2, waits for
 * three messages, clicks the third, and builds ReviewCommentListActivity from the intent that
 * click started. The second test first adds comments through ReviewApi so that the list is long
 * enough to scroll.
 */
package com.cybezo.review;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.network.restful.ReviewApi;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * Ben's messages tab against the stand-in server: his review message, the oldest of three (review 8, Ada's "Logo
 * review" of logo.svg) opens the review's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewCommentListActivityTest {
    /**
     * Created before each test and stopped after it, so no server outlives its test.
     */
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // Signs in with these credentials; the messages and the review the tests read belong to
        // this account.
        server = new SignedInServer("ben@example.test", "ben-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds the view with this id in the row at this position and returns its text. It throws if
     * that view is missing or is not a TextView.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) SignedInServer.row(list, position).findViewById(id)).getText().toString();
    }

    /** Opens the review from Ben's review message, the oldest of three. */
    private static ActivityController<ReviewCommentListActivity> openReview() throws Exception {
        MessageListFragmentV2 tab = SignedInServer.show(new MessageListFragmentV2());
        RecyclerView messages = tab.getView().findViewById(R.id.message_list);
        // Messages load asynchronously, so the test polls until all three are bound before it
        // clicks index 2, the third row.
        SignedInServer.await(() -> messages.getAdapter().getItemCount() == 3);
        SignedInServer.row(messages, 2).performClick();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the intent out.
        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so the poll consumes the
        // click's intent exactly once.
        SignedInServer.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // setup() drives create, start and resume, as if the click had launched the page.
        return Robolectric.buildActivity(ReviewCommentListActivity.class, started[0]).setup();
    }

    @Test
    public void aReviewMessageOpensTheReviewAndTakesAComment() throws Exception {
        ReviewCommentListActivity page = openReview().get();

        // Header, the file, a divider, the comments title and Ada's comment.
        RecyclerView list = page.findViewById(R.id.list);
        // Rows load asynchronously; in that order the existing comment sits at index 4.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Logo review", text(list, 0, R.id.review_title));
        assertEquals("Ben Designer", text(list, 0, R.id.review_reviewers));
        assertEquals("logo.svg", text(list, 1, R.id.review_file_name));
        assertEquals("Please check the colours", text(list, 4, R.id.tv_comment_content));

        ((EditText) page.findViewById(R.id.et_comment)).setText("Colours are fine");
        page.findViewById(R.id.btn_send).performClick();
        // Sending appends the new comment after the existing one, so the count grows from 5 to 6
        // and the new text is at index 5.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Colours are fine", text(list, 5, R.id.tv_comment_content));
        // Reads review 8's comments straight from the server, which proves the comment was stored
        // and not only shown. The original comment is first and the new one is at index 1.
        List<Comment> onServer = ((DataTypes.ReviewInfoComments) NetEngine.request(ReviewApi.getReviewComments(8)).execute()).review_comments;
        assertEquals(2, onServer.size());
        assertEquals("Colours are fine", onServer.get(1).content);
    }

    @Test
    public void theListStaysAtTheTopWhenTheScrollComesToRestAndOnAReload() throws Exception {
        // Thirty extra comments plus the five fixed rows give the 35 rows awaited below, enough to
        // overflow the screen.
        for (int i = 1; i <= 30; i++) {
            NetEngine.request(ReviewApi.createComment(8, "Note " + i)).execute();
        }
        ActivityController<ReviewCommentListActivity> page = openReview();
        RecyclerView list = page.get().findViewById(R.id.list);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 35);

        // At the list's top, Ben drags it down, holds and lets go: the scroll comes to rest.
        long start = SystemClock.uptimeMillis();
        // A downward drag from y=100 to y=300 starting at the top. The second move repeats the
        // same point 950 ms later, so the release carries no fling velocity.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, 100, 300, 0));
        // Advances the main looper by one second so that the scroll-state callbacks posted on
        // release run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows.findFirstVisibleItemPosition());

        // Back to the page after another app: the review is loaded again.
        page.pause().resume();
        SignedInServer.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows.findFirstVisibleItemPosition());
    }
}
