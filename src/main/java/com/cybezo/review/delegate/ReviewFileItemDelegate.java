/*
 * Adapter delegate for the BaseItem rows of a review's file list. getElementClass tells the list
 * adapter which elements belong to it, and onCreateViewHolder inflates review_file_item.
 * onBindViewHolder sets the icon from the file name, shows the name, and wires the icon to the
 * open-file listener.
 */
package com.cybezo.review.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.model.item.BaseItem;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * A file of a review: its icon and name. A tap on the row goes to the item click listener, a tap
 * on the icon to the open-file listener.
 */
public class ReviewFileItemDelegate extends ListAdapterDelegate {
    public interface OnOpenFileListener {
        void onOpenFile(BaseItem item);
    }

    private final Context context;
    private OnOpenFileListener onOpenFileListener;

    public ReviewFileItemDelegate(Context context, long reviewId) {
        this.context = context;
    }

    public void setOnOpenFileListener(OnOpenFileListener onOpenFileListener) {
        this.onOpenFileListener = onOpenFileListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_file_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        final BaseItem file = (BaseItem) item;
        // Child views are looked up on every bind rather than cached in the holder.
        ImageView icon = holder.itemView.findViewById(R.id.review_file_icon);
        // FileIconUtils chooses the icon from the file name alone.
        icon.setImageResource(FileIconUtils.getFileIcon(file.name));
        // A new listener is set on each bind and captures this row's file, so a recycled row opens
        // the file it currently shows.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time; when none is set, an icon tap is ignored.
                if (onOpenFileListener != null) {
                    onOpenFileListener.onOpenFile(file);
                }
            }
        });
        ((TextView) holder.itemView.findViewById(R.id.review_file_name)).setText(file.name);
    }

    @Override
    protected Class getElementClass() {
        return BaseItem.class;
    }
}
