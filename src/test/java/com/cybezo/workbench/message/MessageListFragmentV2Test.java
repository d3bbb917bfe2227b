/*
 * Drives the message list fragment under Robolectric against a SignedInServer session, checking
 * what the rows show and what reading, opening, deleting and answering a collaboration invite do.
 * setUp signs in, seeds the MessageUnReadManager singleton with 3 unread, shows the fragment and
 * waits until its adapter holds all 4 messages; tearDown stops the server. Each test taps a row or
 * one of its buttons, polls with SignedInServer.await until the result appears, then checks both
 * the shared unread count and the server's own list from serverList, so a change seen only in the
 * UI would not pass.
 */
package com.cybezo.workbench.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.collab.CollabInfoActivity;
import com.cybezo.comments.file.FileCommentListActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.message.manager.MessageUnReadManager;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messages tab against the stand-in server, signed in as Ada (3 unread in 4 messages).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentV2Test {
    /**
     * The signed-in session each test talks to; setUp makes a new one and tearDown stops it.
     */
    private SignedInServer server;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // The unread totals asserted later follow from this seed: opening row 0 leaves 2, so that
        // message counts 1; marking read or deleting row 1 leaves 1, so it counts 2.
        MessageUnReadManager.getInstance().updateUnReadCount(3);
        MessageListFragmentV2 fragment = SignedInServer.show(new MessageListFragmentV2());
        list = fragment.getView().findViewById(R.id.message_list);
        // Loading is asynchronous, so without this wait the tests could look up rows in an adapter
        // that is still empty.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int position, int id) {
        return ((TextView) SignedInServer.row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Asks the server directly for page 1 of all messages, bypassing the fragment, so server-side
     * effects can be checked.
     */
    private DataTypes.MessageBundle serverList() throws Exception {
        return NetEngine.request(MessageApi.getMessageList(MessageType.all, 1)).execute();
    }

    @Test
    public void listsTheMessagesNewestFirst() {
        assertEquals("Collaboration invitation", text(0, R.id.message_title));
        assertEquals("invited you to collaborate on a folder", text(0, R.id.message_content));
        assertEquals("notes.txt", text(1, R.id.message_title));
        assertEquals("Ben Designer: ", text(1, R.id.message_subtitle));
        assertEquals("Looks good", text(1, R.id.message_content));
        assertEquals("Following", text(2, R.id.message_title));
        assertEquals("Ada's files", text(2, R.id.message_subtitle));
        // A review message telling a step of the process (it has a source) gets that step's text.
        assertEquals("Q3 plan", text(3, R.id.message_title));
        assertEquals("The review passed", text(3, R.id.message_content));
    }

    @Test
    public void markReadClearsTheUnreadCount() throws Exception {
        SignedInServer.row(list, 1).findViewById(R.id.message_mark_read).performClick();
        // The row's unread marker going away shows the call has finished; only then is the shared
        // count checked (3 minus the row's 2 gives 1).
        SignedInServer.await(() -> SignedInServer.row(list, 1).findViewById(R.id.message_unread).getVisibility() == View.GONE);
        assertEquals(1, MessageUnReadManager.getInstance().getUnReadCount());
        // Index 1 of the server list is the same comment message as row 1, with id 21.
        Message comment = serverList().messages.get(1);
        assertEquals(21, comment.getId());
        assertEquals(0, comment.getUnread_count());
    }

    @Test
    public void openingAnUnreadMessageMarksItRead() throws Exception {
        SignedInServer.row(list, 0).performClick();
        SignedInServer.await(() -> MessageUnReadManager.getInstance().getUnReadCount() == 2);
        assertEquals(0, serverList().messages.get(0).getUnread_count());
    }

    @Test
    public void aCommentMessageOpensItsFilesComments() throws Exception {
        SignedInServer.row(list, 1).performClick();
        Intent comments = nextStarted();
        assertEquals(FileCommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The intent carries item_id 5000, the id the comments screen is opened for.
        assertEquals(5000, comments.getLongExtra("item_id", 0));
    }

    @Test
    public void deleteRemovesTheMessage() throws Exception {
        SignedInServer.row(list, 1).findViewById(R.id.message_delete).performClick();
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 3);
        // Deleting an unread message also takes its 2 unread off the count, and the server's total
        // drops from 4 to 3.
        assertEquals(1, MessageUnReadManager.getInstance().getUnReadCount());
        assertEquals(3, serverList().total_count);
        for (Message message : serverList().messages) {
            assertTrue(message.getId() != 21);
        }
    }

    private static Intent nextStarted() throws Exception {
        // A one-element array because the lambda cannot assign a local variable;
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity started.
        Intent[] started = new Intent[1];
        SignedInServer.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The collab invite opens its page; Join, confirmed, joins the folder on the server and opens
     * it.
     */
    private CollabInfoActivity openCollabInvite() throws Exception {
        SignedInServer.row(list, 0).performClick();
        // Robolectric only records the start, so the page is built here from the recorded intent.
        CollabInfoActivity page = Robolectric.buildActivity(CollabInfoActivity.class, nextStarted()).setup().get();
        SignedInServer.await(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btn_operate).performClick();
        // Runs the pending fragment transaction now so the confirm dialog is attached before press
        // looks it up by tag.
        page.getSupportFragmentManager().executePendingTransactions();
        return page;
    }

    /**
     * Clicks a button in the confirm dialog shown under the tag mark_read_dialog, so
     * openCollabInvite must have run first.
     */
    private static void press(CollabInfoActivity page, int button) {
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("mark_read_dialog")).getView().findViewById(button).performClick();
    }

    @Test
    public void aCollabInviteShowsWhoInvitedToWhichFolderAndJoins() throws Exception {
        CollabInfoActivity page = openCollabInvite();
        assertEquals("Ben Designer invited you to collaborate", ((TextView) page.findViewById(R.id.tv_collab_title)).getText().toString());
        assertEquals("Designs", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("Join", ((TextView) page.findViewById(R.id.btn_operate)).getText().toString());
        press(page, R.id.ok);
        Intent folder = nextStarted();
        assertEquals(MainActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(1001, ((SpaceLocation) folder.getSerializableExtra("spaceLocation")).getFolderId());
        assertEquals("Designs", NetEngine.request(FileFolderApi.getCollabFileList(0, 0)).execute().items.get(0).name);
        // Joining consumes the invite: the server's total drops from 4 to 3.
        assertEquals(3, serverList().total_count);
    }

    @Test
    public void askingNextTimeKeepsTheInvite() throws Exception {
        press(openCollabInvite(), R.id.cancel);
        // Choosing to be asked later changes nothing visible to wait for, so a fixed pause lets
        // any server call finish before the total is checked to still be 4.
        Thread.sleep(300);
        assertEquals(4, serverList().total_count);
    }
}
