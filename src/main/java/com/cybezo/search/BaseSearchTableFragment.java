/*
 * Builds a tabbed search screen: a search bar sits above the tabs, and every edit or submitted
 * query is passed to the page fragment of the tab currently shown, if that page implements
 * ISearchPageInterface. Subclasses register tabs through addTab, and the tab marked as current is
 * selected in setupTabs once the base class has built the tabs. The soft keyboard is requested
 * shortly after the screen becomes visible. It is hidden again on a tab switch and on stop.
 */
package com.cybezo.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.framework.tab.BaseTabLayoutFragment;
import com.cybezo.framework.tab.TabInfo;
import com.cybezo.xmut.R;

/**
 * 带tab的搜索页面
 */

public abstract class BaseSearchTableFragment extends BaseTabLayoutFragment {

    /**
     * The tab strip view found in createView; setTabVisible shows or hides it and skips it while
     * it is still null.
     */
    private View tabLayout;
    SearchLayoutHolder searchLayoutHolder;
    /**
     * Tag of the tab to select after setup; null keeps the base class default, and if several tabs
     * are added as current the last one wins.
     */
    private String currentTag;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actionbar_search_tablayout_view, null);
        tabLayout = view.findViewById(R.id.layout_tab);
        // initView registers the tab listener before searchLayoutHolder exists, which is fine
        // because the listener reads it only when a tab is selected.
        initView(view);
        initSearchLayout(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTabLayout().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching to another tab closes the soft keyboard.
                searchLayoutHolder.hideKeyboard();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, Bundle savedInstanceState) {
        super.onVisibilityChanged(isVisibleToUser, savedInstanceState);
        if (isVisibleToUser) {
            // 延时弹出键盘
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchLayoutHolder.showKeyboard();
                }
            }, 200L);
        }
    }

    protected void initSearchLayout(View view) {
        searchLayoutHolder = new SearchLayoutHolder(getContext(), view);
        // Typing and the keyboard search action share one path, so the current tab re-searches on
        // each edit as well as on submit.
        searchLayoutHolder.setTextChangeListener(new OnSearchTextChangeListener() {
            @Override
            public void onEditChange(String text) {
                searchCurrentTab(text);
            }

            @Override
            public void onSearch(String text) {
                searchCurrentTab(text);
            }
        });
        searchLayoutHolder.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        // The hint text is whatever the subclass returns from getSearchAction.
        searchLayoutHolder.setHint(getSearchAction());
    }

    @Override
    protected void setTabVisible(boolean visible){
        super.setTabVisible(visible);
        if(tabLayout != null){
            tabLayout.setVisibility(visible? View.VISIBLE: View.GONE);
        }
    }

    protected abstract String getSearchAction();

    /**
     * The text goes to the results page of the tab shown.
     */
    private void searchCurrentTab(String text) {
        // With no current tab, or a page that is not an ISearchPageInterface, the text is dropped
        // without any feedback.
        TabInfo tab = getTabManager().getCurrentTab();
        Fragment page = tab == null ? null : getTabManager().getFragment(tab.tag);
        if (page instanceof ISearchPageInterface) {
            ((ISearchPageInterface) page).search(text);
        }
    }

    /**
     * Adds a tab; the one added as current is shown first.
     */
    protected void addTab(String title, String tag, Class<?> clss, Bundle args, boolean current) {
        addTab(title, tag, clss, args);
        if (current) {
            currentTag = tag;
        }
    }

    @Override
    protected void setupTabs() {
        super.setupTabs();
        // Runs after super.setupTabs, so the tab for currentTag already exists when it is
        // selected.
        if (currentTag != null) {
            getTabManager().setCurrentTab(currentTag);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The holder is still null if the fragment stops before its view was created.
        if (searchLayoutHolder != null) {
            searchLayoutHolder.hideKeyboard();
        }
    }
}
