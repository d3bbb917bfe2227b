/*
 * Draws OfflineItem rows for a list adapter: each row is a SwipeViewHolder wrapping a Holder, and
 * onBindViewHolder reads the shared MultiSelectPresenter to choose between browse mode and select
 * mode. In browse mode the swipe menu and more button are live. In select mode the checkbox shows,
 * swipe is off and a row tap toggles selection. The four setters only store listeners, which the
 * bound click handlers read when a click happens, so they may be set before or after rows are
 * bound. A null presenter keeps every row in browse mode.
 */
package com.cybezo.folderlist.adapters.delegates;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybezo.common.MenuItemBean;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.common.swipedelegate.SwipeViewHolder;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.utils.Utils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * A downloaded file's row: name and size, a more button and a swipe button to cancel offline. In
 * select mode a tap on the row selects or deselects it, once the select listener agrees.
 */
public class OfflineItemDelegate extends ListAdapterDelegate {
    public interface OnOfflineItemSelectListener {
        /**
         * Returning false vetoes the change and leaves the presenter's selection untouched;
         * returning true lets the delegate apply it.
         */
        boolean onItemSelect(OfflineItem offlineItem, boolean selected);
    }

    public interface IOfflineItemClickListener {
        void onItemClick(View view, OfflineItem offlineItem);
    }

    private final Context context;
    /**
     * May stay null; onBindViewHolder then treats every row as being outside select mode.
     */
    private MultiSelectPresenter<OfflineItem> multiSelectPresenter;
    private OnOfflineItemSelectListener selectListener;
    private IOfflineItemClickListener itemClickListener;
    private OnSwipeMenuClickListener<OfflineItem> swipeMenuClickListener;

    public OfflineItemDelegate(Context context) {
        this.context = context;
    }

    public void setMultiSelectPresenter(MultiSelectPresenter<OfflineItem> multiSelectPresenter) {
        this.multiSelectPresenter = multiSelectPresenter;
    }

    public void setOnItemSelectListener(OnOfflineItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setItemClickListener(IOfflineItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnSwipeMenuClickListener(OnSwipeMenuClickListener<OfflineItem> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    @Override
    protected Class getElementClass() {
        return OfflineItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The content layout is inflated with attachToRoot false because the RecyclerView attaches
        // the row itself; the SwipeViewHolder around it receives its menu entries later, in
        // onBindViewHolder.
        return new SwipeViewHolder<>(context, parent, new Holder(LayoutInflater.from(context).inflate(R.layout.offline_item_layout, parent, false)));
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        final OfflineItem offlineItem = (OfflineItem) item;
        final SwipeViewHolder<Holder> swipeHolder = (SwipeViewHolder<Holder>) holder;
        final boolean selectMode = multiSelectPresenter != null && multiSelectPresenter.isSelectMode();
        // Menu, listeners, checkbox and visibility are set again on every bind, because a holder
        // is recycled between rows and between modes.
        swipeHolder.setMenuItems(new MenuItemBean(context.getString(R.string.cancel_offline)));
        swipeHolder.bindMenuClickListener(offlineItem, swipeMenuClickListener);
        swipeHolder.setSwipeEnabled(!selectMode);
        Holder content = swipeHolder.contentHolder;
        content.name.setText(offlineItem.getFileItem().getName());
        content.info.setText(Utils.formatFileSize(offlineItem.getFileItem().size));
        content.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Ticked only when select mode is on and the presenter holds this item, so a recycled row
        // never keeps a tick from another item.
        content.check.setChecked(selectMode && multiSelectPresenter.isSelected(offlineItem));
        content.more.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        // A new listener per bind captures this row's offlineItem, so a recycled holder reports
        // the item it now shows.
        content.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, offlineItem);
                }
            }
        });
        if (selectMode) {
            // The row's content takes the tap while selecting; otherwise the tap reaches the
            // adapter's row click.
            content.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the opposite of the current state. With no select listener the
                    // change is applied at once.
                    boolean select = !multiSelectPresenter.isSelected(offlineItem);
                    if (selectListener == null || selectListener.onItemSelect(offlineItem, select)) {
                        multiSelectPresenter.setSelected(offlineItem, select);
                    }
                }
            });
        } else {
            // Android's setOnClickListener marks a view clickable even for a null listener, so
            // setClickable(false) must come after it, or the content would keep swallowing taps
            // after leaving select mode.
            content.itemView.setOnClickListener(null);
            content.itemView.setClickable(false);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * ViewBinder.bind fills these fields from the ids in the constructor, before any bind uses
         * them.
         */
        @ViewBind(R.id.offline_item_name)
        TextView name;
        @ViewBind(R.id.offline_item_info)
        TextView info;
        @ViewBind(R.id.offline_item_check)
        CheckBox check;
        @ViewBind(R.id.offline_item_more)
        TextView more;

        Holder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }
    }
}
