package com.cybezo.framework.fragmentstack;

import android.support.v4.app.Fragment;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;

/**
 * Lets the page on top of a screen's fragment stack set up the screen's action bar whenever the
 * top page changes.
 */
public class OnPageChangeActionBarProcesser implements FragmentStackManager.OnPageChangeListener {
    private final BaseActivity activity;
    private final FragmentStackManageInterface stackHost;

    public OnPageChangeActionBarProcesser(BaseActivity activity, FragmentStackManageInterface stackHost) {
        this.activity = activity;
        this.stackHost = stackHost;
    }

    @Override
    public void onPageChanged(boolean finish) {
        BaseFragment page = stackHost.getFragmentStackManager().getCurrentFragment();
        ActionLayoutManager manager = activity.getActionLayoutManager();
        if (page != null && manager != null && page.isActionBarEnabled()) {
            page.setupActionLayout(manager);
        }
    }

    @Override
    public void onPageRefresh() {
        onPageChanged(false);
    }

    /**
     * While the top page is swiped away: index is how far, in percent.
     */
    public void onPageSwipe(Fragment previousFragment, Fragment currentFragment, int index) {
    }
}
