package com.cybezo.department.space;

import adapterdelegates.ListDividerItemDecoration;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.tab.TabLayoutManager;
import com.cybezo.framework.tab.TabPageInterface;
import com.cybezo.model.department.Department;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.xmut.R;

/**
 * 部门内联系人展示界面
 */
public class DepartmentSpaceMemberListFragment extends BaseFragment implements TabPageInterface {

    /**
     * Set in onCreate from the "department" argument. The view is built after that, so it can
     * already read the director and id.
     */
    Department department;
    RecyclerView recyclerView;
    DepartmentSpaceMemberListFragment$SpaceMemberListAdapter memberAdapter;
    CustomRefreshLayout refreshLayout;
    /**
     * False means all members, so the first load always fetches every member.
     */
    boolean directMembersOnly = false;
    View loadingView;

    @Override
    protected String getPageName() {
        return DepartmentSpaceMemberListFragment.class.getSimpleName();
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.department_space_folder_list, null);
        refreshLayout=(CustomRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new DepartmentSpaceMemberListFragment$1(this));

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingView = view.findViewById(R.id.loading);
        // The loading view stays up and the list stays hidden until the first response arrives.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        memberAdapter = new DepartmentSpaceMemberListFragment$SpaceMemberListAdapter(getActivity(), department.getDirector());

        DepartmentSpaceMemberListFragment$2 memberLayoutManager = new DepartmentSpaceMemberListFragment$2(this, getActivity(), memberAdapter);
        recyclerView.setLayoutManager(memberLayoutManager);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));

        memberAdapter.setContactClickListener(new DepartmentSpaceMemberListFragment$3(this));

        memberAdapter.setTitleClickListener(new DepartmentSpaceMemberListFragment$5(this));

        memberAdapter.setSearchClickListener(new DepartmentSpaceMemberListFragment$4(this));
        recyclerView.setAdapter(memberAdapter);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The load starts last, so the adapter and its listeners exist before any response is
        // applied.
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
        // DepartmentSpaceMemberListFragment$6 handles the result.
        NetEngine.request(DepartmentApi.getDepartmentUsersNoPaging(department.getId(), directMembersOnly)).enqueue(new DepartmentSpaceMemberListFragment$6(this));
    }

    final void showFilterMenu() {
        // The current filter is passed in so the menu reflects the active choice.
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getActivity()).createMemberFilterMenu(directMembersOnly);
        dialog.setOnMenuItemClickListener(new DepartmentSpaceMemberListFragment$7(this));
        dialog.showDialog(getBaseActivity(), "department_member_filter");
    }

    @Override
    public void setPageVisible(boolean scrollToTop) {
        TabLayoutManager.notifyPageVisible(this, scrollToTop);
    }

    @Override
    public CharSequence getTitle() {
        int count=0;
        if(memberAdapter!=null){
            count=memberAdapter.contacts.size();
        }

        // Before any members load, the "all members" title falls back to the department's user
        // count. Example: 0 loaded and user_count 15 gives "Members 15". The direct filter has no
        // fallback.
        if(!directMembersOnly&&count<=0&&department!=null){
           count=department.getUser_count();
        }
        StringBuilder memberStr = new StringBuilder(getString(R.string.department_member));
        if (count> 0) {
            memberStr.append(" ").append(count);
        }
        return memberStr.toString();
    }

}
