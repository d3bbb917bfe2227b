package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import taskpoll.execute.TaskBuilder;

/**
 * Opens the detail page of the current user.
 */
class HomeMineFragmentV2$2 implements View.OnClickListener {
    final HomeMineFragmentV2 fragment;

    HomeMineFragmentV2$2(HomeMineFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        UserInfo userInfo = SettingProvider.getCurrentUser(fragment.getActivity());
        // With no cached user and an available network, it fetches the account under a loading
        // dialog. The isShown check keeps repeated taps from starting a second fetch.
        if (userInfo == null) {

            if ((SystemHelper.isNetworkAvailable(fragment.getActivity())) && (!LoadingBuilder.isShown(fragment.getSupportFragmentManager()))) {

                LoadingBuilder.builder().setMessage(fragment.getString(R.string.getting_user_info)).build().show(fragment.getSupportFragmentManager());
                TaskBuilder.getInstance().execute(new HomeMineFragmentV2$2$1(this));
            } else {

                // Runs without network, or while the loading dialog is already shown. It reads the
                // cached user again and opens the detail page with it.
                CybezoRedirector.toUserDetail(fragment, SettingProvider.getCurrentUser(fragment.getActivity()), true);
            }
        } else {
            CybezoRedirector.toUserDetail(fragment, userInfo, true);
        }
    }
}
