package com.cybezo.login.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseFragment;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.network.NetworkManager;
import com.cybezo.xmut.R;

/**
 * The sign-in page: sign in or create an account on the server's web pages. When the web page
 * closes with the user signed in, the main tabs open in place of this page.
 */
public class CybezoLoginFragment extends BaseFragment {

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, null);
        root.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(10001);
            }
        });
        root.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(10002);
            }
        });
        return root;
    }

    protected void openWebPage(int requestCode) {
        startActivity(new Intent(getActivity(), WebPageLoadActivity.class).putExtra("request_code", requestCode));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetworkManager.isLoggedIn()) {
            CybezoRedirector.gotoMainPage(getActivity());
            getActivity().finish();
        }
    }
}
