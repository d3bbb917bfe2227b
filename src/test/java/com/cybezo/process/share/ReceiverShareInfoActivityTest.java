package com.cybezo.process.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.search.message.MessageSearchFragment;
import com.cybezo.search.message.MessageSearchTabFragment;
import com.cybezo.workbench.SignedInServer;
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
        SignedInServer.await(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String text(ReceiverShareInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The share-link message, found by message search, opens the share; Open previews the file.
     */
    @Test
    public void theShareLinkMessageShowsTheSharedFileAndOpensIt() throws Exception {
        server = new SignedInServer("ben@example.test", "ben-pass");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("messageType", "all");
        MessageSearchTabFragment search = new MessageSearchTabFragment();
        search.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = search.getView().findViewById(R.id.searchContent);
        box.setText("notes");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MessageSearchFragment results = (MessageSearchFragment) search.getTabManager().getFragment("message");
        SignedInServer.await(() -> results.getAdapter().getItemCount() > 0);
        SignedInServer.row(results.getView().findViewById(R.id.list), 0).performClick();

        ReceiverShareInfoActivity page = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("Notes for Ben", text(page, R.id.share_title));
        assertEquals("notes.txt", text(page, R.id.share_item_name));
        page.findViewById(R.id.share_open).performClick();
        Intent[] started = new Intent[1];
        SignedInServer.await(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(PreviewBrowserActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(5000, ((FileItem) started[0].getSerializableExtra("ItemInfo")).id);
    }

    /**
     * A link with a password asks for it, refuses a wrong one and shows the share for the right one.
     */
    @Test
    public void aPasswordLinkOpensOnlyWithItsPassword() throws Exception {
        server = new SignedInServer("ben@example.test", "ben-pass");
        ReceiverShareInfoActivity page = open(new Intent(RuntimeEnvironment.getApplication(), ReceiverShareInfoActivity.class)
                .putExtra("unique_name", "ada-files"));
        SignedInServer.await(() -> page.findViewById(R.id.share_password_panel).getVisibility() == View.VISIBLE);
        EditText password = page.findViewById(R.id.share_password);
        password.setText("guess");
        page.findViewById(R.id.share_password_submit).performClick();
        SignedInServer.await(() -> page.findViewById(R.id.share_password_error).getVisibility() == View.VISIBLE);
        password.setText("open-sesame");
        page.findViewById(R.id.share_password_submit).performClick();
        SignedInServer.await(() -> page.findViewById(R.id.share_item).getVisibility() == View.VISIBLE);
        assertEquals("Ada's files", text(page, R.id.share_item_name));
        assertEquals(View.GONE, page.findViewById(R.id.share_password_panel).getVisibility());
    }
}
