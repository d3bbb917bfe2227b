/*
 * Holds the views of the collaboration info layout shared by both invitation activities and fills
 * them from either a folder bundle or a message bundle. The annotated fields are bound by
 * ViewBinder in the constructor, before any other method uses them. Both bind methods set the
 * button label with the same accepted test that the activities use to choose between opening and
 * joining. The click behaviour itself comes from setOperateListener.
 */
package com.cybezo.collab;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.Message;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

class CollabInfoViewHolder {
    private View rootView;
    private Context context;
    @ViewBind(R.id.loading) private View loading;
    @ViewBind(R.id.content) private View content;
    //collab
    @ViewBind(R.id.date) private TextView tvTime;
    @ViewBind(R.id.tv_collab_title) private TextView tvTitle;
    @ViewBind(R.id.tv_info) private TextView tvInfo;
    //folder
    @ViewBind(R.id.iv_folder) private ImageView ivFolder;
    @ViewBind(R.id.name) private TextView tvName;
    //bottom
    @ViewBind(R.id.btn_operate) private Button btnOperate;

    public CollabInfoViewHolder(Context context, View rootView) {
        this.rootView = rootView;
        ViewBinder.bind(this, rootView);
        this.context = context;
    }

    /**
     * Swaps the loading view for the content; CollabInfoActivity's onRefresh makes the loading
     * view visible again.
     */
    public void showContent() {
        content.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    public void setOperateListener(View.OnClickListener listener) {
        btnOperate.setOnClickListener(listener);
    }

    public void bindFolderItem(DataTypes.CollabFolderItemBundle bundle) {
        // The folder variant hides panel_item and shows panel_file; bindCollabItem leaves both
        // panels as the layout set them.
        content.findViewById(R.id.panel_item).setVisibility(View.GONE);
        content.findViewById(R.id.panel_file).setVisibility(View.VISIBLE);
        //item
        if (bundle.accepted > 0) {
            if (bundle.item.isExternalCollabFolder())
                ivFolder.setImageResource(R.drawable.vector_type_folder_collab_external);
            else
                ivFolder.setImageResource(R.drawable.vector_type_folder_collab_inside);
        } else {
            ivFolder.setImageResource(R.drawable.vector_type_folder_personal);
        }
        tvName.setText(bundle.item.name);
        //bottom
        if (bundle.accepted > 0) {
            btnOperate.setText(context.getString(R.string.open_folder));
        } else {
            btnOperate.setText(context.getString(R.string.join_collab));
        }
    }

    public void bindCollabItem(Message.CollabItemBundle bundle) {
        // The created time is formatted and then trimmed of surrounding whitespace.
        tvTime.setText(TimeUtils.formatTime(context.getResources(), bundle.created).trim());
        //title
        if ("group".equals(bundle.collab_type)) {
            tvTitle.setText(context.getString(R.string.someone_invite_group_to_collab, bundle.sender_name, bundle.group_name));
        } else if ("department".equals(bundle.collab_type)) {
            tvTitle.setText(context.getString(R.string.someone_invite_department_to_collab, bundle.sender_name, bundle.group_name));
        } else {
            tvTitle.setText(context.getString(R.string.someone_invite_you_to_collab, bundle.sender_name));
        }
        //item
        if (bundle.is_external_folder) {
            ivFolder.setImageResource(R.drawable.vector_type_folder_collab_external);
        } else {
            ivFolder.setImageResource(R.drawable.vector_type_folder_collab_inside);
        }
        tvName.setText(bundle.item_name);
        // isEmpty is true for both null and "", so the info line is hidden in either case;
        // visibility is set in both branches because the holder is rebound on updates.
        if (!TextUtils.isEmpty(bundle.invitation_message)) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(bundle.invitation_message);
        }
        else{
            tvInfo.setVisibility(View.GONE);
        }

        //bottom
        if (bundle.accepted > 0) {
            btnOperate.setText(context.getString(R.string.open_folder));
        } else {
            btnOperate.setText(context.getString(R.string.join_collab));
        }
    }
}
