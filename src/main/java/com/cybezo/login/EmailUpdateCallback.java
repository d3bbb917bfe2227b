package com.cybezo.login;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.user.UserInfo;
import com.cybezo.xmut.R;

/**
 * The change-email page's result: the account, with its new email, is read again.
 */
public class EmailUpdateCallback extends AccountPageCallback {
    /**
     * @param user the account as it was when the page opened
     */
    public EmailUpdateCallback(BaseActivity activity, UserInfo user) {
        super(activity, true);
    }

    @Override
    protected String getSuccessMessage() {
        return getContext().getString(R.string.email_updated);
    }
}
