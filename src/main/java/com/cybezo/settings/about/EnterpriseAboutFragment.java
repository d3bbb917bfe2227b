/*
 * Shows the About page for customized builds. It displays "V " plus the package version name and a
 * logo loaded from the asset aboutlogo.png, then starts a silent update check 300 ms after the
 * activity is created. The listener ignores result code 1 and, for any other code, opens the
 * update dialog on the UI thread; this page has no status label and no toast.
 */
package com.cybezo.settings.about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.AssetUtils;
import com.cybezo.baseutils.update.CybezoUpdateListener;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.framework.BaseFragment;
import com.cybezo.imagecache.DisplayImageOptions;
import com.cybezo.imagecache.ImageCacheManager;
import com.cybezo.model.UpdateResponse;
import com.cybezo.xmut.R;

public class EnterpriseAboutFragment extends BaseFragment {
    private ImageView logoView;
    private String versionName;
    /**
     * Only a result other than 1 reaches the UI thread, since being up to date needs no visible
     * response here.
     */
    CybezoUpdateListener updateListener = new CybezoUpdateListener() {
        @Override
        public void onUpdateChecked(int result, final UpdateResponse updateInfo) {
            if (result != 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        CybezoRedirector.showUpdateDialog(getActivity(), updateInfo);
                    }
                });
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_enterprise, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        String pkname = getActivity().getPackageName();
        try {
            // If the package lookup fails, versionName stays null and the label reads "V null".
            versionName = getActivity().getPackageManager().getPackageInfo(pkname, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView textView = (TextView) view.findViewById(R.id.version);
        textView.setText("V " + versionName);
        logoView = (ImageView) view.findViewById(R.id.loginlogo);

        // The logo comes from the app's assets through the image cache and is scaled to fit the
        // view.
        ImageCacheManager.getInstance().displayImage(getContext(),logoView,AssetUtils.getAssetUri(getContext(),"aboutlogo.png"), DisplayImageOptions.newBuilder().scaleType(ImageView.ScaleType.FIT_CENTER).build());
        return view;
    }

    @Override
    protected String getPageName() {
        return this.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // logoView is assigned in createView, so this depends on createView having run before
        // onActivityCreated; the 300 ms delay comes from the view's own post queue.
        logoView.postDelayed(new Runnable() {
            public void run() {
                // The check is skipped if the hosting activity is gone or finishing by the time
                // the delay ends.
                if(getBaseActivity() != null && !getBaseActivity().isFinishing()) {
                    UpdateManager.getInstance((Context) getBaseActivity()).startUpdateCheck(updateListener);
                }
            }
        }, 300L);
    }
}
