/*
 * Binds UploadRecord entries into swipeable rows for the upload list. A SwipeViewHolder wraps an
 * UploadTransportHolder. Succeeded records get the base class's delete menu, the menu listener is
 * attached when one is set, and every row gets the shared divider.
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
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.transfer.holder.UploadTransportHolder;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * UploadTransportHolder适配器
 *
 */

public class UploadItemDelegate extends TransportItemDelegate<UploadRecord> {

    public UploadItemDelegate(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the layout root's params are not applied.
        return new SwipeViewHolder(context, parent, new UploadTransportHolder(context, LayoutInflater.from(context).inflate(R.layout.local_item_with_close, null)));
    }

    @Override
    public void setMenuClickListener(OnSwipeMenuClickListener<UploadRecord> listener) {
        super.setMenuClickListener(listener);
    }

    @Override
    public boolean isForViewType(Object items) {
        // Only UploadRecord instances match; onBindViewHolder casts on that basis.
        return items instanceof UploadRecord;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindRecord((UploadRecord) item, position, holder, payloads);
    }

    protected void bindRecord(final UploadRecord item, int position, RecyclerView.ViewHolder holder1, List<Object> payloads) {
        SwipeViewHolder holder = (SwipeViewHolder) holder1;
        // Only the success state gets the delete menu; other states get an empty menu and cannot
        // be swiped to delete.
        if (item.getState().equals(BaseState.success)) {
            holder.setMenuItems(buildMenuItems(item, position));
        } else {
            holder.setMenuItems();
        }
        if (menuClickListener != null) {
            holder.bindMenuClickListener(item, menuClickListener);
        }
        // This cast holds because onCreateViewHolder always wraps an UploadTransportHolder.
        UploadTransportHolder uploadHolder = (UploadTransportHolder) holder.contentHolder;
        uploadHolder.bindData(item);
        if (!item.isSucceed()) {
            uploadHolder.setCloseClickListener(new UploadTransportHolder.CloseClickListener() {
                @Override
                public void onCloseClick(View view) {
                }
            });
        }
        uploadHolder.setDivider(divider);
    }
}
