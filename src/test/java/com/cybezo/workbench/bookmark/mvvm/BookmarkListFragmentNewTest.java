/*
 * Checks the quick-access bookmark tab against the seeded server, signed in as Ada. Each test
 * opens the fragment in a bare activity, waits for its three rows to load and stops the server
 * afterwards. Pin and remove are each checked twice: once by the row order or count on screen, and
 * once by asking the server directly.
 */
package com.cybezo.workbench.bookmark.mvvm;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybezo.model.DataTypes;
import com.cybezo.network.restful.BookmarkApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quick-access tab against the stand-in server, signed in as Ada.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkListFragmentNewTest {
    /**
     * Created afresh for each test and stopped in tearDown, which also waits for pending work.
     */
    private SignedInServer server;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        BookmarkListFragmentNew fragment = SignedInServer.show(new BookmarkListFragmentNew());
        list = fragment.getView().findViewById(R.id.bookmark_list);
        // The list loads from the server in the background, so the test waits until all three rows
        // are bound before any test reads them.
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String name(int position) {
        // row lays the list out before finding the view, so rows not yet laid out can be read.
        return ((TextView) SignedInServer.row(list, position).findViewById(R.id.bookmark_name)).getText().toString();
    }

    private DataTypes.BookMarkListResponse serverList() throws Exception {
        return NetEngine.request(BookmarkApi.getBookmarkList(0)).execute();
    }

    @Test
    public void listsTheUsersBookmarks() {
        assertEquals("Personal space", name(0));
        assertEquals("1 items", ((TextView) SignedInServer.row(list, 0).findViewById(R.id.bookmark_count)).getText().toString());
        assertEquals("Collaboration space", name(1));
        assertEquals("Ben Designer", name(2));
    }

    @Test
    public void pinToTopMovesTheBookmarkFirst() throws Exception {
        SignedInServer.row(list, 2).findViewById(R.id.bookmark_top).performClick();
        SignedInServer.await(() -> name(0).equals("Ben Designer"));
        // The server's list now starts with the pinned item, so the change was saved, not only
        // shown.
        assertEquals(3, serverList().frequently_used_items.get(0).id);
    }

    @Test
    public void removeDeletesTheBookmark() throws Exception {
        SignedInServer.row(list, 0).findViewById(R.id.bookmark_delete).performClick();
        SignedInServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Collaboration space", name(0));
        assertEquals(2, serverList().frequently_used_items.size());
        // Removing the personal-space bookmark also clears has_own on the server.
        assertEquals(false, NetEngine.request(BookmarkApi.getBookmarkSpaceInfo()).execute().has_own);
    }
}
