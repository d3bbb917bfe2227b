package com.cybezo.folderlist.home;

import adapterdelegates.ItemClickListener;

import android.view.View;

import com.cybezo.common.MenuItemBean;

/**
 * The taps on a swipe row bound to one item: a tap on one of its menu buttons reports the item
 * and the button's position.
 */
public abstract class ItemClickCallBack<T> implements ItemClickListener<MenuItemBean> {
    private final T item;

    public ItemClickCallBack(T item) {
        this.item = item;
    }

    public abstract void onItemClick(T item);

    public abstract void onMenuItemClick(T item, int menuPosition);

    @Override
    public void onItemClick(View view, MenuItemBean bean, int position) {
        onMenuItemClick(item, position);
    }
}
