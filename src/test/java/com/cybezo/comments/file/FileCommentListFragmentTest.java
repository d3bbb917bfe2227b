/*
 * Tests the file comments page. Opened from the item menu of notes.txt, it lists the file's
 * comments below a header row, posts a new comment, and deletes one of Ada's own after a confirm
 * dialog. Opened for an unknown item, it shows an error that closes it; with the server stopped,
 * going to the folder leaves no loading dialog up. setUp signs Ada in and builds a FilesTab, and
 * serverComments reads the comments back through CommentApi, so the deletion is checked on the
 * server as well as in the list.
 */
package com.cybezo.comments.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.folderlist.FilesTab;
import com.cybezo.model.Comment;
import com.cybezo.network.restful.CommentApi;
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
import java.util.List;

/**
 * A file's comments page, opened from the file's item menu, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCommentListFragmentTest {
    private SignedInServer server;
    /**
     * Built fresh for each test; only two of the tests navigate through it.
     */
    private FilesTab files;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        files = new FilesTab("file_comments_test.db");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fetches the comments for item 5000 with offset argument 0 and keeps only their text, in the
     * order the server returns.
     */
    private static List<String> serverComments() throws Exception {
        List<String> contents = new ArrayList<>();
        for (Comment comment : NetEngine.request(CommentApi.getComments(5000, 0)).execute().comments) {
            contents.add(comment.content);
        }
        return contents;
    }

    @Test
    public void theItemMenusCommentsPageListsTheFilesCommentsPostsOneAndDeletesTheUsersOwn() throws Exception {
        files.chooseFromMenu("Comments", "Personal space", "Ada's files", "notes.txt");
        Intent intent = shadowOf(files.activity).getNextStartedActivity();
        assertEquals(FileCommentListActivity.class.getName(), intent.getComponent().getClassName());

        FileCommentListActivity page = Robolectric.buildActivity(FileCommentListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // The header row, then the three comments, oldest first; Ada's own can be swiped away.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("notes.txt", ((TextView) page.findViewById(R.id.tv_comment_file_name)).getText().toString());
        // Index 3 is the fourth and last row, so with oldest first, Looks good is the newest
        // comment.
        assertTrue(FilesTab.texts(SignedInServer.row(list, 3)).contains("Looks good"));

        EditText input = page.findViewById(R.id.et_comment);
        input.setText("Ship it");
        page.findViewById(R.id.btn_send).performClick();
        // The post is appended as row 4 at the end, and the input field is cleared after the send.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(FilesTab.texts(SignedInServer.row(list, 4)).contains("Ship it"));
        assertEquals("", input.getText().toString());

        // The first child of the row's swipe button layout is used as the delete button.
        View own = FilesTab.findRow(list, "First draft is up");
        ((ViewGroup) own.findViewById(R.id.swipe_button_layout)).getChildAt(0).performClick();
        // Idling commits the confirm dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = page.getSupportFragmentManager().findFragmentByTag("comment_delete_dialog");
        confirm.getView().findViewById(R.id.ok).performClick();
        // The list drops back to four rows, and the server must then hold three comments, none of
        // them the deleted one.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 4);
        List<String> left = serverComments();
        assertFalse(left.contains("First draft is up"));
        assertEquals(3, left.size());
    }

    @Test
    public void aFileTheServerNoLongerHasGetsADialogThatClosesThePage() throws Exception {
        // 9999 is an item id the test expects the server not to have; item_id is the only extra
        // set.
        FileCommentListActivity page = Robolectric.buildActivity(FileCommentListActivity.class,
                new Intent().putExtra("item_id", 9999L)).setup().get();
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("error_confirm") != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("error_confirm");
        assertEquals(page.getString(R.string.invalid_item_info), ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());
        // Not cancelable, so the button that closes the page is the only way out.
        assertFalse(dialog.isCancelable());
        // A dialog with one button shows it in the first slot.
        dialog.getView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void goingToTheFolderWithoutTheServerTakesTheLoadingDialogDown() throws Exception {
        files.chooseFromMenu("Comments", "Personal space", "Ada's files", "notes.txt");
        FileCommentListActivity page = Robolectric.buildActivity(FileCommentListActivity.class,
                shadowOf(files.activity).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 4);
        // Stops the underlying server while the page stays signed in, so the next request fails.
        server.server.stop();

        page.findViewById(R.id.btn_goto_folder).performClick();
        // After settle, the loading dialog must already be gone even though the request failed.
        SignedInServer.settle();
        assertFalse(LoadingBuilder.isShown(page.getSupportFragmentManager()));
    }
}
