/*
 * Renders spacer rows for DividerElement items. Each row has a space view whose height and
 * background can be set, and a line view that can be shown or hidden. Data flows from
 * onBindViewHolder through bindElement to DividerHolder.bind. The holder implements
 * PreviousDividerInterface and answers false to isPreviousDividerVisible.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ListAdapterDelegate;
import adapterdelegates.ListDividerItemDecoration.PreviousDividerInterface;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybezo.xmut.R;

import java.util.List;

public class DividerElementDelegate extends ListAdapterDelegate {
    private Context context;

    public DividerElementDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return new DividerHolder(LayoutInflater.from(context).inflate(R.layout.folder_home_divider, parent, false));
    }

    @Override
    protected Class<DividerElement> getElementClass() {
        return DividerElement.class;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        DividerElement element = (DividerElement) item;
        bindElement(element, position, holder, payloads);
    }

    protected void bindElement(DividerElement element, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ((DividerHolder) holder).bind(element);
    }

    /**
     * The two views are looked up once with findViewById and are not null-checked later, so the
     * layout must contain both R.id.space and R.id.divider.
     */
    class DividerHolder extends RecyclerView.ViewHolder implements PreviousDividerInterface {
        private View spaceView;
        private View dividerView;

        public void setDividerColor(int color) {
            dividerView.setBackgroundColor(color);
        }

        public DividerHolder(View itemView) {
            super(itemView);
            spaceView = itemView.findViewById(R.id.space);
            dividerView = itemView.findViewById(R.id.divider);

        }

        /**
         * A colour of 0 means "keep the current colour". A recycled holder therefore keeps the
         * colour from an earlier element, and a fully transparent colour cannot be set through
         * this path.
         */
        public void bind(DividerElement element) {
            setSpaceHeight(element.height);
            if (element.bgColor != 0) {
                setSpaceColor(element.bgColor);
            }
            if (element.lineColor != 0) {
                setDividerColor(element.lineColor);
            }
            dividerView.setVisibility(element.lineVisible ? View.VISIBLE : View.GONE);
        }

        public void setSpaceColor(int color) {
            spaceView.setBackgroundColor(color);
        }

        /**
         * A null height leaves the layout untouched. The cast requires the space view's params to
         * be LinearLayout params. If the view has no params yet, height 16 gives it full-width
         * params 16 pixels tall. setLayoutParams is called in both branches so the new height
         * takes effect.
         */
        public void setSpaceHeight(Integer height) {
            if (height != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else {
                    layoutParams.height = height;
                }
                spaceView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public boolean isPreviousDividerVisible() {
            return false;
        }
    }

}
