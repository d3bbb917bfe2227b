/*
 * Builds a department card from the Department argument read in onCreate. createView sets the
 * head, name and member count, then fills the list from one unpaged request for the department's
 * users. Rows come from GroupDetailFragment.memberAdapter, so they look and respond to taps as on
 * the group page. The list stays empty until the request answers; a failure goes to
 * handleException and leaves it empty.
 */
package com.cybezo.contacts.detail.department;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.contacts.detail.group.GroupDetailFragment;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import adapterdelegates.adapter.ListDelegationAdapter;

/**
 * A department's card (argument "department_info") and its members, those of the departments
 * below it too (/department/user_list); a member opens the colleague's detail.
 */
public class DepartmentDetailFragment extends BaseFragment {
    Department department;
    ListDelegationAdapter<Contact> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Department under this key, since createView uses it without a
        // null check.
        department = (Department) getArguments().getSerializable("department_info");
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_group_detail_fragment, null);
        UserItemHolderTools.setHeadResource((CircleHeadView) view.findViewById(R.id.icon_area), R.drawable.vector_circle_department);
        ((TextView) view.findViewById(R.id.name)).setText(department.getName());
        ((TextView) view.findViewById(R.id.info)).setText(getString(R.string.member_by_count, department.getUser_count()));
        adapter = GroupDetailFragment.memberAdapter(this);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        // The count shown above is the argument's user_count, not the size of this list. The
        // request is sent on every createView, so a recreated view loads again.
        NetEngine.request(DepartmentApi.getDepartmentUsersNoPaging(department.getId(), false)).enqueue(new NetCallBack<DataTypes.DepartmentContactsBundle>() {
            @Override
            public void onSuccess(final DataTypes.DepartmentContactsBundle result) {
                // Items are replaced and the list refreshed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(result.users);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
        return view;
    }
}
