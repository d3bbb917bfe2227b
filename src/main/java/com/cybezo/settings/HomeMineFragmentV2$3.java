package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

/**
 * Contacts row click. It redirects through this fragment.
 */
class HomeMineFragmentV2$3 implements View.OnClickListener {
    final HomeMineFragmentV2 fragment;

    HomeMineFragmentV2$3(HomeMineFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CybezoRedirector.toContacts(this.fragment);
    }
}
