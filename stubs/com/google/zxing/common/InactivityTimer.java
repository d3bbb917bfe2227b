// Stand-in for the repackaged ZXing capture module (not served): closes the scanner after five
// minutes without a scan.
package com.google.zxing.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /** Something was scanned: the wait starts again. */
    public void a() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    /** Paused: no closing meanwhile. */
    public void b() {
        handler.removeCallbacks(finisher);
    }

    /** Resumed: the wait starts. */
    public void c() {
        a();
    }

    /** Ended. */
    public void d() {
        handler.removeCallbacks(finisher);
    }
}
