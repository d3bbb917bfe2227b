/*
 * Follows a new-version upload across two activities. A device file is written to external storage
 * and passed to SelectAndUploadActivity through FileUploadPresenter.buildUploadArgs, and the
 * second tab's choose button starts FileSelectActivity. tapRow then walks the picker into a folder
 * and onto a file. The picker's result is fed back to the first page by hand, and that page's
 * upload button sends the device file. Finally the server's file info is polled until its size
 * matches the device file. FilesTab supplies both the signed-in server and the find helper.
 */
package com.cybezo.folderselect.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.folderlist.home.FilesTab;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.upload.external.SelectAndUploadActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * A file of the drive chosen on the select-and-upload page's new-version tab, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {
    /**
     * Created inside the test itself; tearDown stops it.
     */
    private FilesTab files;

    @After
    public void tearDown() {
        files.stop();
    }

    /** Taps the row of the picker's shown list holding the text, and lets the next page slide in. */
    private static void tapRow(final FileSelectActivity picker, final String text) throws Exception {
        // A one-slot array lets the lambda report the matching row. Each attempt scans every
        // laid-out row and keeps the last one whose subtree FilesTab.find matches.
        final View[] row = new View[1];
        SignedInServer.await(() -> {
            // The first page opens once the root departments have loaded.
            BaseFragment top = picker.getFragmentStackManager().getCurrentFragment();
            // Each of these steps may be null before the first page is created or laid out, so the
            // poll returns false instead of throwing.
            View page = top == null ? null : top.getView();
            RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.list);
            if (list != null && SignedInServer.row(list, 0) != null) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    row[0] = FilesTab.find(list.getChildAt(i), text) != null ? list.getChildAt(i) : row[0];
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        // Twenty rounds of measuring, laying out and drawing the decor view onto a 1080 by 1920
        // bitmap drive the slide-in. Each round is followed by 50 ms of looper time, one second in
        // all, so the next page's list gets laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            View view = picker.getWindow().getDecorView();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theChosenFileOfTheDriveTakesTheDeviceFileAsItsNewVersion() throws Exception {
        files = new FilesTab("ada@example.test", "ada-pass");
        // The content written here fixes the file's length, which the final check compares with
        // the server's size.
        File file = new File(Environment.getExternalStorageDirectory(), "brief-v2.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "brief, second version\n".getBytes(StandardCharsets.UTF_8));
        ArrayList<UploadFileBeen> device = new ArrayList<>();
        device.add(new UploadFileBeen(file.getPath()));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectAndUploadActivity.class)
                .putExtras(FileUploadPresenter.buildUploadArgs(device, UploadType.allfiles));
        SelectAndUploadActivity page = Robolectric.buildActivity(SelectAndUploadActivity.class, open).setup().get();
        // The idle lets the page finish its setup before tab index 1 is selected.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.choose_file).performClick();

        // The picker opens on the user's department; its folder's file is chosen.
        Intent choose = shadowOf(page).getNextStartedActivity();
        // The picker is built from the intent the page started, since Robolectric records started
        // activities without launching them.
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, choose).setup().get();
        tapRow(picker, "Design reviews");
        tapRow(picker, "brief.txt");
        // receiveResult hands the picker's result code and intent to the page, as if the picker
        // had finished.
        shadowOf(page).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("brief.txt", ((TextView) page.findViewById(R.id.selected_name)).getText().toString());

        // The upload runs asynchronously, so getFileInfo for file 5010 is polled until its size
        // equals the device file's length.
        page.findViewById(R.id.btn_upload).performClick();
        // The stand-in keeps the file's content, so its size is that of the device file.
        SignedInServer.await(() -> NetEngine.request(FileFolderApi.getFileInfo(5010)).execute().size == file.length());
    }
}
