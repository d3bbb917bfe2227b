/*
 * Builds a toast from a TextView made in code and shows it centred for the short duration, moving
 * the work onto the main thread when called from elsewhere. The two shorter overloads use the info
 * style.
 */
package com.cybezo.dialog.toast;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.xmut.R;

/**
 * A short toast on a background telling its type, shown on the main thread.
 */
public class MessageToast {

    public static Toast show(Context context, int resId) {
        return show(context, context.getString(resId), ToastType.info);
    }

    public static Toast show(Context context, String message) {
        return show(context, message, ToastType.info);
    }

    public static Toast show(final Context context, final String message, final ToastType type) {
        // Asked from a transfer or network thread, it shows on the main thread; null is returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // This re-call runs on the main thread, so it takes the drawing path below;
                    // its toast is not handed back to the first caller.
                    show(context, message, type);
                }
            });
            return null;
        }
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        view.setPadding(32, 24, 32, 24);
        // Only the error type gets the error background; every other type uses the info one.
        view.setBackgroundResource(type == ToastType.error ? R.drawable.toast_error_background : R.drawable.toast_info_background);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }
}
