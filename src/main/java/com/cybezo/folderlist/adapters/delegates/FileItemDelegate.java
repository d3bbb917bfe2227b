/*
 * Binds BaseItem rows of a RecyclerView list as one delegate of a list adapter. The presenter and
 * the listeners are set from outside and any may be null; a null presenter means select mode is
 * never on. Each bind reads whether select mode is on and fixes the row's check box, more button
 * and tap behaviour from that, so rows must be bound again when the mode changes.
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

import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.utils.Utils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * A file or folder row: the name, a file's size, and a more button for the item's menu. A long
 * press asks for select mode; while selecting a tap selects or deselects the row, otherwise it
 * goes to the item click listener.
 */
public class FileItemDelegate extends ListAdapterDelegate {
    public interface OnItemClickListener {
        void onItemClick(BaseItem item, View view, int position);
    }

    public interface OnItemMenuClickListener {
        void onItemMenuClick(BaseItem item, View v);
    }

    public interface OnMultiSelectListener {
        void onMultiSelect(View view, int position);
    }

    private final Context context;
    private MultiSelectPresenter<BaseItem> multiSelectPresenter;
    private OnItemClickListener itemClickListener;
    private OnItemMenuClickListener menuClickListener;
    private OnMultiSelectListener multiSelectListener;

    public FileItemDelegate(Context context) {
        this.context = context;
    }

    public void setMultiSelectPresenter(MultiSelectPresenter<BaseItem> multiSelectPresenter) {
        this.multiSelectPresenter = multiSelectPresenter;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Sets the listener that the more button calls.
     */
    public void setSwipeMenuListener(OnItemMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setMultiSelectListener(OnMultiSelectListener multiSelectListener) {
        this.multiSelectListener = multiSelectListener;
    }

    @Override
    protected Class getElementClass() {
        // The element type this delegate binds.
        return BaseItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.offline_item_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(Object row, final int position, RecyclerView.ViewHolder viewHolder, List payloads) {
        final BaseItem item = (BaseItem) row;
        Holder holder = (Holder) viewHolder;
        // Read once per bind and captured by the listeners below, so a row keeps the mode it was
        // bound in until it is bound again.
        final boolean selectMode = multiSelectPresenter != null && multiSelectPresenter.isSelectMode();
        holder.name.setText(item.getName());
        // Folders show no size; files show item.size formatted by Utils.
        holder.info.setText(item.isFolder() ? "" : Utils.formatFileSize(item.size));
        holder.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Outside select mode the check box is forced unchecked, so a recycled row never shows a
        // stale check.
        holder.check.setChecked(selectMode && multiSelectPresenter.isSelected(item));
        // The more button and the check box take turns: exactly one is visible at a time.
        holder.more.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onItemMenuClick(item, v);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // Toggles the item in the presenter; this handler does not update the check
                    // box itself.
                    multiSelectPresenter.setSelected(item, !multiSelectPresenter.isSelected(item));
                } else if (itemClickListener != null) {
                    // position is the one captured at bind time.
                    itemClickListener.onItemClick(item, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so in select mode or with no
                // listener it falls through to default handling.
                if (selectMode || multiSelectListener == null) {
                    return false;
                }
                multiSelectListener.onMultiSelect(v, position);
                return true;
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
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
            // Fills the @ViewBind fields from the row view, so they are set once the constructor
            // returns.
            ViewBinder.bind(this, itemView);
        }
    }
}
