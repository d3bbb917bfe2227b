/*
 * Runs one review end to end through its screens under Robolectric against a local test server,
 * switching users with signInAs between steps. Comments and step notes go through
 * ReviewAtInputActivity, whose result is passed back by hand to the page that asked for it.
 * Outcomes are read straight from the server's stored JSON state as well as from the screens. The
 * review's three steps belong, in order, to user 100, user 101 and user 100 again.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewNodeDefinition;
import com.cybezo.model.process.review.ReviewSubmitRequest;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.xmut.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Ada's review of notes.txt goes to Ben, then back to her: Ben comments and passes from the page his
 * review-process message opens, Ada sends it back to him, he rejects it; against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewInfoActivityTest {
    /**
     * Created fresh for each test; steps and the final checks read its stored state.
     */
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

    private static void signInAs(String login, String password) throws Exception {
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", login).param("password", password)
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        // Stores the tokens in settings as well as in the network layer, and caches the account as
        // the current user, so pages choose their actions for the user now signed in.
        SettingProvider.saveAuthInfo(tokens.auth_token, tokens.refresh_token, tokens.expires_at);
        NetworkManager.setAuthToken(tokens.auth_token);
        AppDataCache.setCurrentUser(NetEngine.request(UserApi.getAccountInfo()).execute());
    }

    private static ReviewInfoActivity open(Intent intent) throws Exception {
        ReviewInfoActivity info = Robolectric.buildActivity(ReviewInfoActivity.class, intent).setup().get();
        // Waits until the title shows the review's name, which means its data has loaded; the
        // review opened here is named Budget.
        SignedInServer.await(() -> "Budget".contentEquals(((TextView) info.findViewById(R.id.tv_review_title)).getText()));
        return info;
    }

    /**
     * The note page the tap on id opens from the page, with the text typed and sent; its answer goes back.
     */
    private static void note(Activity page, int id, String text) throws Exception {
        page.findViewById(id).performClick();
        // The page starts the input page for a result; once the input finishes, receiveResult
        // delivers its code and Intent the way onActivityResult would.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        ReviewAtInputActivity input = Robolectric.buildActivity(ReviewAtInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.et_content)).append(text);
        input.findViewById(R.id.action_right).performClick();
        SignedInServer.await(input::isFinishing);
        shadowOf(page).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private JsonArray steps() {
        // Steps of the review stored last; each step's status is an int in the stored JSON.
        JsonArray reviews = server.server.state("reviews");
        return reviews.get(reviews.size() - 1).getAsJsonObject().getAsJsonArray("steps");
    }

    private static int status(JsonArray steps, int index) {
        return steps.get(index).getAsJsonObject().get("status").getAsInt();
    }

    @Test
    public void reviewersPassCommentSendBackAndRejectFromTheReviewPage() throws Exception {
        ReviewFileItem notes = new ReviewFileItem();
        notes.source_item_id = 5000;
        notes.version = 1;
        Contact ada = ReviewInitActivityTest.contact(100, "Ada Admin");
        Contact ben = ReviewInitActivityTest.contact(101, "Ben Designer");
        // Starts a review of version 1 of item 5000 with three steps, built with 1, 2 and 2 as
        // first argument, and with no visitors.
        NetEngine.request(ReviewApi.startReview(new ReviewSubmitRequest.Builder().name("Budget").description("").itemVersions(Arrays.asList(notes))
                .tasks(Arrays.asList(new ReviewNodeDefinition(1, Arrays.asList(ada)), new ReviewNodeDefinition(2, Arrays.asList(ben)),
                        new ReviewNodeDefinition(2, Arrays.asList(ada)))).visitors(new ArrayList<User>()).build())).execute();

        // Ben's newest message opens the review page, with his step's actions.
        signInAs("ben@example.test", "ben-pass");
        MessageListFragmentV2 tab = SignedInServer.show(new MessageListFragmentV2());
        RecyclerView messages = tab.getView().findViewById(R.id.message_list);
        // Four messages for user 101 must have loaded before row 0 is tapped.
        SignedInServer.await(() -> messages.getAdapter().getItemCount() == 4);
        SignedInServer.row(messages, 0).performClick();
        Intent[] started = new Intent[1];
        // The message list starts the page through the application, so the Intent is taken from
        // the application's shadow; it is reused later to reopen the same review as each user.
        SignedInServer.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ReviewInfoActivity info = open(started[0]);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_review_actions).getVisibility());

        // The steps page shows the three steps.
        info.findViewById(R.id.tv_review_process).performClick();
        ReviewProcessActivity process = Robolectric.buildActivity(ReviewProcessActivity.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        // All three steps are listed.
        assertEquals(3, ((RecyclerView) process.findViewById(R.id.recycler_view_process)).getAdapter().getItemCount());

        // A comment mentioning Ada, picked with "@" (the colleague picker answers).
        info.findViewById(R.id.tv_comment).performClick();
        Intent commentIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        ReviewAtInputActivity comment = Robolectric.buildActivity(ReviewAtInputActivity.class, commentIntent).setup().get();
        ArrayList<User> picked = new ArrayList<>();
        picked.add(ada);
        // The picker's answer is fed to the input page as users under selected_list; the mention
        // is then stored as @[id:name] ahead of the typed text.
        ReviewInitActivityTest.pick(comment, comment.findViewById(R.id.tv_at), "selected_list", picked);
        ((EditText) comment.findViewById(R.id.et_content)).append("please look");
        comment.findViewById(R.id.action_right).performClick();
        SignedInServer.await(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        JsonArray comments = server.server.state("review_comments");
        // The newest stored comment must hold the mention of user 100, then the text.
        assertEquals("@[100:Ada Admin] please look", comments.get(comments.size() - 1).getAsJsonObject().get("content").getAsString());

        // Ben passes: the review moves to Ada's step and his actions go.
        note(info, R.id.tv_pass, "Fine by me");
        // After the pass the action bar hides; step 1 then has status 2 and step 2 status 1.
        SignedInServer.await(() -> info.findViewById(R.id.ll_review_actions).getVisibility() == View.GONE);
        assertEquals(2, status(steps(), 1));
        assertEquals(1, status(steps(), 2));

        // Ada sends it back to Ben's step, chosen on the steps page.
        signInAs("ada@example.test", "ada-pass");
        ReviewInfoActivity mine = open(started[0]);
        SignedInServer.await(() -> mine.findViewById(R.id.ll_review_actions).getVisibility() == View.VISIBLE);
        // Sending back opens the steps page to choose a target, listing only the 2 steps before
        // the current one; row 1 is user 101's step.
        mine.findViewById(R.id.tv_back).performClick();
        Intent choose = shadowOf(mine).getNextStartedActivityForResult().intent;
        ReviewProcessActivity back = Robolectric.buildActivity(ReviewProcessActivity.class, choose).setup().get();
        RecyclerView earlier = back.findViewById(R.id.recycler_view_process);
        assertEquals(2, earlier.getAdapter().getItemCount());
        SignedInServer.row(earlier, 1).performClick();
        // Here the note is sent from the steps page's right action, which must finish that page
        // with RESULT_OK.
        note(back, R.id.action_right, "Redo the figures");
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        // Step 1 is active again with status 1, and step 2 gets status 4.
        assertEquals(1, status(steps(), 1));
        assertEquals(4, status(steps(), 2));

        // Ben rejects: the review ends rejected and Ada is told.
        signInAs("ben@example.test", "ben-pass");
        ReviewInfoActivity again = open(started[0]);
        SignedInServer.await(() -> again.findViewById(R.id.ll_review_actions).getVisibility() == View.VISIBLE);
        // Rejecting must end the review in the state rejected.
        note(again, R.id.tv_reject, "Not this quarter");
        JsonArray reviews = server.server.state("reviews");
        assertEquals("rejected", reviews.get(reviews.size() - 1).getAsJsonObject().get("state").getAsString());
        int told = 0;
        // Counts the stored messages for user 100 whose most recent entry has source 7; exactly
        // one must exist, and the source must be the number 7, since a JSON string would print
        // with quotes and not match.
        for (JsonElement element : server.server.state("messages")) {
            JsonObject message = element.getAsJsonObject();
            told += message.get("user_id").getAsLong() == 100 && "7".equals(String.valueOf(message.getAsJsonObject("most_recent_message").get("source"))) ? 1 : 0;
        }
        assertEquals(1, told);
    }
}
