/*
 * Pairs each TabHost tab with a fragment class and shows that fragment in containerId. setup must
 * come before addTab, because addTab reads the fragment manager and the content factory uses the
 * context. Each tab's own content is an empty placeholder view; the real content is the fragment,
 * made on first show and reused afterwards. The host is its own TabHost listener and calls the
 * caller's listener after switching fragments. lastTab is the tab whose fragment is showing, and
 * each switch leaves it and shows the new one in a single transaction committed at once.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabHost whose tabs are fragments shown in a container. Leaving a tab hides its fragment, or
 * detaches it (dropping its views) when needDetach is set.
 */
public class CustomFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * fragment stays null until the tab is first shown or a restored fragment with its tag is
     * found.
     */
    private static final class TabInfo {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    private final List<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * Read on every switch, so a change affects only later leaves.
     */
    private boolean needDetach = true;
    private TabInfo lastTab;
    private OnTabChangeListener onTabChangeListener;

    public CustomFragmentTabHost(Context context) {
        super(context, null);
        // Calls the TabHost version directly, because the override below only stores the caller's
        // listener.
        super.setOnTabChangedListener(this);
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnTabChangedListener(this);
    }

    public void setNeedDetach(boolean needDetach) {
        this.needDetach = needDetach;
    }

    public void setup(Context context, FragmentManager fragmentManager, int containerId) {
        // TabHost.setup needs the standard tabs and tabcontent children in this view.
        setup();
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // A zero-size placeholder; the fragment in containerId is what the user sees.
                View view = new View(context);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), fragmentClass, args);
        // A fragment restored by the fragment manager is taken over, hidden until its tab shows.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        // Leaves it in its own transaction, committed at once, so only the current tab's fragment
        // stays visible.
        if (info.fragment != null && !info.fragment.isHidden() && !info.fragment.isDetached()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            leave(transaction, info.fragment);
            transaction.commitNowAllowingStateLoss();
        }
        // The info joins tabs before the TabHost adds the tab, so a tab-change callback during the
        // add can already find it by tag.
        tabs.add(info);
        addTab(tabSpec);
        // The first tab becomes the current one as it is added.
        if (getCurrentTab() == tabs.size() - 1 && lastTab == null) {
            showTab(info);
        }
    }

    /**
     * A linear search by tag; it returns -1 for an unknown tag.
     */
    public int getTabIndexByTag(String tag) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tag.equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The fragment of a tab, or null before the tab was first shown.
     */
    public Fragment getFragmentByTag(String tag) {
        int index = getTabIndexByTag(tag);
        return index < 0 ? null : tabs.get(index).fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        // An unknown tab id switches no fragment, but the caller's listener is still told.
        int index = getTabIndexByTag(tabId);
        if (index >= 0) {
            showTab(tabs.get(index));
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private void showTab(TabInfo tab) {
        // Before setup there is no fragment manager, so nothing switches and lastTab stays null.
        if (fragmentManager != null) {
            if (tab != lastTab) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (lastTab != null && lastTab.fragment != null) {
                    leave(transaction, lastTab.fragment);
                }
                // A new fragment is added under the tab's tag so addTab can find it after a
                // re-creation. A detached one is attached, which rebuilds its views, and a hidden
                // one is shown.
                if (tab.fragment == null) {
                    tab.fragment = Fragment.instantiate(context, tab.fragmentClass.getName(), tab.args);
                    transaction.add(containerId, tab.fragment, tab.tag);
                } else if (tab.fragment.isDetached()) {
                    transaction.attach(tab.fragment);
                } else {
                    transaction.show(tab.fragment);
                }
                // Runs the transaction before returning, even after the state was saved, so
                // lastTab matches what the manager holds.
                transaction.commitNowAllowingStateLoss();
                lastTab = tab;
            }
        }
    }

    /**
     * Detach drops the fragment's views but keeps it in the manager; hide keeps the views and only
     * hides them.
     */
    private void leave(FragmentTransaction transaction, Fragment fragment) {
        if (needDetach) {
            transaction.detach(fragment);
        } else {
            transaction.hide(fragment);
        }
    }
}
