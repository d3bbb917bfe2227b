package com.cybezo.dialog.bottomsliding.listener;

import android.view.View;

import com.cybezo.common.MenuItemBean;

/**
 * A page that acts on a tapped menu entry (with the data the menu was shown for); returns whether
 * it handled the entry.
 */
public interface MenuItemOperateInterface {
    boolean onMenuItemClicked(MenuItemBean bean, View itemView, Object data);
}
