package com.cybezo.folderlist.folderpage.select;

import com.cybezo.common.MenuItemBean;

import java.util.List;

/**
 * The page's actions on the selected rows: the entries offered for a selection, and the one chosen.
 */
public interface IMultiSelectMenuView<T> {
    MenuItemBean[] createMenuItems(List<T> selected);

    void onMenuItemClick(MenuItemBean menuItem, List<T> selected);
}
