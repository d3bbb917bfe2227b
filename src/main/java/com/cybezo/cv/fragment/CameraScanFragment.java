/*
 * Two threads meet at a single lock. The camera's preview callback keeps only the newest raw frame
 * and notifies the lock. The square finder, created once the surface exists, takes that frame,
 * converts it to BGR and looks for a document outline. The finder's result arrives in
 * onSquaresFound, where the frame either becomes a page at once or waits as lastFrame for Take.
 * Pages from frames and pages from picked pictures are added on the UI thread to the
 * ScanDataManager, which caps their number, and showState refreshes the mode, the counter and Done
 * after each change.
 */
package com.cybezo.cv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.ResType;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.Utils;
import com.cybezo.cv.work.GeneratePdfWorkerPool;
import com.cybezo.cv.work.GeneratePdfWorkerPool$CallBack;
import com.cybezo.cv.work.SquareFindWorker;
import com.cybezo.cv.work.SquareFindWorker$CallBack;
import com.cybezo.cv.work.SquareFindWorker$Result;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.xmut.R;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera page of the scanner: frames of the preview are searched for a document
 * (SquareFindWorker); in auto mode a frame with one becomes a page, in manual mode "Take" makes
 * the last frame a page. Pictures can be chosen as pages too; "Done" writes the pages as a PDF.
 */
public class CameraScanFragment extends BaseScanFragment implements SurfaceHolder.Callback, SquareFindWorker$CallBack {
    /**
     * The request code for the picture chooser; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_PICTURES = 4101;

    /**
     * This lock guards pendingFrame, the frame size, lastFrame and lastSquare, which are touched
     * by the camera thread, the finder's thread and UI clicks.
     */
    private final Object lock = new Object();
    private Camera camera;
    /**
     * Holds the newest NV21 preview bytes that the finder has not yet taken; findSquares sets it
     * back to null when it takes them.
     */
    private byte[] pendingFrame;
    private int frameWidth;
    private int frameHeight;
    /**
     * The frame held for Take, owned by this fragment: it is released when a newer frame replaces
     * it, and released by takePage when it is saved.
     */
    private Mat lastFrame;
    private Point[] lastSquare;
    private SquareFindWorker squareFindWorker;
    private TextView autoView;
    private TextView countView;
    private View completeView;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_scan, null);
        ((TextView) view.findViewById(R.id.scan_title)).setText(DocumentScan.getString(ResType.string_scanning));
        ((SurfaceView) view.findViewById(R.id.scan_preview)).getHolder().addCallback(this);
        autoView = view.findViewById(R.id.scan_auto);
        countView = view.findViewById(R.id.scan_page_count);
        completeView = view.findViewById(R.id.scan_complete);
        ((TextView) completeView).setText(DocumentScan.getString(ResType.string_complete));
        autoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the mode notifies the ScanDataManager's observers first, so the toast
                // that follows reads the new mode.
                getScanDataManager().setAutoScan(!getScanDataManager().isAutoScan());
                getScanDataInterface().showToast(DocumentScan.getString(getScanDataManager().isAutoScan() ? ResType.string_mode_auto : ResType.string_mode_manual));
                showState();
            }
        });
        view.findViewById(R.id.scan_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock keeps the finder from swapping lastFrame while it is being saved;
                // clearing it afterwards stops a second tap from reusing a released Mat.
                synchronized (lock) {
                    if (lastFrame != null) {
                        takePage(lastFrame, lastSquare);
                        lastFrame = null;
                    }
                }
            }
        });
        view.findViewById(R.id.scan_pictures).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The standard ALLOW_MULTIPLE extra lets the user pick several pictures, and they
                // come back under REQUEST_PICTURES.
                startActivityForResult(new Intent(getContext(), ImageSelectedActivity.class)
                        .putExtra("android.intent.extra.ALLOW_MULTIPLE", true), REQUEST_PICTURES);
            }
        });
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        showState();
        return view;
    }

    private void showState() {
        autoView.setText(DocumentScan.getString(ResType.string_auto_scan));
        autoView.setSelected(getScanDataManager().isAutoScan());
        countView.setText(String.valueOf(getScanDataManager().getPageCount()));
        // A scan with no page makes no PDF.
        completeView.setEnabled(getScanDataManager().getPageCount() > 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() throws RuntimeException when no camera can be opened, and the catch
            // below passes that to the host.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // The size is read for each frame and stored with it, so findSquares always
                    // shapes its Mat to match that frame.
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    synchronized (lock) {
                        // Each frame overwrites the previous one, so a slow finder skips frames
                        // instead of queueing them.
                        pendingFrame = data;
                        frameWidth = size.width;
                        frameHeight = size.height;
                        // Wakes a thread waiting on the lock; the finder is given this same lock.
                        lock.notify();
                    }
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            getScanDataInterface().showCameraError(e);
            // When the camera fails, no finder is started.
            return;
        }
        squareFindWorker = new SquareFindWorker(lock, this) {
            @Override
            protected SquareFindWorker$Result findSquares() {
                byte[] frame;
                int width;
                int height;
                // The frame is copied and cleared under the lock, so the conversion below runs
                // unlocked while new frames keep arriving.
                synchronized (lock) {
                    frame = pendingFrame;
                    width = frameWidth;
                    height = frameHeight;
                    pendingFrame = null;
                }
                // An NV21 frame holds a full luma plane followed by a half-height interleaved
                // chroma plane, so a 640x480 preview fills a single-channel Mat of 720 rows by 640
                // columns.
                Mat yuv = new Mat(height * 3 / 2, width, CvType.CV_8UC1);
                yuv.put(0, 0, frame);
                Mat bgr = new Mat();
                Imgproc.cvtColor(yuv, bgr, Imgproc.COLOR_YUV2BGR_NV21);
                // The raw YUV Mat is freed here; only the BGR frame travels on in the result.
                yuv.release();
                Point[] square = OpenCvUtils.findDocument(bgr);
                // At most one outline is reported per frame, and onSquaresFound takes ownership of
                // the BGR Mat.
                return new SquareFindWorker$Result(square == null ? Collections.<Point[]>emptyList() : Collections.singletonList(square), bgr);
            }
        };
        squareFindWorker.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (squareFindWorker != null) {
            // The finder is stopped first, and the preview callback is then cleared so that no
            // frame arrives once the camera is released.
            squareFindWorker.stop();
            squareFindWorker = null;
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroyView() {
        // releaseCamera runs from surfaceDestroyed and from here as well; the fields are set to
        // null, so whichever call comes second does nothing.
        releaseCamera();
        super.onDestroyView();
    }

    @Override
    public boolean isReady() {
        // True from the moment a preview frame arrives until findSquares takes it.
        return pendingFrame != null;
    }

    /**
     * On the finder's thread: in auto mode a frame with a document becomes a page; otherwise the
     * frame is kept for "Take".
     */
    @Override
    public void onSquaresFound(List<Point[]> squares, Mat frame) {
        synchronized (lock) {
            // In manual mode, or when no outline was found, the frame replaces lastFrame, and the
            // older Mat is released so that only one frame is ever held.
            if (getScanDataManager().isAutoScan() && !squares.isEmpty()) {
                takePage(frame, squares.get(0));
            } else {
                if (lastFrame != null) {
                    lastFrame.release();
                }
                lastFrame = frame;
                // Take uses the last outline found, or null when there was none, which ScanInfo
                // treats as the whole picture.
                lastSquare = squares.isEmpty() ? null : squares.get(0);
            }
        }
    }

    /** The frame is saved as a picture and added as a page, with the document's corners. */
    private void takePage(Mat frame, Point[] square) {
        // nanoTime keeps the file names of pages saved into the scan_temp cache folder distinct
        // from one another.
        String path = new File(Utils.getTempDir(getContext()), "page_" + System.nanoTime() + ".jpg").getPath();
        Imgcodecs.imwrite(path, frame);
        frame.release();
        addPage(new ScanInfo(path, square));
    }

    private void addPage(final ScanInfo page) {
        // Posted to the UI thread because the finder's thread also reaches this method, while the
        // page list and the views are only changed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getScanDataManager().addPage(page)) {
                    // The tip is formatted with the limit, so with a maximum of 20 its argument is
                    // 20.
                    getScanDataInterface().showToast(DocumentScan.getString(ResType.string_max_page_tip, DocumentScan.getMaxPageCount()));
                }
                showState();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURES && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<UploadFileBeen> pictures = ImageSelectedActivity.getSelectedImages(data.getExtras());
            if (pictures != null) {
                for (UploadFileBeen picture : pictures) {
                    // A picture that cannot be read gives an empty Mat; it is still added, with
                    // null corners meaning the whole picture.
                    Mat image = Imgcodecs.imread(picture.getPath());
                    addPage(new ScanInfo(picture.getPath(), image.empty() ? null : OpenCvUtils.findDocument(image)));
                    image.release();
                }
            }
        }
    }

    /** The pages are written as one PDF, which goes to the host. */
    private void complete() {
        // Done is also disabled while there are no pages, and this check catches a click that
        // arrives anyway.
        if (getScanDataManager().getPageCount() == 0) {
            return;
        }
        final com.cybezo.cv.ScanDataInterface host = getScanDataInterface();
        host.showProgress(true, DocumentScan.getString(ResType.string_generating));
        // The pool gets a copy of the page list, so pages added while the PDF is being written do
        // not change it; the name is passed as a resource id.
        final GeneratePdfWorkerPool pool = new GeneratePdfWorkerPool(getContext(), new ArrayList<>(getScanDataManager().getPages()),
                DocumentScan.getStringRes(ResType.string_pdf_name));
        pool.generate(new GeneratePdfWorkerPool$CallBack() {
            @Override
            public void onComplete(final String path) {
                // The pool is stopped once it has reported, and the host calls are posted to the
                // UI thread.
                pool.stop();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.showProgress(false, null);
                        host.onScanFinished(path);
                    }
                });
            }
        });
    }
}
