/*
 * Adapter delegate for the personal and collaboration space rows. Each row is a SwipeViewHolder
 * wrapping an ItemHolderV2, with one swipe button whose label follows the space's bookmark state.
 * The subtitle is chosen from the space's item count and the fragment's `loading` flag. Swipe
 * clicks go to the registered listener, which the fragment uses to toggle the bookmark.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.MenuItemBean;
import com.cybezo.common.swipedelegate.MenuItemClickListener;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.common.swipedelegate.SwipeViewHolder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.SpaceType;
import com.cybezo.xmut.R;

import java.util.List;

public class HomePersonalAndCollabFragment$CustomDelegate extends ListAdapterDelegate {
    private Context context;
    private Drawable divider;
    final HomePersonalAndCollabFragment fragment;
    /**
     * Default row layout. Changing it through setLayoutRes affects only holders created
     * afterwards.
     */
    private int layoutRes = R.layout.folder_home_common_item;
    private boolean swipeEnabled = true;
    /**
     * May be null, in which case swipe-button clicks do nothing.
     */
    OnSwipeMenuClickListener<SpaceType> swipeMenuListener;

    HomePersonalAndCollabFragment$CustomDelegate(HomePersonalAndCollabFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<SpaceType> swipeMenuListener) {
        this.swipeMenuListener = swipeMenuListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The swipe wrapper owns the content holder, and bindViewHolder reads it back through
        // contentHolder.
        return new SwipeViewHolder(this.context, parent, new HomePersonalAndCollabFragment$CustomDelegate$ItemHolderV2(this, LayoutInflater.from(this.context).inflate(this.layoutRes, parent, false)));
    }

    protected void bindViewHolder(final SpaceType beann, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        SwipeViewHolder viewHolder = (SwipeViewHolder) holder;
        if (this.swipeEnabled) {
            // Exactly one button: a marked space gets the remove-common-use label, an unmarked one
            // gets set-as-common-use.
            viewHolder.setMenuItems(new MenuItemBean[]{new MenuItemBean(beann.isMarked() ? this.context.getString(R.string.delete_common_use) : this.context.getString(R.string.set_as_common_use)).setTextColor(ContextCompat.getColor(this.context, R.color.white)).setBgColor(ContextCompat.getColor(this.context, R.color.swipe_button_bg_common_use))});
            // The listener captures this bind's item, so rebinding a recycled holder replaces it
            // with the new item.
            viewHolder.setItemClickListener(new MenuItemClickListener() {
                public void onMenuItemClick(View menuItem, int pos, int buttonPosition) {
                    if (HomePersonalAndCollabFragment$CustomDelegate.this.swipeMenuListener != null) {
                        HomePersonalAndCollabFragment$CustomDelegate.this.swipeMenuListener.onSwipeMenuClicked(menuItem, null, beann, buttonPosition);
                    }
                }
            });
        }
        // Set on every bind, enabled or not, so a recycled holder does not keep the previous row's
        // swipe state.
        viewHolder.setSwipeEnabled(this.swipeEnabled);
        HomePersonalAndCollabFragment$CustomDelegate$ItemHolderV2 holder2 = (HomePersonalAndCollabFragment$CustomDelegate$ItemHolderV2) viewHolder.contentHolder;
        if (holder2 != null) {
            String itemInfo = "";
            String name = ItemHolderTools.getSpaceName(this.context, beann);
            // A space of neither type keeps empty info text and icon 0.
            int iconRes = 0;
            if (SpaceType.Type.personal_space.name().equals(beann.type)) {
                int itemCount = beann.getItemCount();
                // Example: while the fragment is loading and the count is 0, the row shows loading
                // text; after loading, 0 shows the empty text and 5 shows folder_file_counts
                // formatted with 5.
                if (this.fragment.loading && itemCount <= 0) {
                    itemInfo = this.context.getString(R.string.loading_1_with_ending);
                } else if (itemCount <= 0) {
                    itemInfo = this.context.getString(R.string.folder_file_empty);
                } else if (itemCount > 0) {
                    itemInfo = this.context.getString(R.string.folder_file_counts, new Object[]{Integer.valueOf(itemCount)});
                }
                iconRes = R.drawable.vector_item_icon_internal_personal;
            } else if (SpaceType.Type.collab_space.name().equals(beann.type)) {
                int itemCount = beann.getItemCount();
                if (this.fragment.loading && itemCount <= 0) {
                    itemInfo = this.context.getString(R.string.loading_1_with_ending);
                } else if (itemCount <= 0) {
                    // The collaboration row uses folder-based strings, where the personal row uses
                    // file-based ones.
                    itemInfo = this.context.getString(R.string.folder_empty);
                } else if (itemCount > 0) {
                    itemInfo = this.context.getString(R.string.folder_counts, new Object[]{Integer.valueOf(itemCount)});
                }
                iconRes = R.drawable.vector_item_icon_internal_cooperation;
            }
            holder2.bindItem(name, itemInfo, iconRes);
            // The divider is set on every bind because the holder starts without one.
            holder2.setDivider(this.divider);
        }
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindViewHolder((SpaceType) item, position, holder, payloads);
    }
}
