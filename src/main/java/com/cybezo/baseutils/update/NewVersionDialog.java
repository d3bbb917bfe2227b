/*
 * Shows an available app update in a dialog-styled activity and lets the user install it, download
 * it or put it off. onCreate reads a serialized UpdateResponse and a canBeCanceled flag from the
 * launching intent, fills the version, size and change-log views, and wires the buttons. In
 * cancelable mode the user may close the screen and mark this version as ignored. Otherwise the
 * cancel and ignore controls are hidden, and neither a tap outside the window nor the back key
 * closes the screen. The OK button installs an already downloaded package whose MD5 matches, or
 * else starts the background download service.
 */
package com.cybezo.baseutils.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.widget.view.FitHeightScrollView;
import com.cybezo.xmut.R;

public class NewVersionDialog extends BaseActivity
{
    protected TextView titleView;
    protected TextView latestVersionView;
    protected TextView targetSizeView;
    protected TextView updateContentView;
    protected TextView ignoreVersionTipView;
    protected TextView cancelButton;
    protected TextView okButton;
    protected CheckBox ignoreVersionCheckBox;
    protected UpdateResponse updateResponse;
    protected FitHeightScrollView scrollView;
    /**
     * Read once in onCreate from the intent extra, defaulting to true; it decides which controls
     * exist, whether OK closes the screen and whether back is honoured.
     */
    protected boolean canBeCanceled;

    @Override
    public String getPageName()
    {
        // Class.toString prefixes the name with "class ", so the page name is the fully qualified
        // class name with that prefix.
        return NewVersionDialog.class.toString();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the closing animation is replaced by none.
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.messagebox, null);
        // The update content is inflated without a parent and then added into the message box's
        // dialog_content frame, so after setContentView all its views are reachable through the
        // activity's findViewById.
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.updatecontent, null);
        ((FrameLayout) rootLayout.findViewById(R.id.dialog_content)).addView(contentLayout);
        setContentView(rootLayout);
        // updateResponse must be present, since every view filled below reads from it.
        updateResponse = (UpdateResponse) getIntent().getSerializableExtra("updateResponse");
        canBeCanceled = getIntent().getBooleanExtra("canBeCanceled", true);

        scrollView = (FitHeightScrollView) findViewById(R.id.scroller);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(getString(R.string.update_find_new_version));
        latestVersionView = (TextView) findViewById(R.id.latest_version);
        latestVersionView.setText(updateResponse.new_version);
        targetSizeView = (TextView) findViewById(R.id.target_size);
        targetSizeView.setText(Utils.formatFileSize(Long.valueOf(updateResponse.target_size).longValue()));
        updateContentView = (TextView) findViewById(R.id.update_content);
        updateContentView.setText(updateResponse.update_log);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        if (canBeCanceled)
        {
            ignoreVersionCheckBox = (CheckBox) findViewById(R.id.ignore_current_version);
            ignoreVersionTipView = (TextView) findViewById(R.id.tv_ignore_current_version);
            ignoreVersionTipView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ignoreVersionCheckBox.setChecked(!ignoreVersionCheckBox.isChecked());
                }
            });

            cancelButton.setText(getString(R.string.update_temporarily_not_update));
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The checkbox state is passed for this exact version string whether it is
                    // checked or not, before the screen closes.
                    SettingProvider.setVersionIgnored(updateResponse.new_version, ignoreVersionCheckBox.isChecked());
                    supportFinishAfterTransition();
                }
            });
        }
        else
        {
            // Here the screen cannot be dismissed: cancel and the ignore row are hidden, and
            // setFinishOnTouchOutside(false) keeps a tap outside the window from closing it.
            if (cancelButton != null)
            {
                cancelButton.setVisibility(View.GONE);
            }
            ((ViewGroup) contentLayout.findViewById(R.id.layout_ignore_current_version)).setVisibility(View.GONE);
            setFinishOnTouchOutside(false);
        }
        okButton = (TextView) findViewById(R.id.ok_button);
        okButton.setText(getString(R.string.update_right_not));
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The package path is derived from the version, so an earlier download of the same
                // version is found here; only a file whose MD5 equals new_md5 is handed to the
                // installer.
                String apkPath = UpdateManager.getApkPath(getContext(), updateResponse);
                if (SystemHelper.checkFileMd5(apkPath, updateResponse.new_md5))
                {
                    ThirdPartyRedirect.installApk((Activity) NewVersionDialog.this, apkPath);
                }
                else
                {
                   // The download starts only when UpdateService is not already running, so
                   // repeated taps neither restart it nor repeat the toast.
                   if (!AppStateManager.isServiceRunning(NewVersionDialog.this, UpdateService.TAG))
                   {
                       MessageToast.show(NewVersionDialog.this, getString(R.string.update_tips_download_started));
                       UpdateManager.startUpdateService(NewVersionDialog.this, updateResponse);
                   }
                    // A non-cancelable screen stays open after the download starts, so the OK
                    // button remains the only way forward.
                    if (canBeCanceled)
                    {
                        supportFinishAfterTransition();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For the back key in non-cancelable mode the expression is false before super runs, so
        // the default back handling is skipped; every other key goes to super.
        return (keyCode != KeyEvent.KEYCODE_BACK || canBeCanceled) && super.onKeyDown(keyCode, event);
    }

}
