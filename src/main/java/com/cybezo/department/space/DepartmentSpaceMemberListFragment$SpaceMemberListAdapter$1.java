package com.cybezo.department.space;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.department.delegate.DepartmentMemberItemDelegate;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;

import java.util.List;

/**
 * Member rows whose tap goes to the adapter's contact listener, with the row and its position.
 */
class DepartmentSpaceMemberListFragment$SpaceMemberListAdapter$1 extends DepartmentMemberItemDelegate {
    final DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter;

    DepartmentSpaceMemberListFragment$SpaceMemberListAdapter$1(DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter, Context context, UserInfo currentUser, boolean includeMe, boolean showManager) {
        super(context, currentUser, includeMe, showManager);
        this.adapter = adapter;
    }

    @Override
    protected void onBindViewHolder(final Object item, final int position, RecyclerView.ViewHolder holder, List payloads) {
        super.onBindViewHolder(item, position, holder, payloads);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.contactClickListener != null) {
                    adapter.contactClickListener.onItemClick(v, (Contact) item, position);
                }
            }
        });
    }
}
