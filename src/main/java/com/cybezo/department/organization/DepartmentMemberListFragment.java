/*
 * Shows one department's sub-departments followed by its members in a single pull-to-refresh list.
 * The department comes from the fragment arguments in onCreate and drives the title, the manager
 * mark and both requests. loadMembers starts the member request and, through loadChildren, the
 * sub-department request in parallel. Each success stores its list in its own field and calls
 * showRows, which rebuilds every row from both fields, so the replies may arrive in either order.
 * Only the member request ends the loading state.
 */
package com.cybezo.department.organization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.common.Blankpage;
import com.cybezo.contacts.HomeContactBaseFragment;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The members of the department in the "department" argument (from /department/user_list, all at
 * once), its director labelled as manager, below the departments right under it (/department/info);
 * pull to reload.
 */
public class DepartmentMemberListFragment extends BaseFragment {
    @ViewBind(R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    @ViewBind(R.id.list)
    RecyclerView recyclerView;
    @ViewBind(R.id.page_content)
    PageContainer pageContainer;

    /**
     * Read once in onCreate. It is null when the argument is missing, and setupActionLayout,
     * createView and loadMembers each check for that.
     */
    Department department;
    /**
     * Holds a mixed list: Department rows for the child delegate and Contact rows for the contact
     * delegate.
     */
    EmptyableListDelegationAdapter<Serializable> adapter;
    /**
     * Both lists start empty, so showRows can run as soon as either reply arrives. A list is
     * replaced only by a non-null reply list, so a failed or empty reply keeps the rows from
     * before.
     */
    private List<Department> children = new ArrayList<>();
    private List<Contact> members = new ArrayList<>();

    @Override
    protected String getPageName() {
        return DepartmentMemberListFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        department = (Department) getArguments().getSerializable("department");
    }

    @Override
    public void setupActionLayout(ActionLayoutManager manager) {
        super.setupActionLayout(manager);
        if (manager != null && department != null) {
            manager.setParams(ActionLayoutManager.Params.builder().setTitle(department.getName()).build());
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        ViewBinder.bind(this, view);
        ContactItemDelegate delegate = new ContactItemDelegate(getActivity(), true, true);
        // The director's id lets the contact delegate mark that member as manager. With no
        // director, no row is marked.
        if (department != null && department.getDirector() != null) {
            delegate.setManagerId(department.getDirector().getId());
        }
        delegate.setOnUserClickListener(new ContactItemDelegate.OnUserClickListener() {
            @Override
            public void onClickUser(Contact user) {
                startActivity(new Intent(getActivity(), ContactDetailActivity.class).putExtra(ContactDetailActivity.USER, user));
            }
        });
        adapter = new EmptyableListDelegationAdapter<Serializable>();
        // The departments below this one come first; a tap opens a department's own members.
        HomeContactBaseFragment.DepartmentSpaceItemDelegate childDelegate = new HomeContactBaseFragment.DepartmentSpaceItemDelegate(getActivity());
        childDelegate.setDepartmentSpaceListener(new HomeContactBaseFragment.DepartmentSpaceItemDelegate.DepartmentSpaceListener() {
            @Override
            public void onClickDepartment(Department child) {
                FragmentRedirector.openDepartmentMembers(getFragmentStackManager(), child);
            }
        });
        adapter.addDelegate(childDelegate);
        adapter.addDelegate(delegate);
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithText(getContext(), getString(R.string.has_no_colleague)));
        pageContainer.bindAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }
        });
        // The loading state is set before the first load, and finishLoading clears it whether the
        // member request succeeds or fails.
        pageContainer.setIsLoading(true);
        loadMembers();
        return view;
    }

    /**
     * Runs once on creation and again on each pull. Every run requests both lists anew, and the
     * rows update as each reply comes in.
     */
    void loadMembers() {
        // A missing department lists no one.
        if (department == null) {
            finishLoading();
            pageContainer.setIsEmpty(true);
            return;
        }
        loadChildren();
        // Fetches all members in one call, without paging. Results are applied inside
        // runOnUiThread because they touch views and the shared lists.
        NetEngine.request(DepartmentApi.getDepartmentUsersNoPaging(department.getId(), false)).enqueue(new NetCallBack<DataTypes.DepartmentContactsBundle>() {
            @Override
            public void onSuccess(final DataTypes.DepartmentContactsBundle response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishLoading();
                        // A null bundle or user list still ends loading but leaves the shown rows
                        // unchanged.
                        if (response != null && response.users != null) {
                            members = response.users;
                            showRows();
                        }
                    }
                });
            }

            @Override
            public void onFailure(NetworkException e) {
                // Only the loading state is cleared here, so the rows from the last successful
                // load stay on screen.
                handleException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishLoading();
                    }
                });
            }
        });
    }

    /**
     * Called only from loadMembers after its null check, so department is set here. A failure
     * leaves the loading state to the member request and keeps the earlier children.
     */
    void loadChildren() {
        NetEngine.request(DepartmentApi.getDepartmentInfo(department.getId(), false)).enqueue(new NetCallBack<DataTypes.DepartmentInfoBundle>() {
            @Override
            public void onSuccess(final DataTypes.DepartmentInfoBundle response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.department != null && response.department.children != null) {
                            children = response.department.children;
                            showRows();
                        }
                    }
                });
            }

            @Override
            public void onFailure(NetworkException e) {
                handleException(e);
            }
        });
    }

    /**
     * Children always come before members. For example, 2 children and 3 members give the rows
     * [child, child, member, member, member]. The adapter gets a new list, not either field
     * itself.
     */
    private void showRows() {
        List<Serializable> rows = new ArrayList<Serializable>(children);
        rows.addAll(members);
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops both the pull-to-refresh spinner and the page's loading state.
     */
    void finishLoading() {
        refreshLayout.setRefreshing(false);
        pageContainer.setIsLoading(false);
    }
}
