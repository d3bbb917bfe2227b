/*
 * Sets or clears the password lock, with the mode fixed at creation by whether a lock already
 * exists. In set mode the two fields must match and be non-empty before LockManager stores the
 * password; in clear mode the typed password must match the stored one. Either success finishes
 * the page, and a failure shows a toast and keeps the page open.
 */
package com.cybezo.security.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

/**
 * Sets the password lock (the new password typed twice), or clears it once the current password
 * is given.
 */
public class PasswordLockActivity extends BaseActionBarActivity {
    @ViewBind(R.id.edit_password)
    EditText editPassword;
    @ViewBind(R.id.edit_password_confirm)
    EditText editConfirm;
    @ViewBind(R.id.btn_password_lock)
    Button button;

    @Override
    public String getPageName() {
        return PasswordLockActivity.class.getSimpleName();
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.password_lock)).setBackVisible(true).build());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_lock);
        ViewBinder.bind(this);
        // Read once and captured by the click handler, so the mode stays the same while the page
        // is open.
        final boolean locked = LockManager.getInstance().hasPasswordLock();
        editConfirm.setVisibility(locked ? View.GONE : View.VISIBLE);
        editPassword.setHint(locked ? R.string.hint_current_password : R.string.hint_new_password);
        button.setText(locked ? R.string.clear_password_lock : R.string.set_password_lock);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editPassword.getText().toString();
                if (locked) {
                    // isPasswordCorrect compares digests, so the typed text must hash to exactly
                    // the stored value.
                    if (!LockManager.getInstance().isPasswordCorrect(password)) {
                        MessageToast.show(PasswordLockActivity.this, R.string.password_lock_wrong);
                        return;
                    }
                    LockManager.getInstance().clearPasswordLock();
                } else {
                    // Rejects an empty password as well, since two empty fields would match. The
                    // text is not trimmed, so spaces count as characters.
                    if (password.isEmpty() || !password.equals(editConfirm.getText().toString())) {
                        MessageToast.show(PasswordLockActivity.this, R.string.password_lock_mismatch);
                        return;
                    }
                    LockManager.getInstance().setPasswordLock(password);
                }
                finish();
            }
        });
    }
}
