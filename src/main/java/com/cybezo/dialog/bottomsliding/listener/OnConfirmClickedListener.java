/*
 * Told when a bottom menu's confirm item is tapped, given its root view.
 */
package com.cybezo.dialog.bottomsliding.listener;

import android.view.View;

public interface OnConfirmClickedListener {
    void onConfirmClicked(View dialogView);
}
