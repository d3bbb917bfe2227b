/*
 * Wraps another view holder's item view in a swipe menu and builds the buttons revealed by swiping
 * from a list of menu items. The constructor inflates the swipe layout, binds the annotated
 * fields, then adds the content view to the swipe layout, so the fields must be bound before the
 * view is added. setMenuItems rebuilds buttons only when the list changed but rewires their click
 * handlers on every call. bindMenuClickListener later replaces those handlers with ones that also
 * report a caller-supplied item. Divider drawing is handed to the content holder.
 */
package com.cybezo.common.swipedelegate;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListDividerItemDecoration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybezo.common.MenuItemBean;
import com.cybezo.utils.SystemHelper;
import com.cybezo.view.SwipeMenuLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表滑动操作view holder 封装
 */

public class SwipeViewHolder<T extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder implements
        ListDividerItemDecoration.DividerOperateInterface {

    @ViewBind(R.id.swipe_menu_layout)
    SwipeMenuLayout swipeMenuLayout;

    /**
     * Its itemView becomes a child of the swipe layout, so that view must not already have a
     * parent.
     */
    public final T contentHolder;

    @ViewBind(R.id.swipe_button_layout)
    private LinearLayout swipeButtonLayout;
    /**
     * Last list applied by setMenuItems; button i in swipeButtonLayout shows element i of this
     * list.
     */
    private List<MenuItemBean> menuItems;
    private Context context;

    ItemClickListener<MenuItemBean> itemClickListener;

    public SwipeViewHolder(Context context, ViewGroup parent, T holder) {
        super(LayoutInflater.from(context).inflate(R.layout.adapter_swipe_item, parent, false));
        this.contentHolder = holder;
        this.context = context;
        ViewBinder.bind(this, itemView);
        swipeMenuLayout.addView(holder.itemView);
    }

    @Override
    public Drawable getDivider(int position) {
        // A content holder without its own divider logic, or a null one, gets no divider.
        if (contentHolder != null && contentHolder instanceof ListDividerItemDecoration.DividerOperateInterface) {
            return ((ListDividerItemDecoration.DividerOperateInterface) contentHolder).getDivider(position);
        }
        return null;
    }

    /**
     * 设置滑动item操作列表
     *
     * @param menuItems 操作列表
     * @return 当前holder
     */
    public SwipeViewHolder setMenuItems(List<MenuItemBean> menuItems) {
        // Buttons are rebuilt only when the list differs; a null new list keeps the old buttons
        // and the stored list as they are.
        if (!isSameMenuItems(this.menuItems, menuItems)) {
            if (menuItems == null) {
                return this;
            }
            swipeButtonLayout.removeAllViews();
            for (MenuItemBean bean : menuItems) {
                AppCompatButton button = new AppCompatButton(context);
                button.setTextAppearance(context, R.style.SwipeMenuButton);
                // Only a positive id is set; otherwise the button keeps View.NO_ID, which is what
                // bindMenuClickListener then reports.
                if (bean.view_id > 0) {
                    button.setId(bean.view_id);
                }
                button.setText(bean.text);
                button.setBackgroundColor(bean.bgColor);
                button.setTextColor(bean.getTextColor());
                // 18dp of horizontal padding, converted to pixels for this screen's density.
                int px18 = SystemHelper.dpToPx(context, 18.0F);
                button.setPadding(px18, 0, px18, 0);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                swipeButtonLayout.addView(button, layoutParams);
            }
        }
        // Handlers are attached even when the buttons were reused, so each one holds the bean and
        // index of the current list.
        for (int i = 0; menuItems != null && i < menuItems.size(); i++) {
            final MenuItemBean bean = menuItems.get(i);
            final int finalI = i;
            swipeButtonLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, bean, finalI);
                    }
                    // Any tap on a menu button closes the swipe menu, whether or not a listener is
                    // set.
                    swipeMenuLayout.quickClose();
                }
            });
        }
        this.menuItems = menuItems;
        return this;
    }

    public SwipeViewHolder setMenuItems(MenuItemBean... menuItems) {
        List<MenuItemBean> menuItemList = new ArrayList<>();
        if (menuItems != null) {
            Collections.addAll(menuItemList, menuItems);
        }
        return setMenuItems(menuItemList);
    }

    public void setItemClickListener(ItemClickListener<MenuItemBean> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Overwrites the handlers from setMenuItems, so itemClickListener is no longer called for
     * these buttons; call it after setMenuItems, since with no menu items it does nothing.
     */
    public <E> void bindMenuClickListener(final E item, final OnSwipeMenuClickListener<E> listener) {
        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                final MenuItemBean itemBean = menuItems.get(i);
                swipeButtonLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSwipeMenuClicked(v, itemBean.text, item, v.getId());
                        }
                        swipeMenuLayout.quickClose();
                    }
                });
            }
        }
    }

    /**
     * Two nulls count as the same. Otherwise the sizes must match and every new item must be
     * equal to the old item at the same position, so a reordered list rebuilds its buttons.
     */
    public boolean isSameMenuItems(List menuItems, List newItemList) {
        boolean isMenuNull = (menuItems == null && newItemList == null);
        boolean contains = false;
        if (menuItems != null && newItemList != null) {
            // The size check only shortens the comparison, since List.equals also fails on
            // different sizes.
            contains = menuItems.size() == newItemList.size() && menuItems.equals(newItemList);
        }
        boolean isSame = isMenuNull || contains;
        return isSame;
    }

    public void setSwipeEnabled(boolean isEnable) {
        if (swipeMenuLayout != null) {
            swipeMenuLayout.setSwipeEnable(isEnable);
        }
    }
}
