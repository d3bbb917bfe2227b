package com.cybezo.login;

import com.cybezo.framework.BaseActivity;
import com.cybezo.xmut.R;

/**
 * The change-phone page's result: the account, with its new phone, is read again.
 */
public class PhoneUpdateCallback extends AccountPageCallback {
    public PhoneUpdateCallback(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected String getSuccessMessage() {
        return getContext().getString(R.string.phone_updated);
    }
}
