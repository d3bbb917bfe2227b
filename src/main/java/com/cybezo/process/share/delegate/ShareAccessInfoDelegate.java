/*
 * Shows a shared link's counters in a stats layout: the view count, the preview count and the
 * total download count. onBindViewHolder casts the item to DataTypes.SharedLink and passes it
 * through bindLink to the holder. The holder's three TextViews are bound by ViewBinder from their
 * @ViewBind ids.
 */
package com.cybezo.process.share.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.DataTypes;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class ShareAccessInfoDelegate extends ListAdapterDelegate {


    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewBind(R.id.tv_access)
        private TextView tvAccess;

        @ViewBind(R.id.tv_preview)
        private TextView tvPreview;

        @ViewBind(R.id.tv_download)
        private TextView tvDownload;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void bindLink(DataTypes.SharedLink link) {
            // Counts go through String.valueOf so setText receives text. A bare int argument would
            // pick the overload that looks up a string resource id.
            tvAccess.setText(String.valueOf(link.view_count));
            tvPreview.setText(String.valueOf(link.preview_count));
            tvDownload.setText(String.valueOf(link.download_count_total));
        }
    }

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;

    public ShareAccessInfoDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_share_access_info, null));
    }

    protected void bindLink(DataTypes.SharedLink link, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindLink(link);
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        // The item must be a DataTypes.SharedLink, or this cast throws ClassCastException.
        bindLink((DataTypes.SharedLink) item, position, holder, payloads);
    }
}
