/*
 * Exercises SaveItemActivity, which copies the items of a received share into a space of the
 * signed-in user. The page is started with an array of "type_id" strings under
 * "item_type_id_list", and its calls use share-link credentials set on NetUtils before it is
 * built; tearDown clears them and then stops the server. Tests wait for the page's saveEnabled
 * flag before tapping the save button. They then check the loading dialog, the tip dialog tagged
 * "exceptionTips", or the server's listings. setUp also initialises CoreData with a test database,
 * version 1, that registers four model classes.
 */
package com.cybezo.process.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybezo.folderlist.FilesTab;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetUtils;
import com.cybezo.network.restful.FileFolderApi;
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
 * Saving a received share into Ada's drive, against the stand-in server: Ben shared logo.svg with
 * her (link ben-logo).
 */
@RunWith(RobolectricTestRunner.class)
public class SaveItemActivityTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // The local database gets its own name, so it does not share a file with the other test
        // classes.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("save_item_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class}));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        // Cleared so the next test starts with no link credentials set.
        NetUtils.clearShareLinkCredentials();
        server.stop();
    }

    /** The save page on the items, opened with the link's credentials, once it may save where it opened. */
    private static SaveItemActivity open(String... typedIds) throws Exception {
        // The link's unique name and the second value are set before the page is built, so they
        // are in place for the page's first calls.
        NetUtils.setShareLinkCredentials("ben-logo", "v-32");
        SaveItemActivity page = Robolectric.buildActivity(SaveItemActivity.class,
                new Intent().putExtra("item_type_id_list", typedIds)).setup().get();
        // Boolean.TRUE.equals is used because saveEnabled holds null until the page first sets it.
        SignedInServer.await(() -> Boolean.TRUE.equals(page.saveEnabled.get()));
        return page;
    }

    private static String tip(SaveItemActivity page) throws Exception {
        // Waits for the tip dialog, then joins every text in its window with "|" so that a single
        // contains check can match any one of them.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("exceptionTips") != null);
        Fragment tip = page.getSupportFragmentManager().findFragmentByTag("exceptionTips");
        return String.join("|", FilesTab.texts(((DialogFragment) tip).getDialog().getWindow().getDecorView()));
    }

    /**
     * The received share's Save opens the save page, which saves the file into Ada's department.
     */
    @Test
    public void aReceivedFileIsSavedIntoTheChosenSpace() throws Exception {
        ReceiverShareInfoActivity received = Robolectric.buildActivity(ReceiverShareInfoActivity.class,
                new Intent().putExtra("unique_name", "ben-logo")).setup().get();
        SignedInServer.await(() -> received.findViewById(R.id.share_item).getVisibility() == View.VISIBLE);
        received.findViewById(R.id.share_save).performClick();
        Intent intent = shadowOf(received).getNextStartedActivity();
        assertEquals(SaveItemActivity.class.getName(), intent.getComponent().getClassName());
        // The received share's Save passes the single item as "file_5001".
        assertEquals("file_5001", intent.getStringArrayExtra("item_type_id_list")[0]);

        SaveItemActivity page = Robolectric.buildActivity(SaveItemActivity.class, intent).setup().get();
        SignedInServer.await(() -> Boolean.TRUE.equals(page.saveEnabled.get()));
        // Once saving is enabled, the page's current location is the department named "Head
        // Office".
        assertEquals("Head Office", page.getCurrentLocation().getDepartment().getName());
        page.findViewById(R.id.operator_select).performClick();
        // Success is seen as the text "Saved to your files" appearing in the loading dialog's
        // view.
        SignedInServer.await(() -> {
            Fragment dialog = page.getSupportFragmentManager().findFragmentByTag("loading_dialog");
            return dialog != null && FilesTab.texts(dialog.getView()).contains("Saved to your files");
        });
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("loading_dialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        int copies = 0;
        // Lists department 0 synchronously and counts the items named logo.svg; exactly one means
        // a single copy was made.
        for (BaseItem item : NetEngine.request(FileFolderApi.getFolderItemsInDepartment(0, null, 10, -1, -1)).execute().items) {
            copies += item.name.equals("logo.svg") ? 1 : 0;
        }
        assertEquals(1, copies);
    }

    /** Ben saves what Ada shared with him into Design reviews, a Head Office folder he collaborates on. */
    @Test
    public void aFileIsSavedIntoAFolderTheUserCollaboratesOn() throws Exception {
        // The setUp server is stopped and replaced, so this test runs signed in as the user the
        // share was sent to.
        server.stop();
        server = new SignedInServer("ben@example.test", "ben-pass");
        NetUtils.setShareLinkCredentials("ada-notes", "v-30");
        SaveItemActivity page = Robolectric.buildActivity(SaveItemActivity.class,
                new Intent().putExtra("item_type_id_list", new String[]{"file_5000"})).setup().get();
        // The folder browser is the fragment stack's current fragment; both it and its view must
        // exist before a row can be found.
        SignedInServer.await(() -> page.getFragmentStackManager().getCurrentFragment() != null
                && page.getFragmentStackManager().getCurrentFragment().getView() != null);
        FilesTab.findRow(page.getFragmentStackManager().getCurrentFragment().getView().findViewById(R.id.list), "Design reviews").performClick();
        // Saving is enabled only after a target folder has been chosen.
        SignedInServer.await(() -> Boolean.TRUE.equals(page.saveEnabled.get()));
        page.findViewById(R.id.operator_select).performClick();
        // Polls the listing of folder 1003 until a copy of notes.txt shows up there.
        SignedInServer.await(() -> NetEngine.request(FileFolderApi.getFolderItems(1003, null, -1, -1)).execute().items.stream().anyMatch(item -> item.name.equals("notes.txt")));
    }

    /**
     * The server's refusals show their tips, the saving dialog gone: an item gone, an item the
     * link does not share, a folder saved into itself.
     */
    @Test
    public void theServersRefusalsShowTheirTips() throws Exception {
        // The id 9999 names no item, so the server reports it as not found.
        SaveItemActivity gone = open("file_9999");
        gone.findViewById(R.id.operator_select).performClick();
        assertTrue(tip(gone).contains("The item was not found"));
        // The loading dialog is gone once the tip shows.
        assertFalse(LoadingBuilder.isShown(gone.getSupportFragmentManager()));

        // This link does not share file 5000, and the tip shown is the one about saving into this
        // folder.
        SaveItemActivity notShared = open("file_5000");
        notShared.findViewById(R.id.operator_select).performClick();
        assertTrue(tip(notShared).contains("You may not save into this folder"));
        assertFalse(LoadingBuilder.isShown(notShared.getSupportFragmentManager()));

        SaveItemActivity itself = open("folder_1000");
        FolderItem folder = new FolderItem();
        folder.id = 1000;
        // Calls the processor directly with folder 1000 as both the target and the item, a case
        // the page's own buttons are not used for here.
        itself.copyMoveProcessor.save(new SpaceLocation(folder), new String[]{"folder_1000"});
        assertTrue(tip(itself).contains("An item cannot go into itself"));
    }
}
