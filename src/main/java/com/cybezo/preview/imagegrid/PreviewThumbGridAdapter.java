/*
 * RecyclerView adapter that shows a grid of file thumbnails at one fixed size. Each cell is
 * inflated with its image sized to imageSize. On binding, the cell shows the loading drawable
 * while ImageLoaderHelper fetches the thumbnail by file version key, item id and session id.
 * setItems swaps the list and redraws every cell, and taps go to the listener handed to each view
 * holder.
 */
package com.cybezo.preview.imagegrid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.baseutils.imagecache.IImageLoadListener;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.model.item.FileItem;
import com.cybezo.xmut.R;

import java.util.ArrayList;

public class PreviewThumbGridAdapter extends RecyclerView.Adapter {
    protected Context context;
    private ArrayList<FileItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private PreviewItemViewHolder.OnItemClickListener itemClickListener;
    private ImageSize imageSize;
    /**
     * Stays -1 when the shorter constructor is used, which passes -1 through to the loader.
     */
    private long sessionId = -1;


    public PreviewThumbGridAdapter(Context context, ImageSize imageSize, long sessionId, PreviewItemViewHolder.OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.imageSize = imageSize;
        this.sessionId = sessionId;
        this.inflater = LayoutInflater.from(this.context);
    }

    public PreviewThumbGridAdapter(Context context, ImageSize imageSize, PreviewItemViewHolder.OnItemClickListener itemClickListener) {
        this(context, imageSize, -1, itemClickListener);
    }

    @Override
    public int getItemCount() {
        // setItems can store null, in which case the grid shows no cells.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only ever builds PreviewItemViewHolder.
        bindItem((PreviewItemViewHolder) holder, position);
    }

    public void bindItem(PreviewItemViewHolder holder, int position) {
        final FileItem item = items.get(position);
        // The overlay is hidden and the placeholder set before loading, so a recycled cell does
        // not keep showing the previous item's thumbnail while the new one loads.
        holder.overlayView.setVisibility(View.GONE);
        holder.thumbImage.setImageResource(R.drawable.vector_preview_loading);
        ImageLoaderHelper.getInstance(context).loadThumbnail(holder.thumbImage, item.getFile_version_key(), item.getId(), sessionId, R.drawable.vector_preview_loading, new ThumbLoadListener(this));
    }

    public void setItems(ArrayList<FileItem> items) {
        // Keeps the caller's list itself, so later changes to that list reach the grid only after
        // another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    public PreviewItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params from XML are not applied; only the
        // thumbnail's params are set below.
        View view = inflater.inflate(R.layout.preview_image_pager_item_layout, null, false);
        PreviewItemViewHolder holder = new PreviewItemViewHolder(view, itemClickListener);
        ViewGroup.LayoutParams params = holder.thumbImage.getLayoutParams();
        // Width and height come straight from imageSize, so every thumbnail cell gets the same
        // size whatever the picture's own shape.
        params.width = imageSize.getWidth();
        params.height = imageSize.getHeight();
        holder.thumbImage.setLayoutParams(params);
        return holder;
    }

    /**
     * A thumbnail's load: the cell keeps the picture it got, or the loading picture as its error
     * picture.
     */
    static class ThumbLoadListener implements IImageLoadListener {
        final PreviewThumbGridAdapter adapter;

        /**
         * A new listener is made on each bind and holds only the adapter.
         */
        ThumbLoadListener(PreviewThumbGridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onLoadSuccess(String key, View view, String filePath) {
        }

        @Override
        public void onLoadFail(String key, View view, String reason) {
        }
    }
}
