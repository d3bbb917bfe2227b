package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.xmut.R;

import java.util.List;

/**
 * Delegate for blank-page rows backed by VerticalEmptyDelegate.Element.
 */
public class VerticalEmptyDelegate extends ListAdapterDelegate {

    private Context context;
    private LayoutInflater inflater;

    public VerticalEmptyDelegate(Context context) {
        this.context = context;
        // Inflater is created once from the constructor context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new VerticalEmptyDelegate$MyViewHolder(inflater.inflate(R.layout.list_item_vertical_blank_page, parent, false));
    }

    protected void bindElement(VerticalEmptyDelegate.Element element, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        VerticalEmptyDelegate$MyViewHolder myViewHolder = (VerticalEmptyDelegate$MyViewHolder) holder;
        myViewHolder.bind(element);
    }

    @Override
    protected Class<VerticalEmptyDelegate.Element> getElementClass() {
        return VerticalEmptyDelegate.Element.class;
    }

    // Untyped entry point from the base delegate, forwarded to the typed bind
    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindElement((VerticalEmptyDelegate.Element) item, position, holder, payloads);
    }

    /**
     * A blank-page row: an icon (null keeps the shown one), a main and a sub line, and their text
     * sizes in sp (0 or less keeps the layout's).
     */
    public static class Element implements java.io.Serializable {
        public Integer imageRes;
        public String text;
        public String subText;
        public float textSize;
        public float subTextSize;

        public void setContent(String text) {
            this.text = text;
        }
    }
}
