/*
 * Shows a group card from the arguments built by createArguments, then loads the group's members
 * into a list whose rows come from memberAdapter. DepartmentDetailFragment uses memberAdapter too,
 * so a change there changes both pages. Of the four argument keys, only group_info and
 * collab_context are read back in this class.
 */
package com.cybezo.contacts.detail.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.GroupApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import adapterdelegates.adapter.ListDelegationAdapter;

/**
 * A group's card and its members (/group/user_list); a member opens the colleague's detail.
 */
public class GroupDetailFragment extends BaseFragment {
    Group group;
    boolean collabContext;
    ListDelegationAdapter<Contact> adapter;

    /**
     * The keys written here must match the ones onCreate reads, so a renamed key has to change in
     * both places.
     */
    public static Bundle createArguments(Group group, boolean containMe, boolean hasAccept, boolean collabContext) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_info", group);
        bundle.putBoolean("contain_me", containMe);
        bundle.putBoolean("has_accept", hasAccept);
        bundle.putBoolean("collab_context", collabContext);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = (Group) getArguments().getSerializable("group_info");
        // False when the key is absent; it is passed on to the member request.
        collabContext = getArguments().getBoolean("collab_context");
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_group_detail_fragment, null);
        UserItemHolderTools.setHeadResource((CircleHeadView) view.findViewById(R.id.icon_area), R.drawable.vector_circle_group);
        ((TextView) view.findViewById(R.id.name)).setText(group.getName());
        ((TextView) view.findViewById(R.id.info)).setText(getString(R.string.member_by_count, group.getUser_count()));
        adapter = memberAdapter(this);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        // The member count above comes from the Group argument, not from this list. The response's
        // users replace the adapter's items on the UI thread; a failure leaves the list empty.
        NetEngine.request(GroupApi.getGroupMembers(group.getId(), collabContext, null, true)).enqueue(new NetCallBack<DataTypes.GroupMemberListBundle>() {
            @Override
            public void onSuccess(final DataTypes.GroupMemberListBundle result) {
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

    /**
     * Rows of members; a tap opens the member's detail.
     */
    public static ListDelegationAdapter<Contact> memberAdapter(final BaseFragment page) {
        // includeMe is true, so the signed-in user's row is marked. showManager is false and no
        // manager id is set, so no manager label appears.
        ContactItemDelegate delegate = new ContactItemDelegate(page.getActivity(), true, false);
        delegate.setOnUserClickListener(new ContactItemDelegate.OnUserClickListener() {
            @Override
            public void onClickUser(Contact user) {
                // Opens ContactDetailActivity with the tapped contact under USER, the extra that
                // activity requires.
                page.startActivity(new Intent(page.getActivity(), ContactDetailActivity.class).putExtra(ContactDetailActivity.USER, user));
            }
        });
        // Each call makes a fresh adapter with a single delegate; it holds no items until setItems
        // is called.
        ListDelegationAdapter<Contact> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(delegate);
        return adapter;
    }
}
