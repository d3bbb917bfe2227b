package com.cybezo.dialog.bottomsliding.listener;

import android.view.View;

import com.cybezo.common.MenuItemBean;

/**
 * A tap on one entry of a menu: the entry, its view and its position.
 */
public interface MenuItemClickListener {
    void onMenuItemClick(MenuItemBean item, View view, int position);
}
