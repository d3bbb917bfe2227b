/*
 * Adapter delegate for rows of type Element: a single TextView showing text with a left icon,
 * colour and size all taken from the element. Because getElementClass returns Element, every
 * Element in the list is bound here.
 */
package com.cybezo.process.review.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.List;

import adapterdelegates.ListAdapterDelegate;

/**
 * A row of an icon and a text (such as "add file"); a tap goes to the item click listener.
 */
public class ImageTextDelegate extends ListAdapterDelegate {
    private final Context context;

    public ImageTextDelegate(Context context) {
        this.context = context;
    }

    /**
     * Serializable, so lists holding these rows can be put in a bundle; icon is a drawable
     * resource id, and 0 shows no icon.
     */
    public static class Element implements Serializable {
        public final int icon;
        public final String text;
        public final int textColor;
        public final float textSize;

        public Element(int icon, String text, int textColor, float textSize) {
            this.icon = icon;
            this.text = text;
            this.textColor = textColor;
            this.textSize = textSize;
        }
    }

    @Override
    protected Class getElementClass() {
        return Element.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_image_text_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        Element element = (Element) item;
        // The inflated layout's root must be the TextView itself, or this cast fails.
        TextView text = (TextView) holder.itemView;
        text.setText(element.text);
        text.setTextColor(element.textColor);
        // The size is read as sp, e.g. 14f gives 14sp text that scales with the user's font
        // setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.textSize);
        text.setCompoundDrawablesWithIntrinsicBounds(element.icon, 0, 0, 0);
    }
}
