// Stand-in for the repackaged ZXing capture module's camera manager (not served): opens the
// device's back camera (android.hardware.Camera), shows its preview on the surface and hands
// single preview frames to the decoder. Only the members the app calls, plus those the
// stand-in's own handler uses.
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraManager {
    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** Whether the camera is open. */
    public boolean a() {
        return camera != null;
    }

    /** Opens the camera and shows its preview on the surface. */
    public void a(SurfaceView surfaceView, SurfaceHolder holder) throws IOException {
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("No camera");
        }
        opened.setPreviewDisplay(holder);
        camera = opened;
    }

    /** The preview size, or null without a camera. */
    public Camera.Size g() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    /** The part of the view the viewfinder frames. */
    public void a(Rect framingRect) {
        this.framingRect = framingRect;
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    /** Closes the camera. */
    public void b() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, its obj the NV21 bytes, arg1/arg2
     * the frame's width and height.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }
}
