package com.cybezo.router;

import android.content.Intent;
import android.os.Bundle;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.UpdateResponse;
import com.cybezo.network.NetworkManager;

/**
 * The app's launcher and the target of its notifications: a downloaded update ("apk_update")
 * goes to the installer; otherwise a signed-in user (stored token and cached user) gets the main
 * tabs and anyone else the sign-in page. It shows nothing itself.
 */
public class RouterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateResponse update = (UpdateResponse) getIntent().getSerializableExtra("apk_update");
        if (update != null) {
            ThirdPartyRedirect.installApk(this, UpdateManager.getApkPath(this, update));
        } else if (NetworkManager.isLoggedIn()) {
            CybezoRedirector.gotoMainPage(this);
        } else {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
        finish();
    }
}
