package com.cybezo.framework.fragmentstack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.framework.BaseFragment;
import com.cybezo.widget.fragslide.FragSlideContainerView;
import com.cybezo.widget.fragslide.OnFragSlideListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stack of pages shown one at a time in a swipe-back container view: startFragment pushes a page
 * and hides the one below, popBack (or swiping a page with isSwipeBackEnabled away) removes the top
 * page and shows the one below again.
 */
public class FragmentStackManager implements FragmentStackContext {
    /**
     * Told when the top page changes (finish is true when a page was popped) and when the pages
     * were taken back after a restart (onPageRefresh).
     */
    public interface OnPageChangeListener {
        void onPageChanged(boolean finish);

        void onPageRefresh();
    }

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final Map<String, Class<? extends Fragment>> actions = new HashMap<>();
    private final List<BaseFragment> stack = new ArrayList<>();
    private FragSlideContainerView container;
    private String tag = "";
    private OnPageChangeListener pageChangeListener;
    /**
     * A page is sliding in or out; the container drops pages pushed meanwhile.
     */
    private boolean sliding;

    public FragmentStackManager(FragmentActivity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * The view the pages are shown in; the tag names this stack's pages in the fragment manager.
     */
    public View createContainerView(String tag) {
        this.tag = tag;
        container = new FragSlideContainerView(activity) {
            // Only a top page that allows it can be swiped back.
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return isSwipeBackEnabled() && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return isSwipeBackEnabled() && super.onTouchEvent(ev);
            }
        };
        // The id follows from the tag, so pages recreated after a restart find their container.
        container.setId((tag.hashCode() & 0xFFFFFF) | 0x1F000000);
        container.setFragmentManager(fragmentManager, tag);
        container.setAllowStateLoss(true);
        container.setOnFragSlideListener(new SlideListener());
        return container;
    }

    public void registerAction(String action, Class<? extends Fragment> fragmentClass) {
        actions.put(action, fragmentClass);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startFragment(FragmentIntent intent) {
        Class<? extends Fragment> fragmentClass = intent.fragmentClass != null ? intent.fragmentClass : actions.get(intent.action);
        if (fragmentClass == null) {
            throw new IllegalArgumentException("No page for " + intent.action);
        }
        if (sliding && intent.mode == FragmentIntent.MODE_PUSH && !stack.isEmpty()) {
            return;
        }
        BaseFragment fragment = (BaseFragment) Fragment.instantiate(activity, fragmentClass.getName(), intent.bundle);
        fragment.setStackManager(this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (intent.mode != FragmentIntent.MODE_PUSH) {
            // The container takes each page off its own stack and out of the fragment manager.
            while (container.getSize() > 0) {
                container.popFragment();
            }
            stack.clear();
        } else if (!stack.isEmpty()) {
            transaction.hide(stack.get(stack.size() - 1));
        }
        transaction.commitNowAllowingStateLoss();
        container.showFragment(fragment, intent.animation);
        stack.add(fragment);
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(false);
        }
    }

    /**
     * The page on top, or null when the stack is empty.
     */
    public BaseFragment getCurrentFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public int getSize() {
        return stack.size();
    }

    /**
     * Removes the top page when another lies below it; returns whether one was removed.
     */
    public boolean popBack() {
        // The container removes the top page; SlideListener.onSlideFinished takes it off the stack.
        return stack.size() >= 2 && container.closeSlide(false);
    }

    private boolean isSwipeBackEnabled() {
        BaseFragment top = getCurrentFragment();
        return top != null && top.isSwipeBackEnabled();
    }

    private class SlideListener implements OnFragSlideListener {
        @Override
        public void onSlideStart() {
            sliding = true;
        }

        @Override
        public void onFragmentChanged(Fragment currentFragment, Fragment fol, int index) {
            if (pageChangeListener instanceof OnPageChangeActionBarProcesser) {
                ((OnPageChangeActionBarProcesser) pageChangeListener).onPageSwipe(currentFragment, fol, index);
            }
        }

        @Override
        public void onSlideEnabledChanged(boolean slideEnabled) {
        }

        @Override
        public void onSlideFinished() {
            sliding = false;
            if (stack.size() <= container.getSize()) {
                return;
            }
            // The container popped the top page.
            stack.remove(stack.size() - 1);
            fragmentManager.beginTransaction().show(stack.get(stack.size() - 1)).commitNowAllowingStateLoss();
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(true);
            }
        }

        @Override
        public void onSlideCancelled() {
            sliding = false;
        }
    }

    /**
     * The top page gets Back first; otherwise it pops the stack. Returns whether Back was consumed.
     */
    public boolean handleBackPressed() {
        BaseFragment top = getCurrentFragment();
        return (top != null && top.onBackPressed()) || popBack();
    }

    public void saveState(Bundle outState) {
        container.saveState(outState);
    }

    /**
     * Takes back the pages the fragment manager recreated in this stack's container.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        stack.clear();
        container.restoreState(savedInstanceState);
        for (int i = 0; i < container.getSize(); i++) {
            Fragment fragment = container.getFragment(i);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setStackManager(this);
                stack.add((BaseFragment) fragment);
            }
        }
        if (pageChangeListener != null && !stack.isEmpty()) {
            pageChangeListener.onPageRefresh();
        }
    }
}
