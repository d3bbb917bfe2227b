/*
 * Renders external collaborators, each either a user or an enterprise, as swipeable rows in a
 * delegate-based RecyclerView adapter. onCreateViewHolder inflates the current layoutRes and wraps
 * an ExternalCoactorItemHolderV2 inside a SwipeViewHolder. onBindViewHolder passes each item to
 * bindCoactor, which fills the swipe menu and the click routing. It then hands the data and the
 * shared divider to the content holder. The setters change state that is read on later create and
 * bind calls.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.common.MenuItemBean;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.common.swipedelegate.SwipeViewHolder;
import com.cybezo.model.DataTypes;
import com.cybezo.xmut.R;

import java.util.List;

public class ExternalCoactorItemDelegate extends ListAdapterDelegate {
    /**
     * Read only in onCreateViewHolder, so a new value from setLayoutRes affects only holders
     * created after the call.
     */
    private int layoutRes = R.layout.folder_home_common_item;
    private boolean swipeMenuEnabled = true;
    private Context context;
    /**
     * Receives swipe-menu taps; while it is null, menu taps are dropped.
     */
    OnSwipeMenuClickListener<DataTypes.ExternalCoactor> menuClickListener;

    /**
     * Loaded once in the constructor and handed to every bound row, so all rows share one Drawable
     * instance.
     */
    private Drawable divider;

    public ExternalCoactorItemDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The inner holder owns the inflated row view, and SwipeViewHolder wraps it to add the
        // swipe menu around that content.
        return new SwipeViewHolder<ExternalCoactorItemHolderV2>(context, parent, new ExternalCoactorItemHolderV2(LayoutInflater.from(context).inflate(layoutRes, parent, false)));
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<DataTypes.ExternalCoactor> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * The cast assumes the holder came from this delegate's onCreateViewHolder; a holder of any
     * other type throws ClassCastException here.
     */
    protected void bindCoactor(final DataTypes.ExternalCoactor data, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        SwipeViewHolder<ExternalCoactorItemHolderV2> swipeViewHolder = (SwipeViewHolder<ExternalCoactorItemHolderV2>) holder;
        if (swipeMenuEnabled) {
            // The single menu entry's label toggles on data.isMarked(): marked items offer "delete
            // common use", unmarked ones offer "set as common use".
            swipeViewHolder.setMenuItems(new MenuItemBean[]{new MenuItemBean(data.isMarked() ? context.getString(R.string.delete_common_use) : context.getString(R.string.set_as_common_use)).setTextColor(ContextCompat.getColor(context, R.color.white)).setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use))});
        }
        // Runs even when the menu is off, so a recycled holder that had swipe enabled is switched
        // back off.
        swipeViewHolder.setSwipeEnabled(swipeMenuEnabled);
        swipeViewHolder.setItemClickListener(new ItemClickCallBack<DataTypes.ExternalCoactor>(data) {
            @Override
            public void onItemClick(DataTypes.ExternalCoactor item) {
                // A plain tap goes to the row's click listener, not to the menu's.
                if (getOnItemClickListener() != null) {
                    // The adapter view argument is passed as null, and position is the bind-time
                    // position captured by this anonymous class.
                    getOnItemClickListener().onItemClick(null, item, position);
                }
            }

            @Override
            public void onMenuItemClick(DataTypes.ExternalCoactor item, int menuPosition) {
                if (menuClickListener != null) {
                    // Only the item and the menu index are forwarded; the first two arguments are
                    // always null here.
                    menuClickListener.onSwipeMenuClicked(null, null, item, menuPosition);
                }
            }
        });
        ExternalCoactorItemHolderV2 contentHolder = swipeViewHolder.contentHolder;
        // Guards against a SwipeViewHolder whose content holder is absent; binding is then
        // skipped.
        if (contentHolder != null) {
            contentHolder.bindCoactor(data);
            contentHolder.setDivider(divider);
        }
    }

    public void setSwipeMenuEnabled(boolean swipeMenuEnabled) {
        this.swipeMenuEnabled = swipeMenuEnabled;
    }

    @Override
    protected Class getElementClass() {
        // The delegate framework uses this class to send ExternalCoactor elements to this
        // delegate.
        return DataTypes.ExternalCoactor.class;
    }

    @Override
    protected void onBindViewHolder(Object o, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindCoactor((DataTypes.ExternalCoactor) o, position, holder, payloads);
    }
}
