/*
 * Opens feed views from the files tab's item menus and checks the rows they list. Server-side
 * changes (a rename, a comment, an accepted collaboration) are made through NetEngine requests
 * before the FilesTab is built, so the feeds load them on first display. The file test follows the
 * started intent into a built FeedListActivity. The folder tests instead read the "feed" child
 * fragment of the folder page. Each test builds its own FilesTab on the same database file name.
 */
package com.cybezo.folderlist.folderpage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.widget.TextView;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.folderlist.FilesTab;
import com.cybezo.network.restful.CommentApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A file's feeds page and a folder's feed tab, opened from the item menu, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListActivityTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // With activity checking on, the FeedListActivity intent must name an activity that the
        // manifest declares.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFilesMenuOpensItsFeedsWithItsUploadCommentsAndRenameNewestFirst() throws Exception {
        // Renaming file 5000 first means the menu path below must reach it under its new name,
        // minutes.txt.
        NetEngine.request(FileFolderApi.renameFile(5000, "minutes.txt")).execute();
        NetEngine.request(CommentApi.createComment(5000, "Agreed", null, 0)).execute();
        FilesTab files = new FilesTab("feed_list_test.db");
        // The first argument is the menu entry to choose; the rest are the rows tapped in turn to
        // reach the item whose menu is opened.
        files.chooseFromMenu("Activity", "Personal space", "Ada's files", "minutes.txt");
        Intent intent = shadowOf(files.activity).getNextStartedActivity();
        assertEquals(FeedListActivity.class.getName(), intent.getComponent().getClassName());

        FeedListActivity page = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // The upload and the three comments the stand-in holds for the file (seeded without times),
        // after the rename and the new comment, which come first.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 6);
        // The texts of rows 0 and 1 are merged, so the check holds whichever of the two newest
        // entries comes first.
        List<String> newest = FilesTab.texts(SignedInServer.row(list, 0));
        newest.addAll(FilesTab.texts(SignedInServer.row(list, 1)));
        assertTrue(newest.contains("renamed this file") && newest.contains("commented"));
        List<String> upload = FilesTab.texts(FilesTab.findRow(list, "uploaded this file"));
        assertTrue(upload.contains("Ada Admin"));
        // The row is found by the commenter's name, and then its texts are checked for the action.
        assertTrue(FilesTab.texts(FilesTab.findRow(list, "Ben Designer")).contains("commented"));
    }

    @Test
    public void aColleagueWhoJoinsShowsFirstInTheFoldersFeeds() throws Exception {
        NetEngine.request(MessageApi.acceptCollab(7)).execute();
        FilesTab files = new FilesTab("feed_list_test.db");
        files.chooseFromMenu("Activity", "Collaboration space", "Designs");
        // The feed is a child fragment of the folder page, found under the tag "feed" rather than
        // in the activity's fragment manager.
        Fragment tab = files.page().getChildFragmentManager().findFragmentByTag("feed");
        // The view null check has to pass before findViewById is called; two rows are the join and
        // the upload.
        SignedInServer.await(() -> tab.getView() != null && ((RecyclerView) tab.getView().findViewById(R.id.list)).getAdapter().getItemCount() == 2);
        // Ada's join, when she joined; the file's upload, seeded without a time, after it.
        List<String> joined = FilesTab.texts(SignedInServer.row(tab.getView().findViewById(R.id.list), 0));
        assertTrue(joined.contains("Ada Admin"));
        // formatTime with 0 renders a zero time; its absence shows the join row carries a real
        // time.
        assertFalse(joined.contains(TimeUtils.formatTime(tab.getResources(), 0)));
    }

    @Test
    public void aFoldersMenuOpensItsFeedTabWithSentencesNamingTheFiles() throws Exception {
        FilesTab files = new FilesTab("feed_list_test.db");
        files.chooseFromMenu("Activity", "Personal space", "Ada's files");
        Fragment tab = files.page().getChildFragmentManager().findFragmentByTag("feed");
        SignedInServer.await(() -> tab.getView() != null);
        RecyclerView list = tab.getView().findViewById(R.id.list);
        FilesTab.findRow(list, "uploaded 1 files");
        // A comment on a file in the folder names the file, coloured and tappable.
        TextView comment = FilesTab.findRow(list, "commented on notes.txt").findViewById(R.id.info);
        // A Spanned text shows that the file name is styled within the sentence, not plain text.
        assertTrue(comment.getText() instanceof Spanned);
        assertTrue(comment.hasOnClickListeners());
    }
}
