/*
 * Adapter delegate for the tab strip row. Each Element item carries the tab titles and padding;
 * onCreateViewHolder inflates the tab layout with the stored Context, and each bind passes the
 * Element to the holder, attaches the tab click listener if one is set, and applies the
 * showDivider flag. The listener and the divider flag belong to the delegate and are read at bind
 * time, so changes to them reach only rows bound afterwards.
 */
package com.cybezo.process.collection.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.xmut.R;

import java.util.Arrays;
import java.util.List;

/**
 * Row holding a tab strip built from an Element.
 */
public class TabLayoutDelegate extends ListAdapterDelegate {
    /**
     * A null value leaves any listener already on a holder in place, since the bind skips the
     * call.
     */
    private OnTabClickListener tabClickListener;
    Context context;

    public TabLayoutDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new TabLayoutDelegate$ViewHolder(this, LayoutInflater.from(context).inflate(R.layout.layout_tab, parent, false));
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Defaults to true; it is public, so it can be written directly as well as through
     * setShowDivider.
     */
    public boolean showDivider = true;


    public void setTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * Element is the item class this delegate reports.
     */
    @Override
    protected Class getElementClass() {
        return Element.class;
    }

    protected void bindElement(Element element, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        TabLayoutDelegate$ViewHolder holder = (TabLayoutDelegate$ViewHolder) viewHolder;
        holder.bind(element);
        if (tabClickListener != null) {
            holder.setTabClickListener(tabClickListener);
        }
        holder.setDividerVisible(showDivider);
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder viewHolder, List payloads) {
        bindElement((Element) item, position, viewHolder, payloads);
    }

    public interface OnTabClickListener {
        /**
         * v is the CustomTabLayout that holds the tab.
         */
        void onTabClick(int position, CustomTabLayout.Tab tab, View v);
    }

    /**
     * The tab strip's titles and each tab's padding.
     */
    public static class Element {
        /**
         * Arrays.asList gives a fixed-size list backed by the titles array: adding or removing
         * throws UnsupportedOperationException, and changes made to the passed array show through.
         */
        private final List<String> tabInfos;
        /**
         * Padding values go straight to View.setPadding, so they are in pixels and default to 0.
         */
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;

        /**
         * Passing no titles gives an empty list, so no tabs are created.
         */
        public Element(String... titles) {
            tabInfos = Arrays.asList(titles);
        }

        public List<String> getTabInfos() {
            return tabInfos;
        }
    }
}
