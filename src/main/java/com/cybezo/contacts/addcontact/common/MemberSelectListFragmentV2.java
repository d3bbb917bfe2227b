/*
 * Shows a sectioned member list with a letter sidebar, pull-to-refresh and a loading or empty
 * page, filled by an AddMemberPresenter from createPresenter. onCreate takes the activity as
 * select and search views and creates the presenter; createView binds the views, and initViews
 * builds the adapter and hands it to the presenter. Becoming visible hides the list, shows loading
 * and loads 200 ms later. showMembers and showLetters are the IMemberSelectView callbacks that
 * fill the list and sidebar, and selection calls go to SelectManager with this fragment.
 */
package com.cybezo.contacts.addcontact.common;

import adapterdelegates.ListDividerItemDecoration;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.common.Blankpage;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.addcontact.presenter.IMemberSelectView;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.contacts.assort.AssortView;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.user.User;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.List;

public class MemberSelectListFragmentV2<T extends User> extends BaseFragment implements IMemberSelectView<T> {

    @ViewBind(R.id.sideBar)
    protected AssortView sideBar;//右侧索引检索
    @ViewBind(R.id.list)
    protected RecyclerView recyclerView;//内容列表
    @ViewBind(R.id.refresh_layout)
    private CustomRefreshLayout refreshLayout;
    /**
     * Created in initViews, so it is null until createView has run.
     */
    protected EmptyableListDelegationAdapter<Serializable> adapter;
    @ViewBind(R.id.page_content)
    private PageContainer pageContainer;
    private IColleagueSelectManageView colleagueSelectView;
    private IColleagueSearchManageView colleagueSearchView;
    /**
     * Set from createPresenter in onCreate, which runs before initViews calls setupAdapter on it.
     */
    AddMemberPresenter<T> presenter;

    /**
     * Shared by pull-to-refresh and the delayed load when the page becomes visible.
     */
    private void loadData() {
        presenter.load();
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.member_with_sidebar_layout, null);
        contentView.setBackgroundResource(R.color.page_background_default);
        ViewBinder.bind(this, contentView);
        initViews();
        return contentView;
    }

    @Override
    protected String getPageName() {
        // Class.toString gives "class " plus the full name, unlike getSimpleName in
        // AddMemberFragment.
        return MemberSelectListFragmentV2.class.toString();
    }

    /**
     * Selection state is kept by SelectManager, which gets this fragment along with the user;
     * selectUser and deselectUser below go the same way.
     */
    public void setUserSelected(T user, boolean selected) {
        SelectManager.setSelected(this, user, selected);
    }

    @Override
    public void showMembers(List<Serializable> result) {
        // hideLoading ends the refresh spinner and the loading page before the new items are set.
        hideLoading();
        adapter.setItems(result);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, Bundle args) {
        super.onVisibilityChanged(isVisibleToUser, args);
        // The list is hidden and the loading page shown first, and the load runs 200 ms later.
        // Becoming hidden only rebinds the rows already in the adapter.
        if (isVisibleToUser) {
            recyclerView.setVisibility(View.GONE);
            pageContainer.setIsLoading(true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 200);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean selectUser(T user) {
        return SelectManager.select(this, user);
    }

    @Override
    public void showLetters(List<String> teams) {
        sideBar.setLetters(teams);
    }

    public boolean deselectUser(T user) {
        return SelectManager.deselect(this, user);
    }

    protected void initViews() {
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        sideBar.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

            @Override
            public void onTouchLetter(String focusLetter) {
                // A position of -1 means the adapter found no section for the letter, so no scroll
                // happens.
                int position = adapter.getPositionForSection(focusLetter, 0);
                if (position != -1)
                    recyclerView.getLayoutManager().scrollToPosition(position);
            }
        });
        adapter = new EmptyableListDelegationAdapter<Serializable>() {
            // Only user items count as content; section headers alone leave the list empty.
            @Override
            public boolean isEmpty() {
                for (Serializable serializable : getItems()) {
                    if (serializable instanceof User) {
                        return false;
                    }
                }
                return true;
            }
        };
        presenter.setupAdapter(adapter);
        // Vertical list that reports 0 pixels scrolled while the adapter has no items.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int count = adapter.getItemCount();
                if (count < 1) {
                    return 0;
                }
                return super.scrollVerticallyBy(dy, recycler, state);
            }
        });
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        // The page starts as not empty; bindAdapter ties the container to the adapter, whose
        // isEmpty counts only User items.
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithText(getContext(), getString(R.string.no_content)));
        pageContainer.setIsEmpty(false);
        pageContainer.bindAdapter(adapter);
    }

    public AddMemberPresenter<T> createPresenter() {
        return null;
    }

    /**
     * Undoes what onVisibilityChanged sets up: stops the spinner, shows the list and clears the
     * loading state.
     */
    protected void hideLoading() {
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        this.pageContainer.setIsLoading(false);
    }

    public IColleagueSelectManageView getColleagueSelectView() {
        return colleagueSelectView;
    }

    public IColleagueSearchManageView getColleagueSearchView() {
        return colleagueSearchView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement both interfaces or these casts throw
        // ClassCastException.
        colleagueSelectView = (IColleagueSelectManageView) getActivity();
        colleagueSearchView = (IColleagueSearchManageView) getActivity();
        presenter = createPresenter();
    }
}
