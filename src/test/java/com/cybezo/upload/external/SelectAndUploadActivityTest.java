/*
 * Checks the upload page when the recent location the user picks points at a folder the seeded
 * server cannot find. The test signs in, saves that folder as a recent location and writes a real
 * file to upload. It opens the page with upload arguments built the same way the upload presenter
 * builds them, then picks the recent row and taps upload. It expects a toast asking the user to
 * choose again, the page still open, and the bad location gone from the recent list.
 */
package com.cybezo.upload.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FolderItem;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.upload.external.common.RecentLocationFragment;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectAndUploadActivityTest {
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRecentFolderTheServerNoLongerHasIsDroppedAndTheUserAskedToChooseAgain() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        FolderItem gone = new FolderItem();
        // Id 999 must be absent from the seeded data, which the dropped row at the end relies on.
        gone.id = 999;
        RecentLocationFragment.saveLocation(new SpaceLocation(gone));
        File file = new File(Environment.getExternalStorageDirectory(), "draft.txt");
        // External storage may not exist yet in the test environment, so the folder is created
        // before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "draft".getBytes());
        ArrayList<UploadFileBeen> files = new ArrayList<>();
        files.add(new UploadFileBeen(file.getPath()));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectAndUploadActivity.class)
                .putExtras(FileUploadPresenter.buildUploadArgs(files, UploadType.allfiles));
        SelectAndUploadActivity page = Robolectric.buildActivity(SelectAndUploadActivity.class, open).setup().get();
        // Lets the recent-location fragment's posted load run so its list holds the saved row
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's root view is the RecyclerView itself, hence the direct cast.
        RecyclerView recent = (RecyclerView) page.getSupportFragmentManager().findFragmentById(R.id.recentLocation).getView();

        // row lays the list out at a fixed size first; without layout, position 0 has no view to
        // click.
        SignedInServer.row(recent, 0).performClick();
        page.findViewById(R.id.btn_upload).performClick();

        String again = page.getString(R.string.file_not_exist_and_rechoose);
        // The upload check runs off the main thread, so the looper is run until the matching toast
        // appears or a minute passes.
        SignedInServer.await(() -> ShadowToast.getLatestToast() != null
                && again.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        assertFalse(page.isFinishing());
        // Zero rows shows the stale location was removed, not just skipped.
        assertEquals(0, recent.getAdapter().getItemCount());
    }
}
