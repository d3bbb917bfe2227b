/*
 * Drives the device picture picker end to end against a signed-in files tab. Setup writes two
 * small files to external storage and registers a content provider under the media store authority
 * that lists them. The tests open the picker from a folder's upload page or from the profile page,
 * tap rows, confirm, and feed the picker's result back to the page that opened it. They check the
 * picker's choice mode, where uploads land, that cancelling uploads nothing, and that a chosen
 * picture is served as the profile picture.
 */
package com.cybezo.imagechoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.cybezo.AppDataCache;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.folderlist.home.FilesTab;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.restful.UserApi;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.settings.MyUserDetailActivity;
import com.cybezo.upload.UploadBusinessActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Pictures of the device picked for an upload from the files tab and for the profile's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectedActivityTest {
    private FilesTab files;

    /** The device's media store with two pictures, newest first. */
    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are whatever projection the caller asks for, and each row gives
            // two values, path then name. MatrixCursor.addRow throws IllegalArgumentException
            // unless the projection has exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The profile test relies on this order: row 0 is beach.jpg and row 1 is hills.jpg.
            for (String name : new String[]{"beach.jpg", "hills.jpg"}) {
                cursor.addRow(new Object[]{new File(Environment.getExternalStorageDirectory(), name).getPath(), name});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"beach.jpg", "hills.jpg"}) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            file.getParentFile().mkdirs();
            // Each file's content is "picture " plus its name, which the profile test compares
            // with what the server serves back.
            Files.write(file.toPath(), ("picture " + name).getBytes());
        }
        // From here on, queries on the media store authority are answered by Pictures.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Pictures.class));
        // The files tab is built with these credentials and must be stopped in tearDown.
        files = new FilesTab("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        files.stop();
    }

    /** The upload page the folder's plus menu opens for photos. */
    private UploadBusinessActivity uploadFromFolder() throws Exception {
        // Opens the folder through two rows, then picks the photo entry of the add menu; the page
        // this opens must be the upload page.
        files.tapRow("Personal space");
        files.tapRow("Ada's files");
        files.add(files.activity.getString(R.string.photo));
        return files.opened(UploadBusinessActivity.class);
    }

    /** Taps the rows of the picker the page opened and hands what it gives back to the page. */
    private static ImageSelectedActivity pick(Activity page, int... rows) {
        // The picker is built from the very intent the page started, so whatever the page put in
        // it reaches the picker.
        Intent open = shadowOf(page).getNextStartedActivity();
        ImageSelectedActivity picker = Robolectric.buildActivity(ImageSelectedActivity.class, open).setup().get();
        for (int row : rows) {
            ((ListView) picker.findViewById(R.id.list)).performItemClick(null, row, row);
        }
        picker.findViewById(R.id.btn_confirm).performClick();
        // The picker's result code and data are handed to the page, with the original intent as
        // the request, as a real return from the picker would deliver them.
        shadowOf(page).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs the work the page posted to the main looper while it handled the result.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void photosPickedFromTheFolderPageAreUploadedIntoTheFolder() throws Exception {
        UploadBusinessActivity upload = uploadFromFolder();
        // Rows 0 and 1 pick both pictures.
        ImageSelectedActivity picker = pick(upload, 0, 1);
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, ((ListView) picker.findViewById(R.id.list)).getChoiceMode());
        assertTrue(upload.isFinishing());
        // The folder page, still open, lists them once uploaded.
        assertEquals(1000, files.item("beach.jpg").parent_folder_id);
        assertEquals(1000, files.item("hills.jpg").parent_folder_id);
        // A new row opens its preview as the folder's own rows do (the upload's answer carries the uploader's rights).
        FilesTab.findRow(files.list(), "beach.jpg").performClick();
        assertEquals(PreviewBrowserActivity.class.getName(), shadowOf(files.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingThePickerUploadsNothing() throws Exception {
        UploadBusinessActivity upload = uploadFromFolder();
        // Counts the upload records of folder 1000 before the picker opens, for comparison after
        // cancelling.
        int records = UploadItemHelper.getRecordsInFolder(1000).size();
        Intent open = shadowOf(upload).getNextStartedActivity();
        ImageSelectedActivity picker = Robolectric.buildActivity(ImageSelectedActivity.class, open).setup().get();
        // Pressing back closes the picker without confirming. Its result is still passed to the
        // page.
        picker.onBackPressed();
        shadowOf(upload).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload page closes even when nothing was picked.
        assertTrue(upload.isFinishing());
        assertEquals(records, UploadItemHelper.getRecordsInFolder(1000).size());
    }

    @Test
    public void thePictureChosenFromTheAlbumBecomesTheProfilePicture() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyUserDetailActivity.class).putExtra("user", AppDataCache.getCurrentUser());
        // The profile page is opened with the current user in its "user" extra.
        MyUserDetailActivity profile = Robolectric.buildActivity(MyUserDetailActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.lin_photo).performClick();
        // Runs the pending fragment transaction so the menu dialog can be found by its tag.
        profile.getSupportFragmentManager().executePendingTransactions();
        android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("detail_avatar");
        FilesTab.find(menu.getDialog().getWindow().getDecorView(), profile.getString(R.string.photo)).performClick();
        // Row 1 is hills.jpg, the file whose content is checked at the end.
        ImageSelectedActivity picker = pick(profile, 1);
        assertEquals(ListView.CHOICE_MODE_SINGLE, ((ListView) picker.findViewById(R.id.list)).getChoiceMode());
        // Polls the account info until it carries a picture key.
        SignedInServer.await(() -> NetEngine.request(UserApi.getAccountInfo()).execute().profile_pic_key != null);
        // The picture is served where the app shows a user's picture from.
        String head = ImageLoaderHelper.buildHeadUrl(NetEngine.request(UserApi.getAccountInfo()).execute().profile_pic_key, 100);
        // The head URL built with size 100 must return exactly the bytes written for hills.jpg in
        // setUp.
        assertEquals("picture hills.jpg", new OkHttpClient().newCall(new Request.Builder().url(head).build()).execute().body().string());
    }
}
