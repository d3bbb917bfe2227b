package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

/**
 * Settings row click. It redirects from the host activity, not the fragment.
 */
class HomeMineFragmentV2$5 implements View.OnClickListener {
    final HomeMineFragmentV2 fragment;

    HomeMineFragmentV2$5(HomeMineFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CybezoRedirector.toSetting(this.fragment.getActivity());
    }
}
