package com.cybezo.widget.fragslide;

import android.support.v4.app.Fragment;

/**
 * Told about slides of FragSlideContainerView's top fragment.
 */
public interface OnFragSlideListener {
    void onSlideStart();

    /**
     * While the top fragment moves: currentFragment is the one beneath, fol the moving top, index
     * how far it has moved, in percent of the width.
     */
    void onFragmentChanged(Fragment currentFragment, Fragment fol, int index);

    /**
     * Whether a slide can now start (more than one fragment is stacked).
     */
    void onSlideEnabledChanged(boolean slideEnabled);

    void onSlideFinished();

    void onSlideCancelled();
}
