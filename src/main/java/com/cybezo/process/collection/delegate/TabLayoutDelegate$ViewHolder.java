/*
 * Builds the tab strip for a TabLayoutDelegate.Element row and forwards tab selections to the
 * delegate's listener. bind creates one CustomTabItem per title only while the layout has no tabs,
 * then sets the titles by index on the tabs that exist. A recycled holder therefore keeps the tab
 * count and padding from its first bind.
 */
package com.cybezo.process.collection.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.tablayout.CustomTabItem;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.xmut.R;

import java.util.List;

class TabLayoutDelegate$ViewHolder extends RecyclerView.ViewHolder {

    @ViewBind(R.id.divider)
    View divider;
    @ViewBind(R.id.tab_layout)
    private CustomTabLayout tabLayout;

    final TabLayoutDelegate delegate;

    public TabLayoutDelegate$ViewHolder(TabLayoutDelegate delegate, View itemView) {
        super(itemView);
        this.delegate = delegate;
        ViewBinder.bind(this, itemView);

    }

    public void bind(TabLayoutDelegate.Element element) {
        List<String> tabTitles = element.getTabInfos();
        // Tabs are created only once per holder: if a later element brings more titles, getTabAt
        // returns null for the extra positions and they are skipped, so with 2 tabs built a
        // 3-title element shows only the first two titles.
        if (tabLayout.getTabCount() == 0) {
            for (int i = 0; i < tabTitles.size(); i++) {
                CustomTabItem tabItem = new CustomTabItem(delegate.context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Padding is taken from the element only when the tabs are created; later elements
                // do not change it.
                tabItem.setPadding(element.paddingLeft, element.paddingTop, element.paddingRight, element.paddingBottom);
                tabLayout.addView(tabItem, params);
            }
        }
        for (int i = 0; i < tabTitles.size(); i++) {
            CustomTabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(tabTitles.get(i));
            }
        }

    }


    public void setTabClickListener(final TabLayoutDelegate.OnTabClickListener tabClickListener) {
        // Each call replaces the previous tab listener and passes on only the tab's position, the
        // tab and this layout, not the selected flag.
        tabLayout.setOnTabListener(new CustomTabLayout.OnTabListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab, boolean selected) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(tab.getPosition(), tab, tabLayout);
                }
            }
        });
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
