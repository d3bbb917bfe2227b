package com.cybezo.comments.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.restful.CommentApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A file's comments page, opened from the file's item menu, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCommentListFragmentTest {
    private SignedInServer server;
    private HomeFolderStackFragment tab;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("file_comments_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class}));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View findRow(RecyclerView list, String text) throws Exception {
        final View[] found = new View[1];
        SignedInServer.await(() -> {
            SignedInServer.row(list, 0);
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Taps the row showing the text, then lets the stack's slide-in end so the next page can open.
     */
    private void tapRow(RecyclerView list, String text) throws Exception {
        findRow(list, text).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            View view = tab.getView();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void tapText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView pageList() throws Exception {
        SignedInServer.await(() -> tab.getFragmentStackManager().getCurrentFragment().getView() != null);
        return tab.getFragmentStackManager().getCurrentFragment().getView().findViewById(R.id.list);
    }

    private static List<String> serverComments() throws Exception {
        List<String> contents = new ArrayList<>();
        for (Comment comment : NetEngine.request(CommentApi.getComments(5000, 0)).execute().comments) {
            contents.add(comment.content);
        }
        return contents;
    }

    @Test
    public void theItemMenusCommentsPageListsTheFilesCommentsPostsOneAndDeletesTheUsersOwn() throws Exception {
        tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Personal space");
        tapRow(pageList(), "Ada's files");
        findRow(pageList(), "notes.txt").findViewById(R.id.offline_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("folder_file_operate_dialog");
        tapText(((DialogFragment) menu).getDialog().getWindow().getDecorView(), "Comments");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileCommentListActivity.class.getName(), intent.getComponent().getClassName());

        FileCommentListActivity page = Robolectric.buildActivity(FileCommentListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // The header row, then the three comments, oldest first; Ada's own can be swiped away.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("notes.txt", ((TextView) page.findViewById(R.id.tv_comment_file_name)).getText().toString());
        assertTrue(texts(SignedInServer.row(list, 3)).contains("Looks good"));

        EditText input = page.findViewById(R.id.et_comment);
        input.setText("Ship it");
        page.findViewById(R.id.btn_send).performClick();
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(texts(SignedInServer.row(list, 4)).contains("Ship it"));
        assertEquals("", input.getText().toString());

        View own = findRow(list, "First draft is up");
        ((ViewGroup) own.findViewById(R.id.swipe_button_layout)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = page.getSupportFragmentManager().findFragmentByTag("comment_delete_dialog");
        confirm.getView().findViewById(R.id.ok).performClick();
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 4);
        List<String> left = serverComments();
        assertFalse(left.contains("First draft is up"));
        assertEquals(3, left.size());
    }

    @Test
    public void aFileTheServerNoLongerHasGetsADialogThatClosesThePage() throws Exception {
        FileCommentListActivity page = Robolectric.buildActivity(FileCommentListActivity.class,
                new Intent().putExtra("item_id", 9999L)).setup().get();
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("error_confirm") != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("error_confirm");
        assertEquals(page.getString(R.string.invalid_item_info), ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());
        assertFalse(dialog.isCancelable());
        // A dialog with one button shows it in the first slot.
        dialog.getView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
