/*
 * Opens the comments of file 5001 through CybezoRedirector. Typing "@" into the comment box starts
 * CommentAtSelectActivity. The first test picks a member, hands the picker's result back to the
 * comments page by hand, checks that the mention token lands in the input, and polls the server's
 * comment list until the sent comment shows up. The second test stops the server before the picker
 * loads and expects the timeout toast. Both tests call openComments, which is also where the
 * server is created; tearDown depends on it having run.
 */
package com.cybezo.contacts.addcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.comments.file.FileCommentListActivity;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Comment;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.restful.CommentApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Ada mentions Ben, the owner of logo.svg's folder, in a comment on the file.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentAtSelectActivityTest {
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Ada opens the comments of file 5001 against the stand-in server.
     */
    private FileCommentListActivity openComments() throws Exception {
        // There is no @Before: the server is created here, so tearDown's server.stop() works only
        // for tests that called openComments.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
        // A separate database name keeps this test's stored file and folder items apart from other
        // tests.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("comment_at_test.db").version(1)
                .register(new Class[]{FileItem.class, FolderItem.class}));
        BaseActivity file = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CybezoRedirector.openComments(file, 5001, false);
        FileCommentListActivity comments = Robolectric.buildActivity(FileCommentListActivity.class, shadowOf(file).getNextStartedActivity()).setup().get();
        // The file's name appearing in the header shows the file has loaded from the server.
        SignedInServer.await(() -> "logo.svg".equals(((TextView) comments.findViewById(R.id.tv_comment_file_name)).getText().toString()));
        return comments;
    }

    @Test
    public void aPickedMemberIsMentionedInTheSentComment() throws Exception {
        FileCommentListActivity comments = openComments();
        EditText input = comments.findViewById(R.id.et_comment);
        input.setText("Look ");
        // Appending "@" to the text already in the box starts the picker; its intent is read on
        // the next line.
        input.getText().append("@");
        Intent intent = shadowOf(comments).getNextStartedActivity();
        CommentAtSelectActivity picker = Robolectric.buildActivity(CommentAtSelectActivity.class, intent).setup().get();
        // The file's members but Ada: Ben, who owns its folder.
        SignedInServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            RecyclerView list = picker.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        SignedInServer.row((RecyclerView) picker.findViewById(R.id.list), 1).performClick();
        picker.findViewById(R.id.done).performClick();
        // Results are not delivered between activities here, so the picker's result code and data
        // are passed to the comments page by hand, together with the same intent that started the
        // picker.
        shadowOf(comments).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A picked member is inserted as @[id:name], here with id 101.
        assertTrue(input.getText().toString().contains("@[101:Ben Designer]"));
        comments.findViewById(R.id.btn_send).performClick();
        SignedInServer.await(() -> {
            // Polls page 0 of the file's comments from the server until the newest entry carries
            // the mention.
            List<Comment> sent = NetEngine.request(CommentApi.getComments(5001, 0)).execute().comments;
            return !sent.isEmpty() && sent.get(sent.size() - 1).content.contains("@[101:Ben Designer]");
        });
        // -1 is Activity.RESULT_OK, the result the picker set when done was tapped.
        assertEquals(-1, shadowOf(picker).getResultCode());
    }

    @Test
    public void aFailedMemberLoadIsReported() throws Exception {
        FileCommentListActivity comments = openComments();
        ((EditText) comments.findViewById(R.id.et_comment)).getText().append("@");
        // The network is lost; the teardown's stop of the stopped stand-in is harmless.
        server.server.stop();
        // The picker is built only after the server has stopped, so its member load fails.
        CommentAtSelectActivity picker = Robolectric.buildActivity(CommentAtSelectActivity.class, shadowOf(comments).getNextStartedActivity()).setup().get();
        SignedInServer.settle();
        assertEquals("The server did not answer in time. Try again.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
