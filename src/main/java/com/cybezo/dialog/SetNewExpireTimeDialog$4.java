package com.cybezo.dialog;

import android.view.View;

/**
 * Row 3 of the expiry options: checks its box and tells the menu listener.
 */
final class SetNewExpireTimeDialog$4 implements View.OnClickListener {
    final SetNewExpireTimeDialog dialog;

    SetNewExpireTimeDialog$4(SetNewExpireTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SetNewExpireTimeDialog.access$2600(dialog, 3);
        if (dialog.menuItemClickListener != null) {
            dialog.menuItemClickListener.onMenuItemClick(v, 3);
        }
    }
}
