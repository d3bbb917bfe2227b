package com.cybezo.common.swipedelegate;

import adapterdelegates.ItemClickListener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.common.MenuItemBean;

/**
 * A tap on a swiped row's button, told as the button's view, the row's position as the holder
 * knows it and the button's place in the menu.
 */
public abstract class MenuItemClickListener implements ItemClickListener<MenuItemBean> {
    public abstract void onMenuItemClick(View menuItem, int pos, int buttonPosition);

    @Override
    public void onItemClick(View view, MenuItemBean item, int position) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        onMenuItemClick(view, row.getParent() instanceof RecyclerView ? ((RecyclerView) row.getParent()).getChildAdapterPosition(row) : RecyclerView.NO_POSITION, position);
    }
}
