/*
 * Content part of a swipeable space row, holding the icon, name and info views bound through
 * ViewBind. The owning delegate supplies the divider on each bind, so getDivider returns null
 * until setDivider has been called.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListDividerItemDecoration;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

class HomePersonalAndCollabFragment$CustomDelegate$ItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    @ViewBind(R.id.company_icon)
    private ImageView icon;
    @ViewBind(R.id.depart_name)
    private TextView name;
    @ViewBind(R.id.depart_info)
    private TextView info;
    final HomePersonalAndCollabFragment$CustomDelegate delegate;
    private Drawable divider;

    public HomePersonalAndCollabFragment$CustomDelegate$ItemHolderV2(HomePersonalAndCollabFragment$CustomDelegate delegate, View itemView) {
        super(itemView);
        this.delegate = delegate;
        ViewBinder.bind(this, itemView);
    }

    @Override
    public Drawable getDivider(int position) {
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    /**
     * Views that binding left null are skipped, so a layout missing one of these ids still fills
     * the rest. The info view is made visible on every bind, and an icon of 0 sets no image.
     */
    public void bindItem(String mainInfo, String secondInfo, int icon) {
        if (name != null) {
            name.setText(mainInfo);
        }
        if (info != null) {
            info.setText(secondInfo);
            info.setVisibility(View.VISIBLE);
        }
        if (this.icon != null) {
            this.icon.setImageResource(icon);
        }
    }
}
