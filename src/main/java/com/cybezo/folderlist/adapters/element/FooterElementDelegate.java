/*
 * Binds footer rows for FooterElement items, each a single text line with an optional divider.
 * bindElement fills the text, then gives the holder either the delegate's default divider drawable
 * or null, depending on element.dividerVisible. The holder returns that drawable through
 * DividerOperateInterface and answers false to isPreviousDividerVisible.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ListAdapterDelegate;
import adapterdelegates.ListDividerItemDecoration.DividerOperateInterface;
import adapterdelegates.ListDividerItemDecoration.PreviousDividerInterface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class FooterElementDelegate extends ListAdapterDelegate {
    private Context context;
    private Drawable dividerDrawable;

    public FooterElementDelegate(Context context) {
        this.context = context;
        // Loaded once here and shared by every footer holder this delegate binds.
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.folder_home_footer, parent, false);
        return new FolderFooterHolder(view);
    }

    @Override
    protected Class<FooterElement> getElementClass() {
        return FooterElement.class;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        FooterElement element = (FooterElement) item;
        bindElement(element, position, holder, payloads);
    }

    protected void bindElement(FooterElement element, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        FolderFooterHolder footerHolder = ((FolderFooterHolder) holder);
        footerHolder.bind(element);
        // Passing null when the divider is hidden clears any drawable a recycled holder kept from
        // an earlier bind.
        footerHolder.setDividerDrawable(element.dividerVisible ? dividerDrawable : null);
    }

    public static class FolderFooterHolder extends RecyclerView.ViewHolder implements DividerOperateInterface, PreviousDividerInterface {
        @ViewBind(R.id.footer)
        private TextView footerText;
        private Drawable dividerDrawable;

        @Override
        public Drawable getDivider(int currentPosition) {
            return dividerDrawable;
        }

        public void setDividerDrawable(Drawable dividerDrawable) {
            this.dividerDrawable = dividerDrawable;
        }

        /**
         * ViewBinder fills footerText from R.id.footer, and bind uses it without a null check, so
         * the layout must provide that id.
         */
        public FolderFooterHolder(View convertView) {
            super(convertView);
            ViewBinder.bind(this, convertView);
        }


        /**
         * A footerColor of -1 keeps whatever colour the text already has, which may be the colour
         * left by an earlier element on a recycled holder.
         */
        public void bind(FooterElement element) {
            footerText.setText(element.text);
            if (element.footerColor != -1) {
                footerText.setTextColor(element.footerColor);
            }
        }

        @Override
        public boolean isPreviousDividerVisible() {
            // Always false for footer rows.
            return false;
        }
    }

}
