/*
 * Draws one row per share the user made, for a list of their shares. The delegate claims
 * ShareProcess items. Its inner ViewHolder shows the item name, version, share time, status and
 * description, plus a progress line whose content depends on the share's access mode and on
 * whether progress data is present. proEnabled is read once in the constructor from the current
 * user's enterprise plan, and every holder bound later uses that value. The holder also supplies a
 * fixed divider to ListDividerItemDecoration through DividerOperateInterface.
 */
package com.cybezo.process.share.delegate;

import adapterdelegates.ListAdapterDelegate;
import adapterdelegates.ListDividerItemDecoration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.process.share.ShareUtils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class ShareInfoItemDelegate extends ListAdapterDelegate {
    Context context;
    boolean proEnabled;

    public ShareInfoItemDelegate(Context context) {
        this.context = context;
        // AppDataCache.getCurrentUser() and its enterprise must be available when the delegate is
        // constructed, because both are dereferenced here.
        proEnabled = EnterpriseInfo.FuncType.isType(AppDataCache.getCurrentUser().getEnterprise().plan_functional_type,
                EnterpriseInfo.FuncType.pro);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_my_share, parent, false));
    }

    @Override
    public boolean isForViewType(Object item) {
        return item instanceof ShareProcess;
    }

    /**
     * Binding ignores payloads, so any partial update redraws the whole row.
     */
    protected void bindProcess(ShareProcess process, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindProcess(process);
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindProcess((ShareProcess) item, position, holder, payloads);
    }

    /**
     * Inner class so it can read the delegate's context and proEnabled.
     */
    class ViewHolder extends RecyclerView.ViewHolder
            implements ListDividerItemDecoration.DividerOperateInterface {
        @ViewBind(R.id.tv_name)
        private TextView tvName;
        @ViewBind(R.id.tv_version)
        private TextView tvVersion;
        @ViewBind(R.id.tv_status)
        private TextView tvStatus;
        @ViewBind(R.id.iv_status)
        private ImageView ivStatus;
        @ViewBind(R.id.tv_time)
        private TextView tvTime;
        @ViewBind(R.id.tv_desc)
        private TextView tvDesc;
        @ViewBind(R.id.tv_progress)
        private TextView tvProgress;

        private Drawable divider;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
            // Each holder fetches the divider once, when it is created, and returns it for every
            // position.
            divider = ContextCompat.getDrawable(context, R.drawable.item_divider_list_manage_my_collection);
        }

        public void bindProcess(ShareProcess process) {
            DataTypes.SharedLink share_link = process.share_link;
            // item_version 2 shows "V2", while 0 or less shows the newest label.
            if (share_link.item_version > 0) {
                tvVersion.setText(String.valueOf("V" + share_link.item_version));
            } else
                tvVersion.setText(context.getString(R.string.newest));
            tvName.setText(share_link.item.name);
            // created is in seconds.
            tvTime.setText(context.getString(R.string.share_at, TimeUtils.formatTime(context.getResources(), process.created)));
            ShareUtils.setShareStatus(context, process, ivStatus, tvStatus);
            tvDesc.setText(ShareUtils.getShareDesc(context, share_link));
            // Progress figures are only shown for the pro plan
            if (proEnabled) {
                // When there is no progress object, collaborator shares show zero received and
                // zero not received rather than leaving the line empty.
                if (process.progress == null) {
                    if (share_link.access.equals(Access.collaborators.getValue())) {
                        tvProgress.setText(context.getString(R.string.has_received, 0) + "   " + "·" + "   " + context.getString(R.string.has_not_received, 0));
                    } else {
                        // Link shares show the view_count as opened and the preview_count as viewed.
                        tvProgress.setText(context.getString(R.string.has_access, share_link.view_count) + "   " + "·" + "   "
                                + context.getString(R.string.has_view, share_link.preview_count) + "   " + "·" + "   " + context.getString(R.string.has_save_or_download, share_link.download_count_total));
                    }
                } else {
                    if (share_link.access.equals(Access.collaborators.getValue())) {
                        // The not-received count is total_count minus finished_count. With total 5
                        // and finished 2, the line reads received 2 · not received 3.
                        tvProgress.setText(context.getString(R.string.has_received, process.progress.finished_count)
                                + "   " + "·" + "   " + context.getString(R.string.has_not_received, process.progress.total_count - process.progress.finished_count));
                    } else {
                        // Link shares ignore progress and show the same three link counters in
                        // either branch, joined by a dot with three spaces on each side.
                        tvProgress.setText(context.getString(R.string.has_access, share_link.view_count) + "   " + "·" + "   "
                                + context.getString(R.string.has_view, share_link.preview_count) + "   " + "·" + "   " + context.getString(R.string.has_save_or_download, share_link.download_count_total));
                    }
                }
            } else {
                tvProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public Drawable getDivider(int position) {
            return divider;
        }
    }
}
