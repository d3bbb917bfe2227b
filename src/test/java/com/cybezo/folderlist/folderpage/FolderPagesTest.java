/*
 * Walks the files tab from its home list into the space pages through a FilesTab helper built on
 * its own database file. Each test checks which fragment a tapped row puts on top of the tab's
 * stack and how many rows each page lists. setUp signs in before building the FilesTab. The tab
 * and activity are copied from the helper so tests can reach the fragment stack and read started
 * intents directly.
 */
package com.cybezo.folderlist.folderpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderlist.FilesTab;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The space pages the files tab's rows open, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPagesTest {
    /**
     * Kept only so tearDown can stop it.
     */
    private SignedInServer server;
    private FilesTab files;
    private HomeFolderStackFragment tab;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Each test class passes its FilesTab a different database file name.
        files = new FilesTab("folder_pages_test.db");
        tab = files.tab;
        activity = files.activity;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the shown list has at least count rows, then returns the actual count so callers
     * can assert equality; for example, a wait for 2 that ends with 3 rows returns 3 and fails
     * assertEquals(2, ...).
     */
    private int waitForRows(int count) throws Exception {
        RecyclerView list = files.list();
        SignedInServer.await(() -> list.getAdapter().getItemCount() >= count);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void thePersonalSpaceRowListsTheUsersFoldersAndOpensThemAndTheirFiles() throws Exception {
        // The first tap uses the tab's own home list; later taps use files.list(), the list of
        // whichever page is now on top.
        files.tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Personal space");
        assertTrue(files.page() instanceof PersonalFolderFragment);
        files.tapRow(files.list(), "Ada's files");
        assertTrue(files.page() instanceof FolderDetailFragment);
        // The folder's file out of the trash; the trashed draft is not listed.
        files.tapRow(files.list(), "notes.txt");
        assertEquals(2, files.list().getAdapter().getItemCount());
        // Tapping a file row starts the preview activity instead of pushing a page; Robolectric
        // records that intent.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cybezo.preview.PreviewBrowserActivity", preview.getComponent().getClassName());
        assertEquals("notes.txt", ((FileItem) preview.getSerializableExtra("ItemInfo")).name);

        // The tab handles back itself by popping its top page, which is why the call returns true;
        // idle runs the pending fragment transaction before the top page is checked.
        assertTrue(tab.onBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(files.page() instanceof PersonalFolderFragment);
    }

    @Test
    public void theCollaborationSpaceRowListsTheFoldersSharedWithTheUser() throws Exception {
        files.tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Collaboration space");
        assertTrue(files.page() instanceof CollaberFolderFragment);
        // The list shows the shared folder (below the search row), which opens.
        assertEquals(2, waitForRows(2));
        files.tapRow(files.list(), "Launch plan");
        assertTrue(files.page() instanceof FolderDetailFragment);
    }

    @Test
    public void anExternalCollaboratorsRowListsTheFoldersItShares() throws Exception {
        files.tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Partner Co");
        assertTrue(files.page() instanceof CollabExternalFolderFragment);
        // The search row and Partner Co's two folders, not the other enterprises' ones.
        assertEquals(3, waitForRows(3));
        files.tapRow(files.list(), "Contracts");
        assertTrue(files.page() instanceof FolderDetailFragment);
    }
}
