package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

/**
 * About row click. It redirects from the host activity, not the fragment.
 */
class HomeMineFragmentV2$6 implements View.OnClickListener {
    final HomeMineFragmentV2 fragment;

    HomeMineFragmentV2$6(HomeMineFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CybezoRedirector.toAbout(this.fragment.getActivity());
    }
}
