/*
 * Shows a blank-page row for ItemEmptyDelegate.Element items, made of an image and a line of text
 * taken from the element. The inflater is created once in the constructor and reused for every
 * holder. Binding flows from onBindViewHolder through bindElement to MyViewHolder.bind.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class ItemEmptyDelegate extends ListAdapterDelegate {
    private Context context;
    private LayoutInflater inflater;

    public ItemEmptyDelegate(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Uses the inflater built in the constructor and passes the parent for layout params
        // without attaching the row.
        return new MyViewHolder(inflater.inflate(R.layout.list_item_blankpage, parent, false));
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        Element element = (Element) item;
        bindElement(element, position, holder, payloads);
    }

    protected void bindElement(Element element, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ((MyViewHolder) holder).bind(element);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills icon and content from R.id.blank_image and R.id.blank_text.
            ViewBinder.bind(this, itemView);
        }

        @ViewBind(R.id.blank_image)
        private ImageView icon;
        @ViewBind(R.id.blank_text)
        private TextView content;

        /**
         * A null iconRes or an empty text leaves that view unchanged. Either the layout's own
         * content or the content from an earlier bind on a recycled holder stays visible. For
         * example, Element(null, "") changes nothing.
         */
        public void bind(Element element) {
            if (element.iconRes != null) {
                icon.setImageResource(element.iconRes);
            }

            if (!TextUtils.isEmpty(element.text)) {
                content.setText(element.text);
            }
        }
    }

    @Override
    protected Class getElementClass() {
        // Refers to the nested Element class declared below, so only instances of that class reach
        // bindElement.
        return Element.class;
    }

    /**
     * A blank-page row: its icon (null for none) and text.
     */
    public static class Element {
        public final Integer iconRes;
        public final String text;

        public Element(Integer iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }
    }
}
