/*
 * Binds a search bar row for SearchElement items, made of a hint text, an optional right-hand icon
 * and a tappable search area. Two listeners are stored on the delegate: a View.OnClickListener for
 * the right icon and a ClickListener for the search area. Each bind uses whatever listeners are
 * set at that moment. The holder is an inner class, so it reads searchClickListener straight from
 * the delegate.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class SearchElementDelegate extends ListAdapterDelegate {
    private Context context;
    /**
     * Passed to the right icon unchanged on each bind, so a null value clears the icon's click
     * handler.
     */
    private View.OnClickListener clickListener;
    /**
     * Read by the holder's bind and again by the anonymous listener when the search area is
     * tapped.
     */
    private ClickListener searchClickListener;

    public SearchElementDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return new SearchElementHolder(LayoutInflater.from(context).inflate(R.layout.item_search_layout, parent, false));
    }

    /**
     * Takes effect only for rows bound after the call.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Told when the search area of a row is tapped.
     */
    public void setClickListener(ClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public interface ClickListener {
        void onSearchClick();
    }

    @Override
    protected Class getElementClass() {
        return SearchElement.class;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        SearchElement element = (SearchElement) item;
        bindElement(element, position, holder, payloads);
    }

    protected void bindElement(SearchElement element, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ((SearchElementHolder) holder).bind(element, clickListener);
    }

    class SearchElementHolder extends RecyclerView.ViewHolder {
        @ViewBind(R.id.search_layout)
        private View searchArea;
        @ViewBind(R.id.text_hint)
        private TextView textHint;
        @ViewBind(R.id.right_icon)
        private ImageView rightIcon;

        public SearchElementHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        /**
         * A rightIconRes of 0 hides the icon; any other value shows it with that image and the
         * given listener. The search-area listener is attached only when a ClickListener is
         * registered, so rows bound earlier get it only when they are bound again.
         */
        public void bind(SearchElement element, View.OnClickListener clickListener) {
            if (rightIcon != null) {
                if (element.rightIconRes == 0) {
                    rightIcon.setVisibility(View.GONE);
                } else {
                    rightIcon.setVisibility(View.VISIBLE);
                    rightIcon.setImageResource(element.rightIconRes);
                    rightIcon.setOnClickListener(clickListener);
                }
            }
            if (textHint != null) {
                textHint.setText(element.searchHintText);
            }
            if (searchArea != null && searchClickListener != null) {
                searchArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the delegate field at tap time, so a ClickListener replaced after
                        // bind is the one that gets called.
                        searchClickListener.onSearchClick();
                    }
                });
            }
        }
    }
}
