package com.cybezo.settings.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.update.CybezoUpdateListener;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.UpdateResponse;
import com.cybezo.security.lock.LockManager;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

public class CybezoAboutFragment extends BaseFragment {

    TextView currentVersionView;
    private String versionName;
    /**
     * True until the first update result arrives, so that first result is handled as the automatic
     * check. CybezoAboutUpdateRunnable clears it, and every later result counts as a manual check.
     */
    boolean autoCheck = true;
    /**
     * The result is moved onto the UI thread because the runnable changes a TextView and may show
     * a toast or dialog.
     */
    CybezoUpdateListener updateListener = new CybezoUpdateListener() {
        @Override
        public void onUpdateChecked(int result, UpdateResponse updateInfo) {
            runOnUiThread(new CybezoAboutUpdateRunnable(CybezoAboutFragment.this, result, updateInfo));
        }
    };

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.about_yifangyun, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        String pkname = getActivity().getPackageName();
        try {
            // If the lookup fails, versionName stays null, and the label later reads "V null"
            // because StringBuilder appends null as text.
            versionName = getActivity().getPackageManager().getPackageInfo(pkname, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView textView = (TextView) view.findViewById(R.id.version);
        StringBuilder sb = new StringBuilder("V ");
        sb.append(versionName);
        // Any failure in the debug check is swallowed so the label still shows the version; for
        // example, version 2.1.0 on a debug build reads "V 2.1.0(debug)".
        try {
            if (SystemHelper.isDebugBuild(getContext())) {
                sb.append("(debug)");
            }
        } catch (Exception e) {
        }
        textView.setText(sb.toString());
        currentVersionView = (TextView) view.findViewById(R.id.current_version);
        view.findViewById(R.id.lin_check_update).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateManager.getInstance(getActivity()).startUpdateCheck(updateListener);
            }
        });
        view.findViewById(R.id.lin_support_phone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The number is read from a TextView inside the tapped row, so contact_phone must
                // be a child of lin_support_phone; hyphens are stripped, turning "12-34" into
                // "1234".
                String phone = ((TextView) v.findViewById(R.id.contact_phone)).getText().toString().replace("-", "");
                // The lock manager is told to ignore this activity class before the app hands off
                // to the phone dialer.
                LockManager.getInstance().ignoreLockFor(getActivity().getClass());
                ThirdPartyRedirect.callPhone(CybezoAboutFragment.this, phone);
            }
        });
        view.findViewById(R.id.lin_support_qq).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://qq-support.example/chat?isKfuin=1";
                Uri uri = Uri.parse(url); //指定网址
                // The chat page opens through an ACTION_VIEW intent, so whichever app handles the
                // link takes over.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it); //执行动作
            }
        });
        ((TextView) view.findViewById(R.id.qq_id)).setText("800000000");
        ((TextView) view.findViewById(R.id.copyright)).setText(getString(R.string.company_name) + getString(R.string.copyright_spacing) + getString(R.string.all_right_reserved));
        return view;
    }

    @Override
    protected String getPageName() {
        return CybezoAboutFragment.class.toString();
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle arguments) {
        super.onVisibilityChanged(visible, arguments);
        // A check is scheduled each time the page becomes visible; only the first result to arrive
        // is handled as the automatic check.
        if (visible) {
            postDelayed(new Runnable() {
                public void run() {
                    UpdateManager.getInstance(getActivity()).startUpdateCheck(updateListener);
                }
            }, 300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still held by the fragment manager when the fragment is
        // destroyed.
        LoadingBuilder.dismiss(getSupportFragmentManager());
    }
}
