/*
 * Builds the header card for a share the current user made. The delegate claims ShareProcess items
 * and inflates the header layout. Its inner ViewHolder fills the share title, status, message,
 * serial number, time, mode and description, then the shared item's thumbnail, name, version, date
 * and location. The goto area and path line listeners are stored on the delegate through its
 * setters and copied onto the holder during a full bind, so they must be set before rows are
 * bound. A "msg" payload takes a lighter path that only rewrites the message text.
 */
package com.cybezo.process.share.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.ShareUtils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.ExpandableTextView;
import com.cybezo.xmut.R;

import java.util.List;

public class OwnerShareInfoHeaderDelegate extends ListAdapterDelegate {

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewBind(R.id.iv_item)
        private ImageView ivItem;
        @ViewBind(R.id.tv_item_desc)
        private TextView tvItemDesc;

        @ViewBind(R.id.tv_path)
        private TextView tvPath;

        @ViewBind(R.id.tv_item_title)
        private TextView tvItemTitle;

        @ViewBind(R.id.tv_title)
        private TextView tvTitle;

        @ViewBind(R.id.tv_serial_number)
        private TextView tvSerialNum;

        @ViewBind(R.id.tv_status)
        private TextView tvStatus;

        @ViewBind(R.id.iv_status)
        private ImageView ivStatus;

        @ViewBind(R.id.tv_share_time)
        private TextView tvShareTime;

        @ViewBind(R.id.tv_share_mode)
        private TextView tvShareMode;

        @ViewBind(R.id.expand_msg)
        private ExpandableTextView tvMsg;

        @ViewBind(R.id.tv_share_desc)
        private TextView tvShareDesc;

        @ViewBind(R.id.tv_version)
        private TextView tvVersion;

        @ViewBind(R.id.ll_goto)
        private View llGoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void setGotoClickListener(View.OnClickListener gotoClickListener) {
            llGoto.setOnClickListener(gotoClickListener);
        }

        public void bindProcess(ShareProcess process) {
            DataTypes.SharedLink share_link = process.share_link;
            BaseItem item = share_link.item;
            // The title follows item.isFolder(): a folder share says a folder was shared, and
            // anything else says a file.
            if (item.isFolder()) {
                tvTitle.setText(context.getString(R.string.I_shared_a_folder));
            } else {
                tvTitle.setText(context.getString(R.string.I_shared_a_file));
            }
            ShareUtils.setShareStatus(context, process, ivStatus, tvStatus);
            tvMsg.setText(process.description);
            tvSerialNum.setText(process.serial_number);
            // created is in seconds.
            tvShareTime.setText(TimeUtils.formatTime(context.getResources(), process.created));
            // Collaborator access is detected by comparing access with the value of
            // Access.collaborators, and every other value is shown as a link share. access must be
            // non-null, since equals is called on it.
            if (share_link.access.equals(Access.collaborators.getValue())) {
                tvShareMode.setText(context.getString(R.string.share_to_colleague));
            } else {
                tvShareMode.setText(context.getString(R.string.share_by_link));
            }
            tvShareDesc.setText(ShareUtils.getShareDesc(context, share_link));

            ItemHolderTools.loadThumbnail(context, item, ivItem);
            tvItemTitle.setText(item.name);
            // A positive item_version is shown with a V prefix, so 3 becomes "V3". Zero or a
            // negative version shows the newest label.
            if (share_link.item_version > 0) {
                tvVersion.setText(String.valueOf("V" + share_link.item_version));
            } else {
                tvVersion.setText(context.getString(R.string.newest));
            }
            ItemHolderTools.showDate(context, item, tvItemDesc);

            // The location line first uses the item's path, whose last entry is the closest
            // folder: for path [Docs, Reports] it shows Reports highlighted inside the at_where
            // text. Otherwise it uses the full_space name, and it is hidden when neither exists.
            // Each branch sets visibility because recycled holders keep their previous state.
            if (item.path != null && item.path.size() > 0) {
                tvPath.setVisibility(View.VISIBLE);
                String folderName = item.path.get(item.path.size() - 1).name;
                String content = context.getString(R.string.at_where, folderName);
                tvPath.setText(SpannableHelper.highlight(content, folderName, Color.parseColor("#5a8dff")));
            } else if (item.full_space != null) {
                tvPath.setVisibility(View.VISIBLE);
                String spaceName = ItemHolderTools.getSpaceName(context, item.full_space);
                String content = context.getString(R.string.at_where, spaceName);
                tvPath.setText(SpannableHelper.highlight(content, spaceName, Color.parseColor("#5a8dff")));
            } else
                tvPath.setVisibility(View.GONE);
        }

        /**
         * Used by the "msg" payload path to update only the message without rebinding the rest of
         * the card.
         */
        public void setMessage(String description) {
            tvMsg.setText(description);
        }

        public void setPathClickListener(View.OnClickListener pathClickListener) {
            tvPath.setOnClickListener(pathClickListener);
        }
    }

    Context context;
    /**
     * Both listeners are held here until bind time. While one is null, the holder's view keeps
     * whatever listener it already has.
     */
    private View.OnClickListener gotoClickListener;
    private View.OnClickListener pathClickListener;

    public OwnerShareInfoHeaderDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_owner_share_info_header, null));
    }

    @Override
    public boolean isForViewType(Object item) {
        return item instanceof ShareProcess;
    }

    /**
     * Takes effect on the next full bind; rows that are already bound keep their previous
     * listener.
     */
    public void setGotoClickListener(View.OnClickListener gotoClickListener) {
        this.gotoClickListener = gotoClickListener;
    }

    protected void bindProcess(ShareProcess process, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only the first payload is read, through its toString(). An empty payload list, or any
        // value other than "msg" (case-insensitive), redoes the whole bind and reapplies the
        // listeners.
        if (payloads.size() > 0) {
            String payload = payloads.get(0).toString();
            // A "msg" payload only refreshes the description
            if (payload.equalsIgnoreCase("msg"))
                viewHolder.setMessage(process.description);
            else {
                viewHolder.bindProcess(process);
                if (gotoClickListener != null)
                    viewHolder.setGotoClickListener(gotoClickListener);
                if (pathClickListener != null)
                    viewHolder.setPathClickListener(pathClickListener);
            }
        } else {
            viewHolder.bindProcess(process);
            if (gotoClickListener != null)
                viewHolder.setGotoClickListener(gotoClickListener);
            if (pathClickListener != null)
                viewHolder.setPathClickListener(pathClickListener);
        }
    }

    public void setPathClickListener(View.OnClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        // The cast requires the item to be a ShareProcess, the type that isForViewType accepts.
        bindProcess((ShareProcess) item, position, holder, payloads);
    }
}
