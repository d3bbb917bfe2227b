/*
 * Shows a loading row for LoadingElement items, where the only data bound is an optional fixed
 * height. LoadingItemHolder holds nothing but the inflated view, so bindElement works on itemView
 * directly.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.xmut.R;

import java.util.List;

public class ItemLoadingDelegate extends ListAdapterDelegate {
    private Context context;
    private LayoutInflater inflater;

    public ItemLoadingDelegate(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            // Reuses the constructor's inflater and passes the parent only for layout params.
            return new LoadingItemHolder(inflater.inflate(R.layout.folder_home_loading_item, parent, false));
        }

    @Override
    protected Class getElementClass() {
        return LoadingElement.class;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        LoadingElement element = (LoadingElement) item;
        bindElement(element, position, holder, payloads);
    }

    protected void bindElement(LoadingElement element, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // A height of 0 keeps the layout's own height, and 0 is what the no-argument constructor
        // leaves. A positive height such as 200 either replaces the existing params' height or
        // creates full-width params 200 pixels tall. setLayoutParams is called in both cases so
        // that the row is laid out again.
        if (element.height > 0) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, element.height);
            } else {
                layoutParams.height = element.height;
            }
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * A loading row; a height above 0 sets the row's height in pixels.
     */
    public static class LoadingElement {
        public int height;

        /**
         * Leaves height at 0, so the row keeps the height from its layout.
         */
        public LoadingElement() {
        }

        public LoadingElement(int height) {
            this.height = height;
        }
    }

    static class LoadingItemHolder extends RecyclerView.ViewHolder {
        LoadingItemHolder(View itemView) {
            super(itemView);
        }
    }
}
