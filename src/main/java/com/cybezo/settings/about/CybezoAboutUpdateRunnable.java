/*
 * Applies one update-check result to a CybezoAboutFragment on the UI thread. Result code 1 counts
 * as already up to date, and any other code counts as an update found. On a manual check, being up
 * to date shows a toast, and a found update always opens the update dialog. The automatic check
 * only changes the label, and it opens the dialog only if the user has not ignored the new
 * version.
 */
package com.cybezo.settings.about;

import android.support.v4.app.FragmentActivity;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

class CybezoAboutUpdateRunnable implements Runnable {
    final CybezoAboutFragment fragment;
    final int resultCode;
    final UpdateResponse response;

    CybezoAboutUpdateRunnable(CybezoAboutFragment fragment, int resultCode, UpdateResponse response) {
        this.fragment = fragment;
        this.resultCode = resultCode;
        this.response = response;
    }

    public void run() {
        if(!fragment.autoCheck) {
            if(this.resultCode == 1) {
                MessageToast.show(fragment.getActivity(), fragment.getString(R.string.update_has_been_latest_version));
            } else {
                fragment.currentVersionView.setText(R.string.update_has_found);
                CybezoRedirector.showUpdateDialog(fragment.getActivity(), this.response);
            }
        } else if(this.resultCode == 1) {
            fragment.currentVersionView.setText(R.string.update_has_been_latest_version);
        } else {
            fragment.currentVersionView.setText(R.string.update_has_found);
            FragmentActivity act = fragment.getActivity();
            // The response is read only in this non-1 branch, so it must be present whenever an
            // update is reported.
            if(!SettingProvider.isVersionIgnored(this.response.new_version)) {
                CybezoRedirector.showUpdateDialog(act, this.response);
            }
        }

        fragment.autoCheck = false;
    }
}
