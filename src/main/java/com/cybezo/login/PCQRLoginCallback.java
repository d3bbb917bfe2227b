package com.cybezo.login;

import com.cybezo.framework.BaseActivity;
import com.cybezo.xmut.R;

/**
 * The PC sign-in page's result: the computer whose QR code was scanned is now signed in.
 */
public class PCQRLoginCallback extends AccountPageCallback {
    public PCQRLoginCallback(BaseActivity activity) {
        super(activity, false);
    }

    @Override
    protected String getSuccessMessage() {
        return getContext().getString(R.string.pc_login_success);
    }
}
