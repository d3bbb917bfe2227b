package com.cybezo.framework.tab;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.framework.BaseFragment;
import com.cybezo.xmut.R;

/**
 * A page of tabs over a pager: subclasses add their tabs in loadTabs; setupTabs then binds them
 * to the pager.
 */
public abstract class BaseTabLayoutFragment extends BaseFragment implements TabManageInterface {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabLayoutManager tabManager;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tab_pager, null);
        initView(view);
        return view;
    }

    /**
     * Finds the tab strip (id layout_tab) and the pager (id view_pager) in the view and sets up
     * the tabs.
     */
    protected void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.layout_tab);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabManager = new TabLayoutManager(getActivity(), tabLayout, 0);
        setupTabs();
    }

    protected void setupTabs() {
        loadTabs();
        tabManager.bind(getChildFragmentManager(), viewPager);
    }

    protected abstract void loadTabs();

    protected void addTab(String title, String tag, Class<?> clss, Bundle args) {
        tabManager.addTab(title, tag, clss, args);
    }

    protected void setTabVisible(boolean visible) {
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public boolean isTabEnabled() {
        return true;
    }

    @Override
    public TabLayoutManager getTabManager() {
        return tabManager;
    }
}
