/*
 * Renders MenuItemBean entries as icon cells for a delegated RecyclerView adapter, inflating each
 * cell with the context given to the constructor. getElementClass ties the delegate to
 * MenuItemBean items, and the Holder sets the item's icon, dimming it when the item is disabled.
 */
package com.cybezo.contacts.addcontact.common;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.common.MenuItemBean;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class AddMemberActionDelegate extends ListAdapterDelegate {
    private Context context;

    public AddMemberActionDelegate(Context context) {
        super();
        this.context = context;
    }

    /**
     * The base delegate uses this class to pick which list items this delegate binds;
     * AddMemberFragment fills it with the add and delete action entries.
     */
    @Override
    protected Class getElementClass() {
        return MenuItemBean.class;
    }


    @Override
    protected void onBindViewHolder(Object content, int position, RecyclerView.ViewHolder holder, List list) {
        // The cast assumes only MenuItemBean items reach this delegate, which is the class
        // getElementClass returns.
        bind((MenuItemBean) content, position, holder, list);
    }

    /**
     * Payloads are ignored, so every bind redraws the whole cell.
     */
    protected void bind(MenuItemBean item, int position, RecyclerView.ViewHolder baseHolder, List<Object> payloads) {
        final Holder holder = (Holder) baseHolder;
        holder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because the RecyclerView attaches the view itself, while passing
        // viewGroup still lets the XML layout params apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.add_member_action_item, viewGroup, false));
    }

    class Holder extends RecyclerView.ViewHolder {
        @ViewBind(R.id.image)
        private ImageView icon;
        @ViewBind(R.id.name)
        private TextView name;

        public Holder(View itemView) {
            super(itemView);
            // Fills the @ViewBind fields from itemView; this must happen before bind touches icon.
            ViewBinder.bind(this, itemView);
        }

        public void bind(MenuItemBean menuItemBean) {
            icon.setImageResource(menuItemBean.ImageResNormal);
            // Both branches set alpha because holders are recycled and would otherwise keep the
            // previous item's opacity.
            if (menuItemBean.enable) {
                icon.setAlpha(1f);
            } else {
                icon.setAlpha(0.5f);
            }
        }
    }
}
