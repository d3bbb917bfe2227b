package com.cybezo.login.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.xmut.R;

/**
 * The sign-in page of a company's own build: its accounts are made by the company, so there is
 * no registration.
 */
public class HybridLoginFragment extends CybezoLoginFragment {

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View root = super.createView(inflater, savedInstanceState);
        root.findViewById(R.id.register_button).setVisibility(View.GONE);
        return root;
    }
}
