package com.cybezo.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.framework.tab.BaseTabLayoutFragment;
import com.cybezo.xmut.R;

/**
 * 带tab的搜索页面
 */

public abstract class BaseSearchTableFragment extends BaseTabLayoutFragment {

    private View tabLayout;
    SearchLayoutHolder searchLayoutHolder;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actionbar_search_tablayout_view, null);
        tabLayout = view.findViewById(R.id.layout_tab);
        // initView runs before initSearchLayout, so the tab listener is registered while
        // searchLayoutHolder is still null. It only uses the holder later, when a tab is selected.
        initView(view);
        initSearchLayout(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTabLayout().setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab, boolean next) {
                searchLayoutHolder.hideKeyboard();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab, boolean next) {

            }


            @Override
            public void onTabReselected(TabLayout.Tab tab, boolean next) {

            }
        });
    }

    @Override
    public void onVisible(boolean isVisibleToUser, Bundle savedInstanceState) {
        super.onVisible(isVisibleToUser, savedInstanceState);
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
        searchLayoutHolder.setTextChangeListener(new OnSearchTextChangeListener() {
            @Override
            public void onEditChange(String text) {
            }

            @Override
            public void onSearch(String text) {
            }
        });
        searchLayoutHolder.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        searchLayoutHolder.setHint(getSearchAction());
    }

    @Override
    protected void setTabVisible(boolean visible){
        super.setTabVisible(visible);
        // tabLayout is set only in createView, so calls made before the view exists skip this
        // step.
        if(tabLayout != null){
            tabLayout.setVisibility(visible? View.VISIBLE: View.GONE);
        }
    }

    protected abstract String getSearchAction();

    @Override
    public void onStop() {
        super.onStop();
        // The holder is null if the view was never created.
        if (searchLayoutHolder != null) {
            searchLayoutHolder.hideKeyboard();
        }
    }
}
