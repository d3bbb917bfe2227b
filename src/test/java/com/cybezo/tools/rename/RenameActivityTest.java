/*
 * Renames rows through the files tab's item menu and checks both the server and the rows. Every
 * test starts at the personal space's top level. The rename helper opens the rename page, checks
 * that it is prefilled with the current name, types the new name and confirms. A successful rename
 * finishes the page, and its result goes back to the files tab. A refused name keeps the page
 * open, and a locked item never opens it.
 */
package com.cybezo.tools.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.folderlist.home.FilesTab;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Renaming from the item menu of the files tab's folder pages, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameActivityTest {
    private FilesTab files;

    @Before
    public void setUp() throws Exception {
        files = new FilesTab("ada@example.test", "ada-pass");
        files.tapRow("Personal space");
    }

    @After
    public void tearDown() {
        files.stop();
    }

    /**
     * Returns the page without waiting. An empty name is refused on the spot, while a valid name
     * finishes the page only after the server answers, so each caller chooses what to wait for.
     */
    private RenameActivity rename(BaseItem item, String name) {
        files.page().itemEventProcesser.handleMenuAction(item, files.activity.getString(R.string.rename));
        RenameActivity page = files.opened(RenameActivity.class);
        assertEquals(item.name, ((EditText) page.findViewById(R.id.name_input)).getText().toString());
        ((EditText) page.findViewById(R.id.name_input)).setText(name);
        page.findViewById(R.id.btn_confirm).performClick();
        return page;
    }

    @Test
    public void aFolderAndAFileAreRenamedOnTheServerAndInTheirRows() throws Exception {
        RenameActivity page = rename(files.item("Ada's files"), "Ada folder");
        SignedInServer.await(page::isFinishing);
        // Hands the finished page's result to the files tab so the row is renamed in place. The
        // unchanged id 1000 shows that the same folder was renamed, not replaced by a new one.
        files.returnResult(page);
        assertEquals(1000, files.item("Ada folder").id);
        assertEquals("Ada folder", NetEngine.request(FileFolderApi.getFolderInfo(1000)).execute().name);

        files.tapRow("Ada folder");
        page = rename(files.item("notes.txt"), "minutes.txt");
        SignedInServer.await(page::isFinishing);
        files.returnResult(page);
        assertEquals(5000, files.item("minutes.txt").id);
        assertEquals("minutes.txt", NetEngine.request(FileFolderApi.getFileInfo(5000)).execute().name);
    }

    @Test
    public void anEmptyNameIsRefusedAndAnItemLockedByAnotherUserShowsTheLock() throws Exception {
        RenameActivity page = rename(files.item("Ada's files"), "");
        assertEquals(page.getString(R.string.name_cant_be_empty), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(page.isFinishing());

        files.tapRow("Ada's files");
        BaseItem notes = files.item("notes.txt");
        // The lock user is set only on the local row object, not on the server, and the item menu
        // reads it from there.
        notes.lock_user = new User();
        notes.lock_user.id = 101;
        notes.lock_user.name = "Ben Designer";
        files.page().itemEventProcesser.handleMenuAction(notes, files.activity.getString(R.string.rename));
        // The lock dialog is added by a fragment transaction, so pending transactions are run
        // before it is looked up.
        files.activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(files.activity.getSupportFragmentManager().findFragmentByTag("file_locked_info"));
        // No started activity means the rename page was never opened for the locked file.
        assertNull(shadowOf(files.activity).getNextStartedActivity());
    }
}
