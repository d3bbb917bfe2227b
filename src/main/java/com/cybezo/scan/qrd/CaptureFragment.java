/*
 * Runs a camera barcode scanner and can also decode a code from an image file, passing the text to
 * an OnCaptureCallback or, with none set, to a toast. createView inflates the preview and the two
 * error overlays. It asks for camera permission if missing, calling onResume again once it is
 * granted, and starts watching network changes. onResume calls setupCamera, which sets up the
 * preview at once if a surface exists or otherwise waits for surfaceCreated. initCamera2 sizes the
 * preview, builds the CaptureActivityHandler and passes on any cached result. The hasSurface and
 * cameraPermitted flags gate this path, and onPause tears it down in reverse order.
 */
package com.cybezo.scan.qrd;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.baseutils.SystemPermissionHelper$RequestResultListener;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.framework.BaseFragment;
import com.cybezo.tools.NetConnectionManager;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.AmbientLightManager;
import com.google.zxing.common.BeepManager;
import com.google.zxing.common.InactivityTimer;
import com.google.zxing.common.IntentSource;
import com.google.zxing.decode.BitmapDecoder;
import com.google.zxing.decode.CaptureActivityHandler;
import com.google.zxing.decode.CaptureInterface;
import com.google.zxing.view.ScanViewer;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class CaptureFragment extends BaseFragment implements View.OnClickListener, CaptureInterface {

    /**
     * A new instance is created on each setupCamera call, replacing the previous one.
     */
    CameraManager cameraManager;
    private CaptureActivityHandler captureActivityHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether setupCamera starts the
     * camera at once and prevents a second start from a repeated surface callback.
     */
    boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private Result lastResult;
    private IntentSource intentSource;


    //for qrd
    SurfaceView surfaceView;
    private ScanViewer viewfinderView;
    private LinearLayout invalidCaptureLayout;
    private LinearLayout networkDisconnectLayout;
    private OnCaptureCallback captureCallback;
    /**
     * Only the first surfaceCreated while hasSurface is false starts the camera; surfaceChanged is
     * ignored.
     */
    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!hasSurface) {
                hasSurface = true;
                initCamera2(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
        }
    };

    /**
     * With no handler, obj is only cached; a null obj clears the cache. With a handler, a non-null
     * obj replaces the cache, any cached result is posted as decode_succeeded, and the cache is
     * emptied. For example, a result cached before the handler existed is delivered by the
     * handleDecode(null, null) call in initCamera2.
     */
    private void handleDecode(Bitmap barcode, Result obj) {
        if (captureActivityHandler == null) {
            lastResult = obj;
        } else {
            if (obj != null) {
                lastResult = obj;
            }
            if (lastResult != null) {
                Message message = Message.obtain(captureActivityHandler, R.id.decode_succeeded,
                        lastResult);
                captureActivityHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // When this check on the manager returns true, only a warning is logged, so a late surface
        // callback cannot repeat the setup.
        if (cameraManager.a()) {
            Log.w("CaptureFragment", "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.a(surfaceView, surfaceHolder);
            Camera.Size previewSize = cameraManager.g();
            if (previewSize != null) {
                ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                if (params != null) {
                    // The shorter preview side is matched to the view width, which assumes a
                    // portrait layout. The larger scale wins so the preview fills the view without
                    // distortion. Example: a 1080x2340 view with a 1920x1080 preview gives hScale
                    // 1.0 and vScale 1.21875, so the width becomes 1080 × 1.21875 = 1316.
                    float hScale = 1.0f * surfaceView.getWidth() / (Math.min(previewSize.width, previewSize.height));
                    float vScale = 1.0f * surfaceView.getHeight() / (Math.max(previewSize.width, previewSize.height));
                    if (hScale < vScale) {
                        params.width = (int) (Math.min(previewSize.width, previewSize.height) * vScale);
                    } else {
                        params.height = (int) (Math.max(previewSize.width, previewSize.height) * hScale);
                    }
                    surfaceView.requestLayout();
                }
            }
            // The viewfinder's framing rectangle is handed over only after the surface has been
            // resized.
            cameraManager.a(viewfinderView.getFramingRect());
            // onPause sets the handler to null, so each resume after a pause builds a fresh one
            // here.
            if (captureActivityHandler == null) {
                captureActivityHandler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            handleDecode(null, null);
        } catch (IOException | RuntimeException ioe) {
            showCameraError();
        }
    }

    private void setupCamera() {
        cameraManager = new CameraManager(getContext().getApplicationContext());
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Without this registration, initCamera2 would never run for a surface that does not
            // exist yet.
            surfaceHolder.addCallback(surfaceHolderCallback);
        }
    }

    /**
     * Never reset anywhere in this class, so the limit applies to the whole life of this fragment
     * instance.
     */
    private boolean showedFramework = false;

    /**
     * Shows the camera failure dialog, at most once.
     */
    private void showCameraError() {
        if (showedFramework) {
            return;
        }
        showedFramework = true;
        SimpleDialogBuilder.builder()
                .setPositiveText(getString(R.string.know))
                .setMessage(getString(R.string.msg_camera_framework_bug))
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog closes the host activity, because the screen
                        // cannot scan without a camera.
                        getActivity().finish();
                    }
                }).build()
                .show(getSupportFragmentManager(), "camera_framework_bug");
    }

    /**
     * Stays false until permission is known to be granted. It gates onResume, onPause and the
     * network overlay.
     */
    boolean cameraPermitted = false;

    @Override
    protected View createView(LayoutInflater inflater, Bundle saveBundle) {
        View view = inflater.inflate(R.layout.fragment_capture, null);
        // A freshly inflated view needs its own handler, so any earlier one is dropped here.
        captureActivityHandler = null;
        surfaceView = (SurfaceView) view.findViewById(R.id.capture_preview_view);
        viewfinderView = (ScanViewer) view.findViewById(R.id.capture_viewfinder_view);
        invalidCaptureLayout = (LinearLayout) view.findViewById(R.id.invalidCapture);
        networkDisconnectLayout = (LinearLayout) view.findViewById(R.id.networkDisconnect);
        intentSource = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;
        if (!SystemPermissionHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            SystemPermissionHelper.requestPermission(getBaseActivity(), new SystemPermissionHelper$RequestResultListener() {
                @Override
                public void onPermissionResult(boolean granted) {
                    if (granted) {
                        cameraPermitted = true;
                        // The lifecycle onResume already returned early without permission, so it
                        // is called again directly to start the camera. If permission is denied,
                        // the flag stays false and nothing starts.
                        onResume();
                    }
                }
            });
        } else {
            cameraPermitted = true;
        }
        // The tag "CaptureFragment" is the key that onDestroyView uses to unregister this
        // listener.
        NetConnectionManager.INSTANCE.registerNetConnectionListener("CaptureFragment", new NetConnectionManager.NetConnectionListener() {
            @Override
            public void onNetAppear() {
                // Availability is checked again rather than trusted from the event. When the
                // device is offline, the network overlay appears only if the camera is permitted.
                // When online, the overlays are cleared only if no invalid-code message is
                // currently shown.
                if (!SystemHelper.isNetworkAvailable(getContext())) {
                    if (cameraPermitted)
                        showNetworkError();
                } else {
                    if (invalidCaptureLayout != null && invalidCaptureLayout.getVisibility() == View.GONE) {
                        hideErrorLayouts();
                    }
                }

            }

            @Override
            public void onNetDisappear() {

            }
        });
        return view;
    }

    @Override
    protected String getPageName() {
        return CaptureFragment.class.toString();
    }

    public void setCaptureCallback(OnCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    @Override
    public void a(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.a();
        // The callback receives the parsed result's string form, not the raw barcode text.
        showResult(ResultParser.parseResult(rawResult).toString(), barcode);
    }

    /**
     * Can run on a worker thread when reached from decodeFromPath, so callers must not assume the
     * UI thread.
     */
    void showResult(String result, Bitmap bitmap) {
        beepManager.b();
        if (captureCallback != null) {
            captureCallback.a(result, bitmap);
        } else {
            Toast.makeText(getContext(), "识别结果:" + result, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs synchronously on the caller's thread. It returns true only when the decoder produced a
     * result, and that result has already been delivered through showResult by then.
     */
    public boolean decodeFromPath(String imagePath) {
        BitmapDecoder decoder = new BitmapDecoder(getBaseActivity());
        Result result = decoder.a(imagePath);
        if (result != null) {
            showResult(ResultParser.parseResult(result).toString(), decoder.a());
            return true;
        } else {
            return false;
        }
    }


    public void showInvalidCapture(String errorString) {
        invalidCaptureLayout.setVisibility(View.VISIBLE);
        ((TextView) invalidCaptureLayout.findViewById(R.id.errorTips)).setText(errorString);
        invalidCaptureLayout.setClickable(true);
        // Making the overlay clickable routes a tap to onClick, which restarts the preview.
        invalidCaptureLayout.setOnClickListener(this);
        networkDisconnectLayout.setVisibility(View.GONE);
        viewfinderView.b();
    }

    @Override
    public CameraManager c() {
        return cameraManager;
    }

    @Override
    public Handler d() {
        return captureActivityHandler;
    }

    /**
     * Called from onResume only when the network is available; it also clears both overlays.
     */
    protected void resumeScanning() {
        beepManager.a();
        ambientLightManager.a(cameraManager);
        inactivityTimer.c();
        hideErrorLayouts();
        viewfinderView.a();
    }

    @Override
    public void f() {
        viewfinderView.invalidate();
    }

    public void hideErrorLayouts() {
        invalidCaptureLayout.setVisibility(View.GONE);
        invalidCaptureLayout.setClickable(false);
        networkDisconnectLayout.setVisibility(View.GONE);
        networkDisconnectLayout.invalidate();
    }

    public void showNetworkError() {
        invalidCaptureLayout.setVisibility(View.GONE);
        invalidCaptureLayout.setClickable(true);
        networkDisconnectLayout.setVisibility(View.VISIBLE);
        networkDisconnectLayout.setClickable(true);
        viewfinderView.b();
    }

    @Override
    public ScanViewer k() {
        return viewfinderView;
    }

    @Override
    public Activity l() {
        return super.getBaseActivity();
    }


    @Override
    public void onClick(View v) {
        // Both overlays share this handler. The preview restart is sent only while a handler
        // exists, but the overlays are hidden in either case.
        if (v.getId() == R.id.invalidCapture || v.getId() == R.id.networkDisconnect) {
            if (captureActivityHandler != null)
                captureActivityHandler.sendEmptyMessageDelayed(R.id.restart_preview, 0L);
            inactivityTimer.c();
            hideErrorLayouts();
            viewfinderView.a();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so that a new instance waits for its own surface callback.
        hasSurface = false;
        // These helpers are built here, before any view exists, because onResume, onPause and
        // onDestroy use them without null checks.
        inactivityTimer = new InactivityTimer(getBaseActivity());
        beepManager = new BeepManager(getBaseActivity());
        ambientLightManager = new AmbientLightManager(getBaseActivity());
    }

    @Override
    public void onDestroy() {
        inactivityTimer.d();
        if (beepManager != null)
            beepManager.d();
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetConnectionManager.INSTANCE.unregisterNetConnectionListener("CaptureFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without permission no camera setup has happened, so there is nothing to release.
        if (!cameraPermitted) {
            return;
        }
        if (captureActivityHandler != null) {
            captureActivityHandler.a();
            // Setting this to null makes the next initCamera2 create a new handler.
            captureActivityHandler = null;
        }
        inactivityTimer.b();
        ambientLightManager.a();
        beepManager.c();
        viewfinderView.b();
        // The manager is used here only if camera permission is still held.
        if (cameraManager != null && SystemPermissionHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            cameraManager.b();
        }
        // With no surface yet, the callback is removed so a late surfaceCreated cannot start the
        // camera while paused. When a surface exists, the callback stays so surfaceDestroyed can
        // still clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceview = surfaceView;
            SurfaceHolder surfaceHolder = surfaceview.getHolder();
            surfaceHolder.removeCallback(surfaceHolderCallback);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!cameraPermitted) {
            return;
        }
        // Permission is checked again on every resume because it can be revoked while the fragment
        // is in the background.
        if (SystemPermissionHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            setupCamera();
        }
        // When offline, the network overlay is shown instead of calling resumeScanning.
        if (!SystemHelper.isNetworkAvailable(getContext())) {
            showNetworkError();
        } else {
            resumeScanning();
        }
    }
}
