/*
 * Drives the create-folder page from the files tab and checks each result both in the tab and in
 * the server's own listings. Each test starts on the personal space page, which setUp opens, and
 * the tab is stopped afterwards. The create helper opens the page from the add menu, types a name
 * and confirms. A test then polls until the page is finishing and hands its result back to the tab
 * with returnResult. Finally it compares the listed item with what FileFolderApi requests return.
 */
package com.cybezo.creatfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.creatfolder.presenter.CreateType;
import com.cybezo.folderlist.home.FilesTab;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.tools.property.PropertyActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * New folders and online documents from the files tab's folder pages, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFolderActivityTest {
    /**
     * A new tab is made for each test in setUp, so pages opened in one test do not carry into the
     * next.
     */
    private FilesTab files;

    @Before
    public void setUp() throws Exception {
        files = new FilesTab("ada@example.test", "ada-pass");
        // Every test starts one level down, on the personal space page, so the add menu and folder
        // rows used below are that page's.
        files.tapRow("Personal space");
    }

    @After
    public void tearDown() {
        // Runs after each test, passed or failed, so the next setUp starts with a new tab.
        files.stop();
    }

    /**
     * Returns the page right after the confirm tap, without waiting. Callers either poll for
     * isFinishing or, when the name is refused, check that the page is still open.
     */
    private CreateFolderActivity create(String name) throws Exception {
        files.add(files.activity.getString(R.string.create_folder));
        CreateFolderActivity page = files.opened(CreateFolderActivity.class);
        ((EditText) page.findViewById(R.id.name_input)).setText(name);
        page.findViewById(R.id.btn_confirm).performClick();
        return page;
    }

    /**
     * A linear scan by exact, case-sensitive name; an empty list gives false.
     */
    private static boolean contains(DataTypes.BaseItems items, String name) {
        for (BaseItem item : items.items) {
            if (item.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewFolderIsMadeInThePersonalSpaceAndInASubfolderAndListed() throws Exception {
        CreateFolderActivity page = create("Plans");
        // Polls until the page is finishing; only then is its result handed back to the tab.
        SignedInServer.await(page::isFinishing);
        files.returnResult(page);
        assertEquals("folder", files.item("Plans").type);
        // Opens the property page by passing the property entry's text to the page's item event
        // handling, as the item menu would.
        files.page().itemEventProcesser.handleMenuAction(files.item("Plans"), files.activity.getString(R.string.property));
        ListAdapter properties = ((ListView) files.opened(PropertyActivity.class).findViewById(R.id.list)).getAdapter();
        // Rows 2 and 3 of the property list must hold the creation and modification times, each
        // starting with a year that begins with 20 and a dash.
        assertTrue((properties.getItem(2) + ", " + properties.getItem(3)).matches("Created: 20\\d\\d-.*, Modified: 20\\d\\d-.*"));
        // Checks the server side too: the listing requested for folder 0, the personal-space root
        // here, must include the new name.
        assertTrue(contains(NetEngine.request(FileFolderApi.getFolderItems(0, null, -1, -1)).execute(), "Plans"));

        files.tapRow("Ada's files");
        page = create("Drafts");
        SignedInServer.await(page::isFinishing);
        files.returnResult(page);
        // The folder made inside the tapped subfolder must name it as parent; the server listing
        // of folder 1000 below confirms that id.
        assertEquals(1000, files.item("Drafts").parent_folder_id);
        assertTrue(contains(NetEngine.request(FileFolderApi.getFolderItems(1000, null, -1, -1)).execute(), "Drafts"));
    }

    @Test
    public void anEmptyNameIsRefusedAndANameTakenShowsTheServersError() throws Exception {
        files.tapRow("Ada's files");
        // A name of only spaces counts as empty, so it is refused with a toast and the page stays
        // open.
        CreateFolderActivity page = create("  ");
        assertEquals(page.getString(R.string.name_cant_be_empty), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.name_input)).setText("notes.txt");
        page.findViewById(R.id.btn_confirm).performClick();
        // The server's refusal appears in a dialog fragment tagged other_error, so the test waits
        // for that fragment instead of for the page to finish.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("other_error") != null);
        DialogFragment error = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("other_error");
        // The dialog must carry the server's message naming the duplicate, and the page stays open
        // so another name can be tried.
        assertTrue(FilesTab.find(error.getDialog().getWindow().getDecorView(), "An item named notes.txt is already there") != null);
        assertFalse(page.isFinishing());
    }

    @Test
    public void anOnlineDocumentIsMadeInTheFolderAndOpened() throws Exception {
        // The folder's item menu hands the online-document entry to the create menu's handling.
        BaseItem folder = files.item("Ada's files");
        // handleMenuAction returns true when it handles the entry; the online-document entry on a
        // folder's menu must be handled and must open the create page.
        assertTrue(files.page().itemEventProcesser.handleMenuAction(folder, files.activity.getString(R.string.yiqixie_doc)));
        CreateFolderActivity page = files.opened(CreateFolderActivity.class);
        // The create page is told what to make through the create_type extra, which here must be
        // the ydoc kind.
        assertEquals(CreateType.ydoc, page.getIntent().getSerializableExtra("create_type"));
        ((EditText) page.findViewById(R.id.name_input)).setText("Minutes");
        page.findViewById(R.id.btn_confirm).performClick();
        SignedInServer.await(page::isFinishing);
        files.returnResult(page);

        // Once the result is back, the tab starts the preview page for the new document; the test
        // reads that start from the activity's queue of started intents.
        Intent preview = shadowOf(files.activity).getNextStartedActivity();
        assertEquals("com.cybezo.preview.PreviewBrowserActivity", preview.getComponent().getClassName());
        FileItem document = (FileItem) preview.getSerializableExtra("ItemInfo");
        // The document handed to the preview as ItemInfo must carry the yiqixie preview category.
        assertEquals("yiqixie", document.getPreview_category());
        // Asks the server for the file's info to confirm it was made inside the folder whose menu
        // was used, not on the page the tab shows.
        assertEquals(folder.id, NetEngine.request(FileFolderApi.getFileInfo(document.id)).execute().parent_folder_id);
    }
}
