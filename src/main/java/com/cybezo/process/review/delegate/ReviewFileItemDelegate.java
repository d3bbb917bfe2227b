/*
 * Adapter delegate for ReviewFileItem rows. Each row shows the file name, "V" plus the version,
 * and a remove button. Clicks on the button go to the listener set through
 * setOnRemoveClickListener. The readOnly flag given at construction decides for every row whether
 * the button is shown.
 */
package com.cybezo.process.review.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.xmut.R;

import java.util.List;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

/**
 * A file of a review: its name and version, and unless read-only a remove button that goes to the
 * remove listener.
 */
public class ReviewFileItemDelegate extends ListAdapterDelegate {
    private final Context context;
    private final long reviewId;
    private final boolean readOnly;
    /**
     * Optional; read when a click happens rather than at bind time, so it may be set after rows
     * are bound, and clicks are ignored while it is null.
     */
    private ItemClickListener<ReviewFileItem> onRemoveClickListener;

    public ReviewFileItemDelegate(Context context, long reviewId, boolean readOnly) {
        this.context = context;
        this.reviewId = reviewId;
        this.readOnly = readOnly;
    }

    public void setOnRemoveClickListener(ItemClickListener<ReviewFileItem> listener) {
        this.onRemoveClickListener = listener;
    }

    @Override
    protected Class getElementClass() {
        return ReviewFileItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_setting_file_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, final int position, RecyclerView.ViewHolder holder, List payloads) {
        final ReviewFileItem file = (ReviewFileItem) item;
        ((TextView) holder.itemView.findViewById(R.id.tv_file_name)).setText(file.name);
        ((TextView) holder.itemView.findViewById(R.id.tv_file_version)).setText("V" + file.version);
        View remove = holder.itemView.findViewById(R.id.iv_remove);
        // Hidden rows still get a click listener, but a gone view receives no clicks.
        remove.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRemoveClickListener != null) {
                    // Passes the position captured at bind time, which can be stale if rows moved
                    // without being rebound.
                    onRemoveClickListener.onItemClick(v, file, position);
                }
            }
        });
    }
}
