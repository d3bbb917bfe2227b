package com.cybezo.folderlist.folderpage;

import android.view.View;

import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.xmut.R;

class CollaberFolderFragment$7$1 implements MenuItemClickListener {
    final CollaberFolderFragment$7 parent;

    CollaberFolderFragment$7$1(CollaberFolderFragment$7 parent) {
        this.parent = parent;
    }

    @Override
    public void onMenuItemClick(MenuItemBean itemBean, View v, int position) {
        // Matched by menu text. Check-type entries are sort options.
        if (parent.fragment.getString(R.string.multiple_select).equals(itemBean.text)) {
            parent.fragment.multiSelectPresenter.setSelectMode(true);
        } else if (itemBean.type.equals(MenuItemBean.MenuType.check)) {
            BaseItemSort sort = parent.fragment.itemEventProcesser.switchSortRule(itemBean);
            // Switching the sort rule triggers a new request using the chosen rule.
            parent.fragment.dataObtainer.setSort(sort).requestData(true, false);
        }
    }
}
