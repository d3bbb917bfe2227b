/*
 * Covers the upload page opened with and without a target folder, and shows where uploads are not
 * offered. pickInPicker is the shared step. It writes a file to device storage, drives the picker
 * the page started, and returns the picker's result to the page. With no folder given, the page
 * passes the file on to SelectAndUploadActivity, where a folder must be chosen before uploading.
 * With a folder in the intent, or when started from inside a folder page, the page queues the
 * upload itself. Each upload is then awaited through its UploadRecord and read back from the
 * server by the file id it received.
 */
package com.cybezo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.filepicker.FilePickerActivity;
import com.cybezo.folderlist.home.FilesTab;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.folder.FolderSelectActivity;
import com.cybezo.folderselect.page.FolderSelectDepartmentSpaceListFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.upload.external.SelectAndUploadActivity;
import com.cybezo.widget.mixedlist.MixedRecyclerView;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The upload page with the file picker, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadBusinessActivityTest {
    /**
     * Set in each test, either directly or from the FilesTab, so that tearDown can stop it.
     */
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Picks the named file of the device storage in the picker the upload page opened, confirms,
     * and hands the picker's result back to the page.
     */
    static void pickInPicker(UploadBusinessActivity page, String name, String content) throws Exception {
        // The file is written before the picker opens so that the picker lists it. Any missing
        // parent folders are created first.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        Intent open = shadowOf(page).getNextStartedActivity();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.list);
        // The row is found by the file's name in the picker's adapter. A name the picker does not
        // list gives position -1.
        list.performItemClick(null, ((ArrayAdapter<String>) list.getAdapter()).getPosition(name), 0);
        picker.findViewById(R.id.btn_confirm).performClick();
        // Passing back the picker's own result code and intent lets the page react as it would to
        // the real reply.
        shadowOf(page).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void theUploadFileShortcutUploadsAPickedFileIntoTheChosenFolder() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("upload_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class}));
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomeFolderStackFragment tab = new HomeFolderStackFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final MixedRecyclerView list = tab.getView().findViewById(R.id.list);
        // The upload entry is looked for inside the list, so the wait covers both the first row
        // and the entry view.
        SignedInServer.await(() -> SignedInServer.row(list, 0) != null && list.findViewById(R.id.upload_file) != null);
        list.findViewById(R.id.upload_file).performClick();
        UploadBusinessActivity page = Robolectric.buildActivity(UploadBusinessActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        pickInPicker(page, "minutes.txt", "minutes of the meeting\n");
        // No target yet: the file goes on to the page that picks one, where a folder is chosen.
        SelectAndUploadActivity target = Robolectric.buildActivity(SelectAndUploadActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Lets the new page finish its start-up work on the main looper before its buttons are
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        // Upload before a folder is chosen asks for one.
        target.findViewById(R.id.btn_upload).performClick();
        assertEquals("Please choose the folder to upload to", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        target.findViewById(R.id.choose_folder).performClick();
        Intent chooseFolder = shadowOf(target).getNextStartedActivity();
        // The folder choice must open FolderSelectActivity, and its reply is built by hand with
        // folder 1000.
        assertEquals("com.cybezo.folderselect.folder.FolderSelectActivity", chooseFolder.getComponent().getClassName());
        FolderItem folder = new FolderItem();
        folder.id = 1000;
        shadowOf(target).receiveResult(chooseFolder, Activity.RESULT_OK, new Intent().putExtra("spaceLocation", new SpaceLocation(folder)));
        target.findViewById(R.id.btn_upload).performClick();

        // Folder 1000's record list is read only after the page has finished, and its first entry
        // is taken.
        SignedInServer.await(() -> target.isFinishing());
        final UploadRecord record = UploadItemHelper.getRecordsInFolder(1000).get(0);
        SignedInServer.await(() -> !record.isWait() && !record.isInProgress());
        FileItem stored = NetEngine.request(FileFolderApi.getFileInfo(record.getFile_id())).execute();
        assertEquals(1000, stored.parent_folder_id);
        assertEquals("minutes.txt", stored.getName());
    }

    @Test
    public void aFileIsUploadedAtThePersonalSpacesTopLevel() throws Exception {
        FilesTab files = new FilesTab("ada@example.test", "ada-pass");
        server = files.server;
        files.tapRow("Personal space");
        // Chooses the upload entry from the folder page's add menu by its label text.
        files.add(files.activity.getString(R.string.uploadfile));
        pickInPicker(files.opened(UploadBusinessActivity.class), "top.txt", "top\n");
        // At the top level of the personal space, the upload is queued under folder id 0. It is
        // already there once the picker's result has been handled, so no wait comes before the
        // lookup.
        UploadRecord record = UploadItemHelper.getRecordsInFolder(0).get(0);
        SignedInServer.await(() -> !record.isWait() && !record.isInProgress());
        assertEquals("top.txt", NetEngine.request(FileFolderApi.getFileInfo(record.getFile_id())).execute().getName());
    }

    @Test
    public void aFilePickedForAKnownFolderUploadsIntoIt() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        FolderItem folder = new FolderItem();
        folder.id = 1000;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UploadBusinessActivity.class)
                .putExtra("spaceLocation", new SpaceLocation(folder)).putExtra("uploadType", UploadType.allfiles);
        UploadBusinessActivity page = Robolectric.buildActivity(UploadBusinessActivity.class, open).setup().get();

        pickInPicker(page, "notes.txt", "meeting notes\n");

        // With a folder already in the intent, the page finishes as soon as the picked file comes
        // back, with no folder step.
        assertTrue(page.isFinishing());
        final UploadRecord record = UploadItemHelper.getRecordsInFolder(1000).get(0);
        SignedInServer.await(() -> !record.isWait() && !record.isInProgress());
        FileItem stored = NetEngine.request(FileFolderApi.getFileInfo(record.getFile_id())).execute();
        assertEquals(1000, stored.parent_folder_id);
        assertEquals("notes.txt", stored.getName());
    }

    /**
     * An upload names its folder alone, so none is offered at a department's top level: not in
     * the department's add menu, nor by the upload's folder picker, which opens there.
     */
    @Test
    public void noUploadIsOfferedAtADepartmentsTopLevel() throws Exception {
        FilesTab files = new FilesTab("ada@example.test", "ada-pass");
        server = files.server;
        // The department name view may not take clicks itself, so the loop climbs to the nearest
        // ancestor that has a click listener.
        View row = FilesTab.findRow(files.list(), "Head Office").findViewById(R.id.depart_name);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        files.draw();
        // The add action is found by its tag and opens a dialog fragment, so pending transactions
        // are run before the dialog is looked up under department_small_plus.
        files.tab.getView().findViewWithTag(Action.add).performClick();
        files.activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) files.activity.getSupportFragmentManager().findFragmentByTag("department_small_plus");
        // The menu's entries are compared by their visible texts.
        List<String> entries = FilesTab.texts(menu.getDialog().getWindow().getDecorView());
        assertTrue(entries.contains(files.activity.getString(R.string.create_folder)));
        assertFalse(entries.contains(files.activity.getString(R.string.uploadfile)) || entries.contains(files.activity.getString(R.string.photo)));

        // Opened with no extras, the folder picker is expected to start on the department space
        // list. There, confirming the selection is refused with the not-allowed toast and the
        // picker stays open.
        FolderSelectActivity picker = Robolectric.buildActivity(FolderSelectActivity.class).setup().get();
        SignedInServer.await(() -> picker.getFragmentStackManager().getCurrentFragment() instanceof FolderSelectDepartmentSpaceListFragment);
        SignedInServer.settle();
        picker.findViewById(R.id.operator_select).performClick();
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.permission_not_allow_operate_tip), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
