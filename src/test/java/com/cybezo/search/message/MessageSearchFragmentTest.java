/*
 * Drives a message search from the messages tab to an opened message. The tab's search row must
 * start SearchActivity, whose first fragment takes the keyword "designs" through its search key.
 * The result list must hold exactly one row titled "Designs", and tapping that row must start
 * CollabInfoActivity carrying message 20. The server is created inside the test and stopped in
 * tearDown.
 */
package com.cybezo.search.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.collab.CollabInfoActivity;
import com.cybezo.model.message.Message;
import com.cybezo.search.SearchActivity;
import com.cybezo.search.file.FileSearchFragmentTest;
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
 * Message search, opened from the messages tab, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchFragmentTest {
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aKeywordListsTheMatchingMessagesAndATapOpensTheMessage() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // With activity checking on, Robolectric rejects a start of any activity the manifest does
        // not declare, so each intent checked below names a real page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The messages tab's search row opens the search page for messages.
        MessageListFragmentV2 tab = SignedInServer.show(new MessageListFragmentV2());
        tab.getView().findViewById(R.id.search_layout).performClick();
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        // Runs pending main-thread work, such as the SearchActivity's fragment transactions,
        // before its fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 assumes the search tab fragment is the first fragment the activity adds.
        MessageSearchTabFragment search = (MessageSearchTabFragment) activity.getSupportFragmentManager().getFragments().get(0);

        EditText box = search.getView().findViewById(R.id.searchContent);
        box.setText("designs");
        // Sends the keyboard's search action, which is how a typed keyword gets submitted.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MessageSearchFragment results = (MessageSearchFragment) search.getTabManager().getFragment("message");
        RecyclerView list = results.getView().findViewById(R.id.list);
        // Results arrive asynchronously, so the test waits for a non-empty list before asserting
        // that it holds exactly one row.
        SignedInServer.await(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        // The row names the folder the message is about; "No results" is not shown.
        assertEquals("Designs", ((TextView) SignedInServer.row(list, 0).findViewById(R.id.message_title)).getText().toString());
        assertFalse(FileSearchFragmentTest.showsNoResults(results.getView()));

        SignedInServer.row(list, 0).performClick();
        // The tap starts the page from the search activity, so its shadow holds the intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollabInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(20, ((Message) opened.getSerializableExtra("message")).getId());
    }
}
