// Stand-in for the repackaged ZXing capture module (not served): beeps when a code is read.
package com.google.zxing.common;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class BeepManager {
    private ToneGenerator tone;

    public BeepManager(Activity activity) {
    }

    /** Ready to beep (on resume). */
    public void a() {
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
    }

    /** Beeps. */
    public void b() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    /** Paused. */
    public void c() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }

    /** Ended. */
    public void d() {
        c();
    }
}
