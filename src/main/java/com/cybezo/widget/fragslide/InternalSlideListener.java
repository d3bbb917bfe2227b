/*
 * Relays drag-helper callbacks for one FragSlideContainerView. Start, change, enabled, finish and
 * cancel events go to the container's public slideListener when one is set. Detach preparation and
 * pop events call the container's own hideAndDetach and popFragment.
 */
package com.cybezo.widget.fragslide;

import android.support.v4.app.Fragment;

class InternalSlideListener implements OnFragSlideInternalListener {

    final FragSlideContainerView container;


    InternalSlideListener(FragSlideContainerView container) {
        this.container = container;
    }

    @Override
    public void onSlideStart() {
        if (container.slideListener != null) container.slideListener.onSlideStart();
    }

    @Override
    public void onFragmentChanged(Fragment currentFragment, Fragment fol, int index) {
        if (container.slideListener != null)
            container.slideListener.onFragmentChanged(currentFragment, fol, index);

    }

    @Override
    public void onSlideEnabledChanged(boolean slideEnabled) {
        if (container.slideListener != null)
            container.slideListener.onSlideEnabledChanged(slideEnabled);
    }

    @Override
    public void onSlideFinished() {
        // Called for its side effect of making the fragment below the top visible again; the
        // return value is not used.
        Fragment currentFragment = container.getCurrentFragment();
        if (container.slideListener != null) container.slideListener.onSlideFinished();
    }

    @Override
    public void onPrepareDetach(boolean closeOrOpen) {
        // Both values of closeOrOpen lead to the same hideAndDetach call.
        if (closeOrOpen) container.hideAndDetach();
        else container.hideAndDetach();
    }

    @Override
    public void onSlideCancelled() {
        if (container.slideListener != null) container.slideListener.onSlideCancelled();
    }

    @Override
    public void onPopped() {
        container.popFragment();
    }


}
