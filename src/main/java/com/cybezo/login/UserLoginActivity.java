/*
 * Hosts the login screen. On each creation it clears the "group_offline" and "group_user" storage
 * groups and cancels all notifications. Only on a fresh start does it place a login fragment,
 * chosen by whether the build is customized, into the container under the tag "login_fragment".
 * Enterprise-expired network errors become a dialog, other errors go to the base class, and back
 * presses are offered to the tagged fragment first.
 */
package com.cybezo.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.CustomizedInfo;
import com.cybezo.getui.NotificationSender;
import com.cybezo.login.product.CybezoLoginFragment;
import com.cybezo.login.product.HybridLoginFragment;
import com.cybezo.network.NetworkException;
import com.cybezo.storage.StorageProvider;
import com.cybezo.xmut.R;

/**
 * Description：</br>
 * 用户登陆相关
 * </br>
 */
public class UserLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        //清除群组数据
        StorageProvider.clearGroup("group_offline");
        StorageProvider.clearGroup("group_user");
        //清理通知
        NotificationSender.cancelAllNotifications(this);
        // Only on a first start: after recreation the fragment manager restores the fragment
        // already tagged "login_fragment", and adding it again would stack a second login
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, createLoginFragment(), "login_fragment").commit();
        }
    }

    @Override
    public boolean handleException(NetworkException exception) {
        boolean isHandled;
        // Only the enterprise-expired type is handled here and always reported as handled; every
        // other type keeps the base class's answer.
        if (exception.getExceptionType() == NetworkException.NetExcep.enterprise_expired) {
            showEnterpriseExpiredDialog(exception);
            isHandled = true;
        } else {
            isHandled = super.handleException(exception);
        }
        return isHandled;
    }

    /**
     * The server's message is shown as the dialog text, and the dialog is not cancelable, so it
     * closes only through its OK button.
     */
    protected void showEnterpriseExpiredDialog(NetworkException exception) {
        DialogBuilder.builder().setTitle(getString(R.string.tips))
                .setPositiveText(getString(R.string.ok))
                .setContent(new DialogContent.TextTips(getContext()).setText(exception.getMessage()))
                .setCancelable(false).build().show(getBaseActivity().getSupportFragmentManager(), "EnterpirseExpired");
    }

    @Override
    public String getPageName() {
        return UserLoginActivity.class.toString();
    }

    /**
     * Customized builds get HybridLoginFragment; all others get the standard login fragment.
     */
    protected BaseFragment createLoginFragment() {
        if (CustomizedInfo.isCustomized()) {
            return new HybridLoginFragment();
        }
        return new CybezoLoginFragment();
    }

    @Override
    public void onBackPressed() {
        // The tag must match the one used in onCreate. Default back handling runs when the
        // fragment is missing, is not a BaseFragment, or returns false from its own onBackPressed.
        Fragment baseFragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
        if (baseFragment == null || !(baseFragment instanceof BaseFragment) || !((BaseFragment) baseFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
