package com.cybezo.framework.fragmentstack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.framework.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stack of pages shown one at a time in a container view: startFragment pushes a page and
 * hides the one below, popBack removes the top page and shows the one below again.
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

    private static final String STATE_COUNT = "fragment_stack_count_";

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final Map<String, Class<? extends Fragment>> actions = new HashMap<>();
    private final List<BaseFragment> stack = new ArrayList<>();
    private FrameLayout container;
    private String tag = "";
    private OnPageChangeListener pageChangeListener;

    public FragmentStackManager(FragmentActivity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * The view the pages are shown in; the tag names this stack's pages in the fragment manager.
     */
    public View createContainerView(String tag) {
        this.tag = tag;
        container = new FrameLayout(activity);
        // The id follows from the tag, so pages recreated after a restart find their container.
        container.setId((tag.hashCode() & 0xFFFFFF) | 0x1F000000);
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
        BaseFragment fragment = (BaseFragment) Fragment.instantiate(activity, fragmentClass.getName(), intent.bundle);
        fragment.setStackManager(this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (intent.animation && !stack.isEmpty()) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
        if (intent.mode != FragmentIntent.MODE_PUSH) {
            for (BaseFragment page : stack) {
                transaction.remove(page);
            }
            stack.clear();
        } else if (!stack.isEmpty()) {
            transaction.hide(stack.get(stack.size() - 1));
        }
        transaction.add(container.getId(), fragment, tag + "_" + stack.size());
        transaction.commitNowAllowingStateLoss();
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
        if (stack.size() < 2) {
            return false;
        }
        BaseFragment top = stack.remove(stack.size() - 1);
        fragmentManager.beginTransaction().remove(top).show(stack.get(stack.size() - 1)).commitNowAllowingStateLoss();
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(true);
        }
        return true;
    }

    /**
     * The top page gets Back first; otherwise it pops the stack. Returns whether Back was consumed.
     */
    public boolean handleBackPressed() {
        BaseFragment top = getCurrentFragment();
        return (top != null && top.onBackPressed()) || popBack();
    }

    public void saveState(Bundle outState) {
        outState.putInt(STATE_COUNT + tag, stack.size());
    }

    /**
     * Takes back the pages the fragment manager recreated under this stack's tag.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        stack.clear();
        int count = savedInstanceState.getInt(STATE_COUNT + tag);
        for (int i = 0; i < count; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag + "_" + i);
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
