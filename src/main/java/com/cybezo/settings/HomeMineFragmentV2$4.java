package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

/**
 * Transfers row click: opens the upload and download list from the host activity.
 */
class HomeMineFragmentV2$4 implements View.OnClickListener {
    final HomeMineFragmentV2 fragment;

    HomeMineFragmentV2$4(HomeMineFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CybezoRedirector.toTransportList(this.fragment.getActivity());
    }
}
