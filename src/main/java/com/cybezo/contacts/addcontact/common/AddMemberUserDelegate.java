/*
 * Renders User items, Group and Department included, as grid cells with an avatar, a name and a
 * delete badge. isForViewType claims any User. bind passes the user, the editable flag and a click
 * listener to the Holder, which picks the avatar by type and shows the badge only when editable. A
 * badge click reaches itemClickListener with the user and its position.
 */
package com.cybezo.contacts.addcontact.common;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class AddMemberUserDelegate extends ListAdapterDelegate {
    /**
     * Starts false, so badges stay hidden until setEditable(true). The flag is read at bind time,
     * so a change shows only after the adapter rebinds.
     */
    private boolean editable = false;
    private Context context;
    /**
     * Called when a delete badge is clicked; a null listener makes badge clicks do nothing.
     */
    ItemClickListener<User> itemClickListener;

    public AddMemberUserDelegate(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean isForViewType(Object content) {
        return content instanceof User;
    }

    public void setItemClickListener(ItemClickListener<User> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onBindViewHolder(Object content, int position, RecyclerView.ViewHolder holder, List list) {
        bind((User) content, position, holder, list);
    }

    /**
     * A new listener is built on each bind, capturing this user and the position at bind time, so
     * a recycled holder reports the item it currently shows.
     */
    protected void bind(final User user, final int position, RecyclerView.ViewHolder baseHolder, List<Object> payloads) {
        final Holder holder = (Holder) baseHolder;
        holder.bind(user, editable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, user, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.add_member_item, viewGroup, false));
    }

    class Holder extends RecyclerView.ViewHolder {
        @ViewBind(R.id.image)
        private ImageView icon;
        @ViewBind(R.id.name)
        private TextView name;
        @ViewBind(R.id.delete_image)
        private View deleteView;
        @ViewBind(R.id.image_text)
        private TextView iconText;

        public Holder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void bind(User morModel, boolean canDelete, View.OnClickListener onClickListener) {
            // Group and Department get fixed drawables; every other User gets its own head through
            // bindHeadWithActive with false.
            if (morModel instanceof Group) {
                UserItemHolderTools.resetHead(icon, iconText, R.drawable.vector_circle_group);
            } else if (morModel instanceof Department) {
                UserItemHolderTools.resetHead(icon, iconText, R.drawable.vector_circle_department);
            } else {
                UserItemHolderTools.bindHeadWithActive(icon, iconText, morModel, false);
            }
            name.setText(morModel.getName());
            // GONE leaves no space for a hidden badge; the listener is still set when the badge is
            // hidden.
            deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
            deleteView.setOnClickListener(onClickListener);
        }

    }

    /**
     * Changes only future binds; the caller must notify the adapter to redraw cells already on
     * screen.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
