/*
 * Binds preview records, covering live offline items and stored offline records, into swipeable
 * rows of the offline list. Each row is a SwipeViewHolder wrapping an OfflineTransportHolder.
 * bindRecord picks the swipe menu from the record's state, attaches the listener set via
 * setMenuClickListener, fills the content, and wires the close button on unfinished records. The
 * menu contents and the divider come from TransportItemDelegate.
 */
package com.cybezo.transfer.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.common.swipedelegate.SwipeViewHolder;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.transfer.holder.OfflineTransportHolder;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * OfflineTransportHolder适配器
 */

public class OfflineItemDelete extends TransportItemDelegate<PreviewRecord> {

    public OfflineItemDelete(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The row is inflated with a null parent, so the layout root's own layout params are not
        // applied.
        return new SwipeViewHolder(context, parent, new OfflineTransportHolder(context, LayoutInflater.from(context).inflate(R.layout.local_item_with_close, null)));
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void setMenuClickListener(OnSwipeMenuClickListener<PreviewRecord> listener) {
        super.setMenuClickListener(listener);
    }

    @Override
    public boolean isForViewType(Object items) {
        // Any PreviewRecord subtype matches, so this one delegate serves both OfflineItem and
        // OfflineRecord rows, and the cast in onBindViewHolder relies on this check.
        return items instanceof PreviewRecord;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindRecord((PreviewRecord) item, position, holder, payloads);
    }

    protected void bindRecord(final PreviewRecord item, int position, RecyclerView.ViewHolder holder1, List<Object> payloads) {
        SwipeViewHolder holder = (SwipeViewHolder) holder1;
        OfflineTransportHolder offlineHolder = (OfflineTransportHolder) holder.contentHolder;
        // Only records whose state equals BaseState.success get the delete menu; any other state
        // gets an empty menu. Because equals is called on the state, a record needs a non-null
        // state.
        if (item.getState().equals(BaseState.success)) {
            holder.setMenuItems(buildMenuItems(item, position));
        } else {
            holder.setMenuItems();
        }
        // With no listener set, swipe menu clicks go unhandled.
        if (menuClickListener != null) {
            holder.bindMenuClickListener(item, menuClickListener);
        }
//        传输列表holder
        offlineHolder.bindData(item);
        if (!item.isSucceed()) {
            // The close button is wired only for unfinished items. Stored OfflineRecords go the
            // way of the delete menu, whose listener deletes the record and removes its row; live
            // OfflineItems are cancelled through OfflineHelper by the same index, and their rows
            // leave on the cancel.
            offlineHolder.setCloseClickListener(new OfflineTransportHolder.CloseClickListener() {
                @Override
                public void onCloseClick(View view) {
                    if (item instanceof OfflineRecord) {
                        // Passes the delete_record text so the fragment's listener handles the
                        // close as a swipe delete; this path calls the listener without a null
                        // check.
                        menuClickListener.onSwipeMenuClicked(view, context.getString(R.string.delete_record), item, position);
                    } else if (item instanceof OfflineItem) {
                        OfflineHelper.getInstance().deleteOfflineProcess(item.index);
                    }
                }
            });
        }
        // Every row receives the same divider drawable instance.
        offlineHolder.setDivider(divider);
    }
}
