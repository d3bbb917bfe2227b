package com.cybezo.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.security.lock.LockManager;
import com.cybezo.tools.CybezoPush$Type;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.xmut.R;

/**
 * Settings for Wi-Fi-only download, keeping the login, language, cache and password lock. A debug
 * area appears outside release mode.
 */
public class SettingActivity extends BaseActionBarActivity {
    @Override
    public String getPageName() {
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

    /**
     * The test area is shown only when not in release mode. There, the push type row opens a
     * dialog.
     */
    private void setupDebugArea() {
        View view = findViewById(R.id.test_area);
        if (!AppDebug.isReleaseMode()) {
            view.setVisibility(View.VISIBLE);
            findViewById(R.id.lin_push_type).setOnClickListener(new SettingActivity$6(this));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void showPushTypeDialog() {
        // The same text is shown and passed to the dialog listener behind the copy button.
        String message = String.format("推送类型：%1$s\n推送token：%2$s", CybezoPush$Type.getxin.name(), SettingProvider.getPushToken());
        // The dialog is not cancelable, so it closes only through its buttons.
        SimpleDialogBuilder.builder().setCancelable(false).setMessage(message).setNegativeText(getString(R.string.close)).setPositiveText(getString(R.string.copy)).setOnClickListener(new SettingActivity$7(this, message)).build().show(getSupportFragmentManager(), "push_type_dialog");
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
        // Stored values are applied before the listeners below are attached, so the listeners
        // never see these initial values.
        switchWifiDownloadOnly.setChecked(SettingProvider.isWifiDownload());
        switchLoginState.setChecked(SettingProvider.isKeepLoginState());
        areaLanguage.setOnClickListener(new SettingActivity$1(this));
        areaCache.setOnClickListener(new SettingActivity$2(this));
        areaPasswordLock.setOnClickListener(new SettingActivity$3(this));
        switchWifiDownloadOnly.setOnCheckedChangeListener(new SettingActivity$4(this));
        switchLoginState.setOnCheckedChangeListener(new SettingActivity$5(this));
        // Lock setup uses the same rule as the click handler in SettingActivity$3.
        boolean lockSet = LockManager.getInstance().hasPasswordLock()
                || LockManager.getInstance().hasGestureLock();
        // Assumes a cached current user. Without plan support and with no lock set, the row is
        // dimmed and shows a tip. An existing lock keeps it at full opacity.
        if (!AppDataCache.getCurrentUser().isSupportScreenLock() && !lockSet) {
            textTipLockForExperience.setVisibility(View.VISIBLE);
            imageLockRightArrow.setAlpha(0.4f);
        } else {
            textTipLockForExperience.setVisibility(View.GONE);
        }
        setupDebugArea();
    }

}
