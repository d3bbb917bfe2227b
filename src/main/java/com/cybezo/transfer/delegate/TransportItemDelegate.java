/*
 * Shared base for the transfer list delegates. It holds the context, one divider drawable loaded
 * at construction, and the swipe menu listener. It also builds the single delete_record menu item
 * that subclasses show on succeeded rows.
 */
package com.cybezo.transfer.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.cybezo.common.MenuItemBean;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输列表的Holder Demo，每一项头部采用带有删除动作的ListItem，
 */

abstract class TransportItemDelegate<T> extends ListAdapterDelegate<T> {
    protected Context context;
    protected Drawable divider;
    protected OnSwipeMenuClickListener<T> menuClickListener;

    public TransportItemDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(this.context, R.drawable.item_divider_space_folder_v2);
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<T> listener) {
        menuClickListener = listener;
    }

    /**
     * Neither parameter affects the result: the list always holds exactly one delete_record item,
     * with white text on the delete background color.
     */
    protected List<MenuItemBean> buildMenuItems(T t, int position) {
        Resources res = context.getResources();
        List<MenuItemBean> list = new ArrayList<>();
        list.add(new MenuItemBean(context.getString(R.string.delete_record)).setTextColor(res.getColor(R.color.white)).setBgColor(res.getColor(R.color.swipe_button_bg_delete)));
        return list;
    }
}
