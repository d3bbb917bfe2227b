/*
 * Binds rows whose element is a Feed.FeedItem to the item_feed_target layout. Each row gets a bare
 * view holder, and binding writes the target's name with a leading icon.
 */
package com.cybezo.folderlist.folderpage.feed;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.model.Feed;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * A target file of a feed, with its icon and name.
 */
public class FeedTarItemDelegate extends ListAdapterDelegate {
    private final LayoutInflater inflater;

    public FeedTarItemDelegate(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected Class getElementClass() {
        return Feed.FeedItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The anonymous holder only wraps the view, so each bind looks up the name view again.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_feed_target, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        Feed.FeedItem target = (Feed.FeedItem) item;
        TextView name = (TextView) holder.itemView.findViewById(R.id.name);
        name.setText(target.name);
        // Folders always get the personal-folder vector, and other targets get the icon
        // FileIconUtils picks from their name; the zeros leave the top, right and bottom drawables
        // empty.
        name.setCompoundDrawablesWithIntrinsicBounds(target.isFolder() ? R.drawable.vector_type_folder_personal : FileIconUtils.getFileIcon(target.name), 0, 0, 0);
    }
}
