/*
 * Builds a vertical layout with an optional action bar strip above the container of its own
 * FragmentStackManager, and lets the page on top of that stack set up the bar whenever the top
 * page changes or pages come back after a restart. createView makes the manager, sets its
 * listener, adds its container and only then restores saved pages. Saving state and Back go to the
 * manager, and are skipped or return false until createView has run.
 */
package com.cybezo.framework.fragmentstack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.framework.BaseFragment;

/**
 * A page hosting its own fragment stack, with an action bar above it that the top page sets up.
 */
public class BaseStackFragment extends BaseFragment implements FragmentStackManageInterface {
    private FragmentStackManager stackManager;
    private ActionLayoutManager actionLayoutManager;

    @Override
    public FragmentStackManager getFragmentStackManager() {
        return stackManager;
    }

    /**
     * Called only when isActionBarEnabled is true; subclasses can override it to supply their own
     * manager for the bar container.
     */
    protected ActionLayoutManager createActionLayoutManager(ViewGroup container) {
        return new ActionLayoutManager(getActivity(), container);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (isActionBarEnabled()) {
            FrameLayout actionBarContainer = new FrameLayout(getContext());
            root.addView(actionBarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // When the bar is disabled this field stays null, and the page-change listener then
            // skips action bar setup.
            actionLayoutManager = createActionLayoutManager(actionBarContainer);
        }
        // The manager exists only from createView on, which is why the save and Back handlers
        // check it for null.
        stackManager = new FragmentStackManager(getActivity(), getChildFragmentManager());
        stackManager.setOnPageChangeListener(new FragmentStackManager.OnPageChangeListener() {
            @Override
            public void onPageChanged(boolean finish) {
                BaseFragment page = stackManager.getCurrentFragment();
                if (actionLayoutManager != null && page != null) {
                    page.setupActionLayout(actionLayoutManager);
                }
            }

            @Override
            public void onPageRefresh() {
                onPageChanged(false);
            }
        });
        // A height of 0 with weight 1 makes the stack fill whatever height the bar leaves.
        root.addView(stackManager.createContainerView(getPageName()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Must come after the listener is set and the container is created: restoreState uses the
        // container and fires onPageRefresh.
        stackManager.restoreState(savedInstanceState);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stackManager != null) {
            stackManager.saveState(outState);
        }
    }

    @Override
    public boolean onBackPressed() {
        return stackManager != null && stackManager.handleBackPressed();
    }
}
