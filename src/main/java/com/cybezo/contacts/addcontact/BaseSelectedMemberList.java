/*
 * Review screen that lists an already chosen set of users under a search header and returns those
 * the user took out. onCreate reads "selected_list" and an optional "empty_text_hint" from the
 * extras. It then sets up the RecyclerView with an adapter whose delegates the subclass supplies,
 * and wraps the list in a SelectManager. Whenever the manager changes, its listener redraws the
 * list (departments, then groups, then contacts) and the action bar, and an empty list shows the
 * hint page. Pull to refresh submits, and the result is the original list minus whatever is still
 * selected.
 */
package com.cybezo.contacts.addcontact;

import adapterdelegates.ListDividerItemDecoration;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.framework.select.SelectChangedListener;
import com.cybezo.framework.select.SelectManageInterface;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only display selected member and delete operation
 */
public abstract class BaseSelectedMemberList extends BaseActionBarActivity implements SelectManageInterface {
    /**
     * The list passed in. getUnselectedUsers removes the still-selected entries from it in place,
     * so afterwards it holds only the removed users.
     */
    protected ArrayList<User> selectedList;
    @ViewBind(R.id.selectedList)
    private RecyclerView selectedListView;

    /**
     * Still null while createSelectManager runs, because that method builds a local manager of the
     * same name. The listener's first call therefore skips showUsers and only sets up the action
     * bar.
     */
    SelectManager<User> selectManager;

    @ViewBind(R.id.refresh_layout)
    private CustomRefreshLayout refresh_layout;
    private BaseSearchableAdapter adapter;
    @ViewBind(R.id.pageContent)
    private PageContainer pageContent;

    private String emptyTextHint;

    protected SelectManager createSelectManager(ArrayList<User> selectedList) {
        final SelectChangedListener selectChangedListener = new SelectChangedListener() {
            @Override
            public void onSelectChanged() {
                if (selectManager != null) {
                    showUsers(selectManager.getSelected(true));
                }
                setupActionBar();
            }
        };
        SelectManager<User> selectManager = new SelectManager<>();
        selectManager.setSelectChangedListener(selectChangedListener);
        selectManager.setSelected(selectedList);
        // Called by hand once so the action bar is set up for the initial state. showUsers is
        // skipped here because the field is not yet assigned.
        selectChangedListener.onSelectChanged();
        return selectManager;
    }

    abstract protected void initAdapterDelegates(ListDelegationAdapter adapter);

    /**
     * Null or empty lists are skipped, and the order is departments, groups, then contacts. Any
     * refreshing state of the layout is cleared as well.
     */
    protected void showResults(ArrayList<Department> departments, ArrayList<Group> groups, ArrayList<Contact> contacts) {
        ArrayList list = new ArrayList<>();
        if (departments != null && !departments.isEmpty()) {
            list.addAll(departments);
        }
        if (groups != null && !groups.isEmpty()) {
            list.addAll(groups);
        }
        if (contacts != null && !contacts.isEmpty()) {
            list.addAll(contacts);
        }
        adapter.setItems(list);
        pageContent.setIsEmpty(list.isEmpty());
        refresh_layout.setRefreshing(false);
    }

    /**
     * Sorts entries by runtime type, testing Group before Department; every other entry goes to
     * the contacts list.
     */
    protected void showUsers(ArrayList<User> entities) {
        ArrayList<Group> groupArrayList = new ArrayList<>();
        ArrayList<Contact> contactArrayList = new ArrayList<>();
        ArrayList<Department> departmentArrayList = new ArrayList<>();
        for (User user : entities) {
            if (user instanceof Group) {
                groupArrayList.add((Group) user);
            } else if (user instanceof Department) {
                departmentArrayList.add((Department) user);
            } else if (user instanceof User) {
                contactArrayList.add((Contact) user);
            }
        }
        showResults(departmentArrayList, groupArrayList, contactArrayList);
    }

    @Override
    public String getPageName() {
        return SelectedMemberListActivity.class.toString();
    }

    /**
     * Inflated without a parent to show emptyTextHint, so onCreate resolves the hint before
     * building this view.
     */
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.default_blank_page, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.content);
        textView.setText(emptyTextHint);
        return emptyView;
    }


    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }

    /**
     * Changes selectedList and returns that same object. For example, with [A, B, C] and A and C
     * still selected, it returns [B].
     */
    protected ArrayList<User> getUnselectedUsers() {
        List<User> selected = selectManager.getSelected(true);
        for (User user : selected) {
            selectedList.remove(user);
        }
        return selectedList;
    }

    /**
     * Here "selected_list" holds the removed users, whereas the selector screens use the same key
     * for the chosen ones.
     */
    protected void submitResult() {
        Intent intent = new Intent();
        intent.putExtra("selected_list", getUnselectedUsers());
        setResult(RESULT_OK, intent);
        supportFinishAfterTransition();
        CybezoAnimationUtils.playExitAnimation(this);
    }

    public BaseSearchableAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CybezoAnimationUtils.playExitAnimation(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selected_list);
        ViewBinder.bind(this, this);
        // Pull to refresh serves as the submit gesture, and load-more is turned off just below.
        refresh_layout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                submitResult();
            }

            @Override
            public void onLoadMore() {

            }
        });
        refresh_layout.setLoadEnable(false);
        Bundle bundle = getIntent().getExtras();
        // Both extras are optional. A missing or empty hint falls back to the empty_member string.
        if (bundle != null) {
            selectedList = (ArrayList<User>) bundle.getSerializable("selected_list");
            emptyTextHint = bundle.getString("empty_text_hint");
        }
        if (TextUtils.isEmpty(emptyTextHint)) {
            emptyTextHint = getString(R.string.empty_member);
        }
        pageContent.setEmptyPage(createEmptyView());

        adapter = new BaseSearchableAdapter<>(this);
        adapter.setHeaderElement(new SearchElement(getString(R.string.search_members)));
        initAdapterDelegates(adapter);

        selectedListView.setLayoutManager(new LinearLayoutManager(getContext()));
        selectedListView.addItemDecoration(new ListDividerItemDecoration(getContext()));
        selectedListView.setAdapter(adapter);
        // The manager is created after the adapter exists, because its listener's first call runs
        // setupActionBar. The list is then drawn explicitly, since that call skipped showUsers.
        selectManager = createSelectManager(selectedList);
        showUsers(selectedList);

    }

}
