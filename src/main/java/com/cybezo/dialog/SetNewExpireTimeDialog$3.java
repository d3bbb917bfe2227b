package com.cybezo.dialog;

import android.view.View;

/**
 * Row 2 of the expiry options: checks its box and tells the menu listener.
 */
final class SetNewExpireTimeDialog$3 implements View.OnClickListener {
    final SetNewExpireTimeDialog dialog;

    SetNewExpireTimeDialog$3(SetNewExpireTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SetNewExpireTimeDialog.access$2600(dialog, 2);
        if (dialog.menuItemClickListener != null) {
            dialog.menuItemClickListener.onMenuItemClick(v, 2);
        }
    }
}
