package com.cybezo.workbench.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.model.DataTypes;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.message.manager.MessageUnReadManager;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The messages tab against the stand-in server, signed in as Ada (3 unread in 4 messages).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentV2Test {
    private SignedInServer server;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        MessageUnReadManager.getInstance().updateUnReadCount(3);
        MessageListFragmentV2 fragment = SignedInServer.show(new MessageListFragmentV2());
        list = fragment.getView().findViewById(R.id.message_list);
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int position, int id) {
        return ((TextView) SignedInServer.row(list, position).findViewById(id)).getText().toString();
    }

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
        SignedInServer.await(() -> SignedInServer.row(list, 1).findViewById(R.id.message_unread).getVisibility() == View.GONE);
        assertEquals(1, MessageUnReadManager.getInstance().getUnReadCount());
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
    public void deleteRemovesTheMessage() throws Exception {
        SignedInServer.row(list, 1).findViewById(R.id.message_delete).performClick();
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(1, MessageUnReadManager.getInstance().getUnReadCount());
        assertEquals(3, serverList().total_count);
        for (Message message : serverList().messages) {
            assertTrue(message.getId() != 21);
        }
    }
}
