/*
 * Settings page with two switches saved through SettingProvider and rows that open the language,
 * cache and password lock pages. Outside release mode it also has a debug area whose dialog shows,
 * and can copy, the push type and token. onCreate binds the @ViewBind fields, loads the switches'
 * stored states, then attaches listeners, and decides whether the lock row looks disabled. The
 * lock rule is evaluated both here and in PasswordLockClick: a user whose plan lacks screen lock
 * and who has no password or gesture lock gets a tip instead of the lock page.
 */
package com.cybezo.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.security.lock.LockManager;
import com.cybezo.tools.CybezoPush$Type;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.xmut.R;

public class SettingActivity extends BaseActionBarActivity {
    @Override
    public String getPageName() {
        // Uses the simple class name, unlike the full toString form ClearCacheActivity returns.
        return SettingActivity.class.getSimpleName();
    }
    @ViewBind(R.id.wify_download_only)
    private SwitchButton switchWifiDownloadOnly;
    @ViewBind(R.id.switch_login_state)
    private SwitchButton switchLoginState;
    @ViewBind(R.id.lin_cache)
    private View areaCache;
    @ViewBind(R.id.lin_password_lock)
    private View areaPasswordLock;
    @ViewBind(R.id.array_right_password)
    private ImageView imageLockRightArrow;
    @ViewBind(R.id.text_tip_lock_for_experience)
    private TextView textTipLockForExperience;
    @ViewBind(R.id.lin_language)
    private View areaLanguage;

    private void setupDebugArea() {
        View view = findViewById(R.id.test_area);
        // Outside release mode the test area is shown and its push type row wired; in release the
        // area is hidden and the row gets no listener.
        if (!AppDebug.isReleaseMode()) {
            view.setVisibility(View.VISIBLE);
            findViewById(R.id.lin_push_type).setOnClickListener(new PushTypeClick(this));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void showPushTypeDialog() {
        // %1$s takes the name of CybezoPush$Type.getxin and %2$s the stored push token; the same
        // text goes to CopyPushInfo, so what is copied matches what is shown.
        String message = String.format("推送类型：%1$s\n推送token：%2$s", CybezoPush$Type.getxin.name(), SettingProvider.getPushToken());
        SimpleDialogBuilder.builder().setCancelable(false).setMessage(message).setNegativeText(getString(R.string.close)).setPositiveText(getString(R.string.copy)).setOnClickListener(new CopyPushInfo(this, message)).build().show(getSupportFragmentManager(), "push_type_dialog");
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.setting)).build());
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewBinder.bind(this);
        // States are set before the change listeners are attached, so loading them does not call
        // the save methods back.
        switchWifiDownloadOnly.setChecked(SettingProvider.isWifiDownload());
        switchLoginState.setChecked(SettingProvider.isKeepLoginState());
        areaLanguage.setOnClickListener(new LanguageClick(this));
        areaCache.setOnClickListener(new CacheClick(this));
        areaPasswordLock.setOnClickListener(new PasswordLockClick(this));
        switchWifiDownloadOnly.setOnCheckedChangeListener(new WifiDownloadToggle(this));
        switchLoginState.setOnCheckedChangeListener(new KeepLoginToggle(this));
        // Lock setup uses the same rule as the click handler in PasswordLockClick.
        boolean lockSet = LockManager.getInstance().hasPasswordLock()
                || LockManager.getInstance().hasGestureLock();
        // An existing lock keeps the row active even if the plan lacks screen lock; otherwise the
        // tip shows and the arrow is dimmed to 40% opacity. This look is set only here, while the
        // click check reads the lock state afresh.
        if (!AppDataCache.getCurrentUser().isSupportScreenLock() && !lockSet) {
            textTipLockForExperience.setVisibility(View.VISIBLE);
            imageLockRightArrow.setAlpha(0.4f);
        } else {
            textTipLockForExperience.setVisibility(View.GONE);
        }
        setupDebugArea();
    }

    /**
     * Language row click: opens the language page.
     */
    static class LanguageClick implements View.OnClickListener {
        final SettingActivity activity;

        LanguageClick(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            this.activity.startActivity(new Intent(this.activity, SettingLanguageActivity.class));
        }
    }

    /**
     * Cache row click: opens the page that shows and clears the cache.
     */
    static class CacheClick implements View.OnClickListener {
        final SettingActivity activity;

        CacheClick(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            this.activity.startActivity(new Intent(this.activity, ClearCacheActivity.class));
        }
    }

    static class PasswordLockClick implements View.OnClickListener {
        final SettingActivity activity;

        PasswordLockClick(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Read at click time, so a lock added or removed since onCreate is seen here even if
            // the row's look is older.
            boolean lockSet = (LockManager.getInstance().hasPasswordLock()) || (LockManager.getInstance().hasGestureLock());
            if ((!AppDataCache.getCurrentUser().isSupportScreenLock()) && (!lockSet)) {
                // The toast replaces navigation only when both conditions hold; a user with an
                // existing lock reaches the lock page regardless of plan.
                MessageToast.show(this.activity.getContext(), this.activity.getString(R.string.tip_pass_lock_for_plan_experience));
                return;
            }
            CybezoRedirector.toPasswordLock(this.activity);
        }
    }

    static class WifiDownloadToggle implements CompoundButton.OnCheckedChangeListener {
        final SettingActivity activity;

        WifiDownloadToggle(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingProvider.saveWifiDownload(isChecked);
        }
    }

    static class KeepLoginToggle implements CompoundButton.OnCheckedChangeListener {
        final SettingActivity activity;

        KeepLoginToggle(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both toggles write straight through on each change; nothing is batched or undone
            // when the page closes.
            SettingProvider.setKeepLoginState(isChecked);
        }
    }

    /**
     * Push type row click (debug area): shows the push type dialog.
     */
    static class PushTypeClick implements View.OnClickListener {
        final SettingActivity activity;

        PushTypeClick(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            this.activity.showPushTypeDialog();
        }
    }

    /**
     * The push type dialog's buttons: the copy button puts the shown text on the clipboard.
     */
    static class CopyPushInfo implements DialogInterface.OnClickListener {
        final SettingActivity activity;
        final String message;

        CopyPushInfo(SettingActivity activity, String message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button copies; the negative button does nothing here.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ThirdPartyRedirect.copyToClipboard(this.activity, this.message);
            }
        }
    }
}
