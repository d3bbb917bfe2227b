/*
 * Checks that copying a file the server marks as needing approval creates an approval request
 * instead of a copy. The server is told to require approval for the file before the copy starts.
 * ItemCopyMoveEventProcessor's copy action starts CopyMoveActivity, which is built from the
 * recorded intent. Pressing copy brings up the dialog tagged item_encrypted_dialog, and its OK
 * finishes the page. The approval is then found through the message list, and its details and file
 * list are read back from the server.
 */
package com.cybezo.copymove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.restful.ApprovalApi;
import com.cybezo.network.restful.MessageApi;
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

/**
 * Copying an item that needs approval asks for the approval instead (signed in as Ada).
 */
@RunWith(RobolectricTestRunner.class)
public class CopyMoveApprovalTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("copy_move_approval_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class}));
        // Here checkActivities is turned on after the database is opened, before any activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void copyingAnItemNeedingApprovalAsksForItOnConfirm() throws Exception {
        // The key combines the type and the id set below, so it matches file 5000. It has to be
        // registered before the copy check runs.
        server.server.requireApproval("file_5000");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The item is built locally with only an id and a type, so no list has to load before the
        // copy.
        FileItem file = new FileItem();
        file.id = 5000;
        file.type = "file";
        // The processor is given this activity, so the start of the copy page is recorded on its
        // shadow.
        assertTrue(new ItemCopyMoveEventProcessor(activity).handleMenuAction(file, activity.getString(R.string.copy)));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CopyMoveActivity copyMove = Robolectric.buildActivity(CopyMoveActivity.class, intent).setup().get();
        // The button is pressed only once copy is enabled. The equals call also covers a null
        // value.
        SignedInServer.await(() -> Boolean.TRUE.equals(copyMove.copyEnabled.get()));

        // The server's check answers that the item needs approval; confirming asks for it.
        copyMove.findViewById(R.id.operator_copy).performClick();
        SignedInServer.await(() -> copyMove.getSupportFragmentManager().findFragmentByTag("item_encrypted_dialog") != null);
        ((DialogFragment) copyMove.getSupportFragmentManager().findFragmentByTag("item_encrypted_dialog")).getView().findViewById(R.id.ok).performClick();
        SignedInServer.await(copyMove::isFinishing);

        // Stays 0 if no review message arrives, and the approval lookup below then uses 0.
        long approval = 0;
        // Reads page 1 of all messages. If several review messages match, the last one wins.
        for (Message message : NetEngine.request(MessageApi.getMessageList(MessageType.all, 1)).execute().messages) {
            if (message.isType(MessageType.behavior_review)) {
                // Strips the "review_" prefix and parses the rest. Anything that isn't a number
                // throws NumberFormatException.
                approval = Long.parseLong(message.getObject_typed_id().substring("review_".length()));
            }
        }
        DataTypes.ApprovalInfoResponse info = NetEngine.request(ApprovalApi.getApprovalInfo(approval)).execute();
        assertEquals(2, info.process.review.behavior_type);
        assertEquals(10, copyMove.getCurrentLocation().getDepartment().getId());
        // Index 1 is the second step of the process history, and the check reads its first
        // reviewer.
        assertEquals("Ben Designer", info.process.review.process_definition_history.get(1).review_users.get(0).user.getName());
        // Exactly one file is attached to the approval.
        assertEquals(1, NetEngine.request(ApprovalApi.getAllApprovalFiles(approval)).execute().items.size());
    }
}
