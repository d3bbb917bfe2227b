/*
 * Shows one department's members in a pull-to-refresh list, with a loading view in front until the
 * first response. createView wires the adapter's search, title and member taps and then starts
 * loadMembers. The network callback saves successful results to ContactService and posts
 * ShowMembers to the UI thread, which hides the loading view, fills and rebuilds the adapter and
 * notifies the tab layout. The directMembersOnly flag is shared by the request, the filter menu
 * and the title count; changing it from the filter menu reloads the list.
 */
package com.cybezo.department.space;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListDividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.MenuItemBean;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.coredata.ContactService;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.tab.TabLayoutManager;
import com.cybezo.framework.tab.TabPageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.search.SearchActivity;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.xmut.R;

/**
 * 部门内联系人展示界面
 */
public class DepartmentSpaceMemberListFragment extends BaseFragment implements TabPageInterface {

    /**
     * Read in onCreate; createView uses it without a check, so it must run after onCreate.
     */
    Department department;
    RecyclerView recyclerView;
    DepartmentSpaceMemberListFragment$SpaceMemberListAdapter memberAdapter;
    CustomRefreshLayout refreshLayout;
    /**
     * Starts false, so the first load asks for all members.
     */
    boolean directMembersOnly = false;
    View loadingView;

    @Override
    protected String getPageName() {
        return DepartmentSpaceMemberListFragment.class.getSimpleName();
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Uses the department_space_folder_list layout, which provides the refresh layout, list
        // and loading view looked up below.
        View view = inflater.inflate(R.layout.department_space_folder_list, null);
        refreshLayout=(CustomRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new MemberRefreshListener(this));

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingView = view.findViewById(R.id.loading);
        // The list stays hidden behind the loading view until ShowMembers runs for the first
        // response, whether it succeeded or failed.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The department's director is passed on to the member delegate's setDirector.
        memberAdapter = new DepartmentSpaceMemberListFragment$SpaceMemberListAdapter(getActivity(), department.getDirector());

        MemberLayoutManager memberLayoutManager = new MemberLayoutManager(this, getActivity(), memberAdapter);
        recyclerView.setLayoutManager(memberLayoutManager);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));

        memberAdapter.setContactClickListener(new OpenContactDetail(this));

        memberAdapter.setTitleClickListener(new OpenFilterMenu(this));

        memberAdapter.setSearchClickListener(new OpenMemberSearch(this));
        recyclerView.setAdapter(memberAdapter);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Loading starts when the view is created, so each new view fetches again.
        loadMembers();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        department = (Department) getArguments().getSerializable("department");
    }

    final void loadMembers() {
        // Fetches every member in one request, filtered by directMembersOnly.
        // MembersCallback handles the result.
        NetEngine.request(DepartmentApi.getDepartmentUsersNoPaging(department.getId(), directMembersOnly)).enqueue(new MembersCallback(this));
    }

    final void showFilterMenu() {
        // The menu is built with the current filter; FilterMenuListener decides the choice by
        // comparing the tapped text with the direct-members string.
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getActivity()).createMemberFilterMenu(directMembersOnly);
        dialog.setOnMenuItemClickListener(new FilterMenuListener(this));
        dialog.showDialog(getBaseActivity(), "department_member_filter");
    }

    @Override
    public void setPageVisible(boolean scrollToTop) {
        // ShowMembers calls this with false after each response.
        TabLayoutManager.notifyPageVisible(this, scrollToTop);
    }

    /**
     * Uses the number of loaded contacts. When none are loaded and all members are shown, it falls
     * back to the department's user_count. Example: 0 loaded, all members, user_count 25 gives the
     * label plus " 25"; the direct filter with 0 loaded gives the bare label.
     */
    @Override
    public CharSequence getTitle() {
        int count=0;
        if(memberAdapter!=null){
            count=memberAdapter.contacts.size();
        }

        if(!directMembersOnly&&count<=0&&department!=null){
           count=department.getUser_count();
        }
        StringBuilder memberStr = new StringBuilder(getString(R.string.department_member));
        if (count> 0) {
            memberStr.append(" ").append(count);
        }
        return memberStr.toString();
    }

    /**
     * Pull to refresh reloads the members with the active filter.
     */
    static class MemberRefreshListener implements CustomRefreshLayout.OnRefreshListener {
        final DepartmentSpaceMemberListFragment fragment;

        MemberRefreshListener(DepartmentSpaceMemberListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            fragment.loadMembers();
        }
    }

    /**
     * The member list's vertical layout, made for the list's adapter.
     */
    static class MemberLayoutManager extends LinearLayoutManager {
        final DepartmentSpaceMemberListFragment fragment;

        MemberLayoutManager(DepartmentSpaceMemberListFragment fragment, Context context, DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter) {
            super(context);
            this.fragment = fragment;
        }
    }

    /**
     * A member's row opens the contact's detail page.
     */
    static class OpenContactDetail implements ItemClickListener<Contact> {
        final DepartmentSpaceMemberListFragment fragment;

        OpenContactDetail(DepartmentSpaceMemberListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, Contact contact, int position) {
            Intent intent = new Intent(fragment.getActivity(), ContactDetailActivity.class);
            // The contact goes to the detail page as the "user" extra.
            intent.putExtra("user", contact);
            fragment.startActivity(intent);
        }
    }

    /**
     * The search row opens the search of the department's members.
     */
    static class OpenMemberSearch implements SearchElementDelegate.ClickListener {
        final DepartmentSpaceMemberListFragment fragment;

        OpenMemberSearch(DepartmentSpaceMemberListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSearchClick() {
            fragment.startActivity(new Intent(fragment.getActivity(), SearchActivity.class).setAction("fangcloud.action.search.department.member")
                    .putExtra("department", fragment.department));
        }
    }

    /**
     * The filter title opens the direct / all members menu.
     */
    static class OpenFilterMenu implements ItemClickListener<TitleElement> {
        final DepartmentSpaceMemberListFragment fragment;

        OpenFilterMenu(DepartmentSpaceMemberListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, TitleElement item, int position) {
            fragment.showFilterMenu();
        }
    }

    static class MembersCallback implements NetCallBack<DataTypes.DepartmentContactsBundle> {
        final DepartmentSpaceMemberListFragment fragment;

        MembersCallback(DepartmentSpaceMemberListFragment departmentSpaceMemberListFragment) {
            fragment = departmentSpaceMemberListFragment;
        }

        @Override
        public void onSuccess(DataTypes.DepartmentContactsBundle bundle) {
            // Contacts are cached only when the response reports success; the bundle is posted
            // either way, and ShowMembers checks success again.
            if (bundle != null && bundle.success) {
                ContactService.getInstance(fragment.getContext()).saveContacts(bundle.users);
            }
            fragment.runOnUiThread(new ShowMembers(this, bundle));
        }

        @Override
        public void onFailure(NetworkException exception) {
            fragment.handleException(exception);
            // Post an empty result so the loading view and refresh spinner are dismissed.
            fragment.runOnUiThread(new ShowMembers(this, null));
        }
    }

    static class ShowMembers implements Runnable {
        final DataTypes.DepartmentContactsBundle bundle;
        final MembersCallback parent;

        ShowMembers(MembersCallback callback, DataTypes.DepartmentContactsBundle bundle) {
            parent = callback;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // Loading view, list visibility and refresh spinner are reset for every result. On a
            // failure or an unsuccessful bundle, the adapter keeps its earlier rows.
            parent.fragment.loadingView.setVisibility(View.GONE);
            parent.fragment.recyclerView.setVisibility(View.VISIBLE);
            parent.fragment.refreshLayout.setRefreshing(false);
            // has_more adds the footer row.
            if (bundle != null && bundle.success) {
                parent.fragment.memberAdapter.setContacts(bundle.users);
                parent.fragment.memberAdapter.rebuildItems(parent.fragment.directMembersOnly, bundle.has_more);
            }
            parent.fragment.setPageVisible(false);

        }
    }

    static class FilterMenuListener implements MenuItemClickListener {
        final DepartmentSpaceMemberListFragment fragment;

        FilterMenuListener(DepartmentSpaceMemberListFragment departmentSpaceMemberListFragment) {
            fragment = departmentSpaceMemberListFragment;
        }

        @Override
        public void onMenuItemClick(MenuItemBean menuItemBean, View view, int i) {
            boolean direct;
            // Any item whose text is not the direct-members string means all members.
            if (fragment.getString(R.string.direct_members).equals(menuItemBean.text))
                direct = true;
            else
                direct = false;
            // Choosing the filter that is already active does nothing and starts no request.
            if (fragment.directMembersOnly != direct) {
                fragment.directMembersOnly = direct;
                // This spinner is cleared again in ShowMembers when the
                // response is handled.
                fragment.refreshLayout.setRefreshing(true);
                fragment.loadMembers();
                return;
            } else {
                return;
            }
        }
    }
}
