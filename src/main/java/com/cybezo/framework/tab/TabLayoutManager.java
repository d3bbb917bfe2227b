package com.cybezo.framework.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tabs in a TabLayout, each showing its fragment: either in a container view (setupTabs, or
 * addTab with setFragmentManager), the shown tab's fragment added or shown and the others hidden,
 * or as the pages of a ViewPager (bind). Pages that implement TabPageInterface are told when their
 * tab is shown or left; the page last shown is the current one.
 */
public class TabLayoutManager {
    private static WeakReference<TabPageInterface> currentPage = new WeakReference<>(null);

    private final Activity activity;
    private final TabLayout tabLayout;
    private int containerId;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private final List<TabInfo> tabs = new ArrayList<>();
    private final Map<String, Fragment> fragments = new HashMap<>();
    private TabInfo currentTab;
    private TabHost.OnTabChangeListener onTabChangeListener;

    public TabLayoutManager(Activity activity, TabLayout tabLayout, int containerId) {
        this.activity = activity;
        this.tabLayout = tabLayout;
        this.containerId = containerId;
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tabs.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public static boolean isCurrentPage(TabPageInterface page) {
        return page != null && currentPage.get() == page;
    }

    /**
     * Called by a page when its tab is shown or left.
     */
    public static void notifyPageVisible(TabPageInterface page, boolean visible) {
        if (visible) {
            currentPage = new WeakReference<>(page);
        } else if (isCurrentPage(page)) {
            currentPage = new WeakReference<>(null);
        }
    }

    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void setOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        tabLayout.addOnTabSelectedListener(listener);
    }

    /**
     * Adds a tab without selecting it; setCurrentTab picks the shown one.
     */
    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        tabs.add(new TabInfo(title, tag, clss, args));
        tabLayout.addTab(tabLayout.newTab().setText(title).setTag(tag), false);
    }

    /**
     * Shows the tabs' fragments in the container and opens the first tab.
     */
    public void setupTabs(FragmentManager fragmentManager, int containerId, TabInfo... infos) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        for (TabInfo info : infos) {
            addTab(info.title, info.tag, info.clss, info.args);
        }
        setCurrentTab(infos[0].tag);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        // Not at once: a page may set up its tabs while its own fragment is being added.
        if (currentTab != null) {
            showFragment(null, currentTab, false);
        }
    }

    public void setCurrentTab(String tag) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tag.equals(tag)) {
                tabLayout.getTabAt(i).select();
            }
        }
    }

    public TabInfo getCurrentTab() {
        return currentTab;
    }

    /**
     * The fragment of a tab, or null before the tab was first shown.
     */
    public Fragment getFragment(String tag) {
        return fragments.get(tag);
    }

    /**
     * Shows the added tabs as the pages of the pager.
     */
    public void bind(FragmentManager fragmentManager, ViewPager pager) {
        viewPager = pager;
        pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                TabInfo info = tabs.get(position);
                return Fragment.instantiate(activity, info.clss.getName(), info.args);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.put(tabs.get(position).tag, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).title;
            }
        });
        tabLayout.setupWithViewPager(pager);
    }

    private void showTab(TabInfo tab) {
        TabInfo last = currentTab;
        if (tab == last) {
            return;
        }
        currentTab = tab;
        if (viewPager == null && fragmentManager != null) {
            showFragment(last, tab, true);
        }
        setPageVisible(last, false);
        setPageVisible(tab, true);
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tab.tag);
        }
    }

    private void showFragment(TabInfo last, TabInfo tab, boolean now) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (last != null && fragments.get(last.tag) != null) {
            transaction.hide(fragments.get(last.tag));
        }
        Fragment fragment = fragments.get(tab.tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, tab.clss.getName(), tab.args);
            fragments.put(tab.tag, fragment);
            transaction.add(containerId, fragment, tab.tag);
        } else {
            transaction.show(fragment);
        }
        if (now) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    private void setPageVisible(TabInfo tab, boolean visible) {
        Fragment fragment = tab == null ? null : fragments.get(tab.tag);
        if (fragment instanceof TabPageInterface) {
            ((TabPageInterface) fragment).setPageVisible(visible);
        }
    }
}
