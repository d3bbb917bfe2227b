package com.cybezo.settings;

import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.security.lock.LockManager;
import com.cybezo.xmut.R;

class SettingActivity$3 implements View.OnClickListener {
    final SettingActivity activity;

    SettingActivity$3(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Same test as in SettingActivity.onCreate. An existing password or gesture lock still
        // opens the page even if the plan lacks screen lock support.
        boolean lockSet = (LockManager.getInstance().hasPasswordLock()) || (LockManager.getInstance().hasGestureLock());
        if ((!AppDataCache.getCurrentUser().isSupportScreenLock()) && (!lockSet)) {
            // Shows a tip and stays on this screen.
            MessageToast.show(this.activity.getContext(), this.activity.getString(R.string.tip_pass_lock_for_plan_experience));
            return;
        }
        CybezoRedirector.toPasswordLock(this.activity);
    }
}
