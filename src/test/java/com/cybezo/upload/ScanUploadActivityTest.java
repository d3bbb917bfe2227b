/*
 * Follows a document scan from the files tab's scan entry to an uploaded PDF. setUp grants the
 * camera permission, points the document folder into a temporary folder and signs in. openScan
 * reaches the scan page the way a user does and raises its preview surface by hand. showToCamera
 * feeds the page's camera one synthetic NV21 frame of a white sheet on a dark desk. The first test
 * makes one page from the camera in auto mode and one from a picked picture, checks the detected
 * corners, builds the PDF and uploads it into folder 1000. The second test covers manual mode and
 * the confirm dialog shown when leaving.
 */
package com.cybezo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.storage.StorageProvider;
import com.cybezo.widget.mixedlist.MixedRecyclerView;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.lowagie.text.pdf.PdfReader;
import com.zenverel.core.CoreData;

import org.opencv.core.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Scanning a document into a PDF from the files tab's scan entry, and uploading it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanUploadActivityTest {
    private SignedInServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // With this setting on, starting an activity that the manifest does not declare throws
        // instead of just being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        // Finished PDFs are written under cacheRootDir/doc, which the first test lists to find the
        // file it made.
        CybezoConfiguration.docDir = "doc";
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("scan_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class}));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A sheet of paper (a white, skewed four-sided shape) on a dark desk, as 320x240 grey levels. */
    private static BufferedImage sheet() {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        // The corners are given in the order top-left, top-right, bottom-right, bottom-left, and
        // the corner check in the first test expects them back in that order.
        g.fillPolygon(new Polygon(new int[]{60, 250, 280, 40}, new int[]{30, 50, 210, 200}, 4));
        g.dispose();
        return image;
    }

    /** The scan page, opened from the files tab's scan entry, its camera preview showing. */
    private ScanUploadActivity openScan() throws Exception {
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomeFolderStackFragment tab = new HomeFolderStackFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        MixedRecyclerView list = tab.getView().findViewById(R.id.list);
        // The scan entry is looked for inside the list, so the wait covers both the first row and
        // the entry view.
        SignedInServer.await(() -> SignedInServer.row(list, 0) != null && list.findViewById(R.id.upload_document_scan) != null);
        list.findViewById(R.id.upload_document_scan).performClick();
        ScanUploadActivity scan = Robolectric.buildActivity(ScanUploadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SurfaceView preview = scan.findViewById(R.id.scan_preview);
        // The fake surface does not report itself as created, so each callback the page registered
        // on the holder is called directly.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    /** The camera's next preview frame shows the sheet (NV21: the grey levels, then neutral colour). */
    private static void showToCamera(ScanUploadActivity scan) {
        // The camera is held in a private field of the fragment the scan page shows in its content
        // view, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(scan.getSupportFragmentManager().findFragmentById(android.R.id.content), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage image = sheet();
        // NV21 holds a full-size luma plane followed by half as many bytes of interleaved chroma,
        // which gives width*height*3/2 bytes. Filling every byte with 128 leaves the chroma
        // neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The preview is mapped onto the 320x240 sheet by integer division. With a 640x480
                // preview, pixel (100, 60) reads image pixel (50, 30). Only the lowest byte, the
                // blue channel, is kept, and it equals the grey level because every pixel is grey
                // or white.
                frame[y * size.width + x] = (byte) (image.getRGB(x * 320 / size.width, y * 240 / size.height) & 0xFF);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aPageFromTheCameraAndAChosenPictureBecomeAPdfUploadedToTheChosenFolder() throws Exception {
        ScanUploadActivity scan = openScan();
        // Complete stays disabled while there are no pages.
        assertFalse(scan.findViewById(R.id.scan_complete).isEnabled());
        // Auto mode, kept for the next scan: the camera's frame with the sheet becomes a page.
        scan.findViewById(R.id.scan_auto).performClick();
        // Auto mode is saved in the user_config storage, so the next scan also starts in it.
        assertTrue(StorageProvider.getStorage("user_config").getBoolean2("document_scan_auto_mode"));
        showToCamera(scan);
        SignedInServer.await(() -> scan.getScanDataManager().getPageCount() == 1);

        File picture = folder.newFile("sheet.png");
        ImageIO.write(sheet(), "png", picture);
        scan.findViewById(R.id.scan_pictures).performClick();
        // The picture picker is started for a result, and its reply is handed straight back with
        // one chosen file under itemSelectedImage.
        Intent picker = shadowOf(scan).getNextStartedActivityForResult().intent;
        ArrayList<UploadFileBeen> chosen = new ArrayList<>();
        chosen.add(new UploadFileBeen(picture.getPath()));
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("itemSelectedImage", chosen));
        // The picked picture has become the second page by the time receiveResult returns, with no
        // wait needed.
        assertEquals(2, scan.getScanDataManager().getPageCount());
        // The sheet's corners were found: the page is straightened to the sheet alone.
        Point[] corners = scan.getScanDataManager().getPages().get(1).getCorners();
        int[][] sheet = {{60, 30}, {250, 50}, {280, 210}, {40, 200}};
        for (int i = 0; i < 4; i++) {
            // Allows 4 pixels of difference on each axis, measured in the picture's own 320x240
            // coordinates.
            assertEquals(sheet[i][0], corners[i].x, 4);
            assertEquals(sheet[i][1], corners[i].y, 4);
        }

        scan.findViewById(R.id.scan_complete).performClick();
        // One back stack entry marks that the page has written the PDF and moved on to its upload
        // step.
        SignedInServer.await(() -> scan.getSupportFragmentManager().getBackStackEntryCount() == 1);
        // The doc folder starts empty in each test, so the first file listed is the PDF just
        // written.
        File pdf = new File(CybezoConfiguration.cacheRootDir, "doc").listFiles()[0];
        assertTrue(pdf.getName(), pdf.getName().matches("Scan_\\d+\\.pdf"));
        assertEquals(2, new PdfReader(pdf.getPath()).getNumberOfPages());

        scan.findViewById(R.id.choose_folder).performClick();
        Intent chooseFolder = shadowOf(scan).getNextStartedActivity();
        FolderItem target = new FolderItem();
        target.id = 1000;
        shadowOf(scan).receiveResult(chooseFolder, Activity.RESULT_OK, new Intent().putExtra("spaceLocation", new SpaceLocation(target)));
        scan.findViewById(R.id.btn_upload).performClick();
        UploadRecord[] record = new UploadRecord[1];
        // The record is found by the PDF's name among folder 1000's uploads. A one-element array
        // carries it out because the lambda may only capture effectively final variables.
        SignedInServer.await(() -> {
            for (UploadRecord queued : UploadItemHelper.getRecordsInFolder(1000)) {
                if (pdf.getName().equals(queued.fileName)) {
                    record[0] = queued;
                }
            }
            return record[0] != null;
        });
        // Neither waiting nor in progress means the upload has ended. The server lookup then shows
        // whether it was stored.
        SignedInServer.await(() -> !record[0].isWait() && !record[0].isInProgress());
        FileItem stored = NetEngine.request(FileFolderApi.getFileInfo(record[0].getFile_id())).execute();
        assertEquals(pdf.getName(), stored.getName());
        assertEquals(1000, stored.parent_folder_id);
    }

    @Test
    public void inManualModeTheSheetIsTakenOnTapAndLeavingWithPagesAsksFirst() throws Exception {
        ScanUploadActivity scan = openScan();
        showToCamera(scan);
        Object page = scan.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Found, but in manual mode (the user's setting) only kept for "Take".
        SignedInServer.await(() -> ReflectionHelpers.getField(page, "lastFrame") != null);
        assertEquals(0, scan.getScanDataManager().getPageCount());
        scan.findViewById(R.id.scan_take).performClick();
        SignedInServer.await(() -> scan.getScanDataManager().getPageCount() == 1);

        scan.onBackPressed();
        scan.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("cancel_dialog")).getDialog().findViewById(R.id.cancel).performClick();
        // Runs the work the cancel button posted before checking that the page is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scan.isFinishing());
        scan.onBackPressed();
        scan.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("cancel_dialog")).getDialog().findViewById(R.id.ok).performClick();
        // OK finishes the page at once, so no idling is needed before this check.
        assertTrue(scan.isFinishing());
    }
}
