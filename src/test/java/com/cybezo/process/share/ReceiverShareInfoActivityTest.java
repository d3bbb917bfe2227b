/*
 * Checks ReceiverShareInfoActivity as seen by a recipient signed in to SignedInServer. One test
 * reaches it through a share-link message in the messages list and follows Open to the file
 * preview; the other opens it directly by the link's unique name and goes through the password
 * panel. open() builds the page and waits until its content view turns visible before anything is
 * read. There is no setUp, so each test creates its own server and tearDown stops it.
 */
package com.cybezo.process.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.model.item.FileItem;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A received share link, opened from its message, against the stand-in server signed in as Ben.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverShareInfoActivityTest {
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static ReceiverShareInfoActivity open(Intent intent) throws Exception {
        ReceiverShareInfoActivity page = Robolectric.buildActivity(ReceiverShareInfoActivity.class, intent).setup().get();
        // Waiting for the content view keeps the tests from reading fields before the share's data
        // has been put into them.
        SignedInServer.await(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String text(ReceiverShareInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The share-link message in the messages tab opens the share; Open previews the file.
     */
    @Test
    public void theShareLinkMessageShowsTheSharedFileAndOpensIt() throws Exception {
        server = new SignedInServer("ben@example.test", "ben-pass");
        MessageListFragmentV2 messages = SignedInServer.show(new MessageListFragmentV2());
        RecyclerView list = messages.getView().findViewById(R.id.message_list);
        // A one-element array lets the lambda record the row index; -1 means no row matched yet,
        // and a later matching row overwrites an earlier one.
        int[] row = {-1};
        SignedInServer.await(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // A row matches when its message content is the link's unique name.
                if ("ada-notes".equals(((TextView) SignedInServer.row(list, i).findViewById(R.id.message_content)).getText().toString())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        SignedInServer.row(list, row[0]).performClick();
        Intent[] opened = new Intent[1];
        // Each call takes the next started intent off the queue, so the assignment inside the wait
        // keeps the first one that is not null.
        SignedInServer.await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        ReceiverShareInfoActivity page = open(opened[0]);
        assertEquals("Notes for Ben", text(page, R.id.share_title));
        assertEquals("notes.txt", text(page, R.id.share_item_name));
        page.findViewById(R.id.share_open).performClick();
        Intent[] started = new Intent[1];
        SignedInServer.await(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(PreviewBrowserActivity.class.getName(), started[0].getComponent().getClassName());
        // The preview receives the shared file as a FileItem under "ItemInfo", and its id is 5000.
        assertEquals(5000, ((FileItem) started[0].getSerializableExtra("ItemInfo")).id);
    }

    /**
     * A link with a password asks for it, refuses a wrong one and shows the share for the right one.
     */
    @Test
    public void aPasswordLinkOpensOnlyWithItsPassword() throws Exception {
        server = new SignedInServer("ben@example.test", "ben-pass");
        // Opening by "unique_name" alone, without a message, is enough for the page to load the
        // link.
        ReceiverShareInfoActivity page = open(new Intent(RuntimeEnvironment.getApplication(), ReceiverShareInfoActivity.class)
                .putExtra("unique_name", "ada-files"));
        // This link is password-protected, so the password panel shows in place of the item.
        SignedInServer.await(() -> page.findViewById(R.id.share_password_panel).getVisibility() == View.VISIBLE);
        EditText password = page.findViewById(R.id.share_password);
        password.setText("guess");
        page.findViewById(R.id.share_password_submit).performClick();
        // A wrong password shows the error view and leaves the panel in place for another try.
        SignedInServer.await(() -> page.findViewById(R.id.share_password_error).getVisibility() == View.VISIBLE);
        password.setText("open-sesame");
        page.findViewById(R.id.share_password_submit).performClick();
        // The right password reveals the shared item and hides the panel.
        SignedInServer.await(() -> page.findViewById(R.id.share_item).getVisibility() == View.VISIBLE);
        assertEquals("Ada's files", text(page, R.id.share_item_name));
        assertEquals(View.GONE, page.findViewById(R.id.share_password_panel).getVisibility());
    }
}
