// Stand-in for the repackaged ZXing capture module (not served): what the scanning page gives
// the decoding handler.
package com.google.zxing.decode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ScanViewer;

public interface CaptureInterface {
    /** A code was read. */
    void a(Result rawResult, Bitmap barcode, float scaleFactor);

    CameraManager c();

    Handler d();

    /** The viewfinder is drawn again. */
    void f();

    ScanViewer k();

    Activity l();
}
