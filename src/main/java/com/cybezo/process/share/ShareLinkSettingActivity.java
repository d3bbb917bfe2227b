/*
 * Fills the form from the link it is given, and on done writes every field back into that link and
 * returns it. Nothing is written unless the password check passes.
 */
package com.cybezo.process.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.access.Access;
import com.cybezo.xmut.R;

/**
 * A share link's settings (extra SharedLink): who may open it, how many days it lasts (none: it
 * never expires), its password and whether it may be downloaded; hands the link back under the
 * same extra.
 */
public class ShareLinkSettingActivity extends BaseActivity {
    /**
     * due_time is in epoch seconds, so days are converted through this constant in both
     * directions.
     */
    private static final long DAY_SECONDS = 24 * 60 * 60;

    @Override
    public String getPageName() {
        return ShareLinkSettingActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link_setting);
        setTitle(R.string.share_link_settings);
        final SharedLink link = (SharedLink) getIntent().getSerializableExtra("SharedLink");
        final RadioButton collaborators = (RadioButton) findViewById(R.id.share_access_collaborators);
        final EditText days = (EditText) findViewById(R.id.share_expire_days);
        final CheckBox passwordProtected = (CheckBox) findViewById(R.id.share_password_protected);
        final EditText password = (EditText) findViewById(R.id.share_password_value);
        final CheckBox download = (CheckBox) findViewById(R.id.share_download_allowed);
        ((RadioButton) findViewById(Access.collaborators.getValue().equals(link.access)
                ? R.id.share_access_collaborators : R.id.share_access_open)).setChecked(true);
        // A due_time of 0 or less means the link never expires, and the days field stays empty.
        if (link.due_time > 0) {
            long left = link.due_time - System.currentTimeMillis() / 1000;
            // Remaining time is rounded up to whole days and never shown below 1: 90000 seconds
            // left gives (90000 + 86399) / 86400 = 2, and a time already past still shows 1.
            days.setText(String.valueOf(Math.max(1, (left + DAY_SECONDS - 1) / DAY_SECONDS)));
        }
        passwordProtected.setChecked(link.password_protected);
        password.setText(link.password);
        download.setChecked(!link.disable_download);
        findViewById(R.id.share_setting_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before anything is written, so a rejected try leaves the link untouched
                // and the page open.
                if (passwordProtected.isChecked() && TextUtils.isEmpty(password.getText())) {
                    MessageToast.show(ShareLinkSettingActivity.this, getString(R.string.please_enter_psw), ToastType.error);
                    return;
                }
                link.access = collaborators.isChecked() ? Access.collaborators.getValue() : Access.open.getValue();
                String dayCount = days.getText().toString().trim();
                // Empty or 0 days clears the expiry; any other count runs from now, so 3 days
                // gives now + 259200 seconds.
                link.due_time = TextUtils.isEmpty(dayCount) || Long.parseLong(dayCount) == 0 ? 0
                        : System.currentTimeMillis() / 1000 + Long.parseLong(dayCount) * DAY_SECONDS;
                link.password_protected = passwordProtected.isChecked();
                // With protection off, the password is cleared, so text typed in the field is not
                // kept.
                link.password = link.password_protected ? password.getText().toString() : null;
                link.disable_download = !download.isChecked();
                // Returned under the same SharedLink key it arrived under, with access, expiry,
                // password and download all taken from the form.
                setResult(Activity.RESULT_OK, new Intent().putExtra("SharedLink", link));
                finish();
            }
        });
    }
}
