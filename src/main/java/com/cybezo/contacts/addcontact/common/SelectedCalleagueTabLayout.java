/*
 * Builds the tabbed contact picker, choosing its tabs from the arguments the createArguments
 * overloads put in. With an item, the tabs come from the item's contacts; with a review id, there
 * is one reviewer or approver list; with neither, the group list is fetched first. In the two
 * network branches, tabs are added, bound to the pager and the loader cleared inside the success
 * callback. The review branches add their tab at once, and setupTabs binds it. The tab bar starts
 * hidden and is shown only when more than one tab exists, and selectParams from onCreate feeds
 * every branch.
 */
package com.cybezo.contacts.addcontact.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.colleague.AllColleagueSelectListFragment;
import com.cybezo.contacts.addcontact.colleague.AllColleagueTeamSelectFragment;
import com.cybezo.contacts.addcontact.colleague.AtColleagueSelectListFragment;
import com.cybezo.contacts.addcontact.department.AtDepartmentSelectListFragmentV2;
import com.cybezo.contacts.addcontact.department.DepartmentSelectTreeListFragmentV2;
import com.cybezo.contacts.addcontact.group.AtGroupSelectListFragmentV2;
import com.cybezo.contacts.addcontact.group.GroupSelectListFragmentV2;
import com.cybezo.framework.tab.BaseTabLayoutFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.GroupApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetCallback;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

public class SelectedCalleagueTabLayout extends BaseTabLayoutFragment {
    /**
     * Read from the arguments in onCreate; every setup method reads allowMultiple, onlyColleague,
     * departmentVisible or fromCollab from it, so it must be set before loadTabs runs.
     */
    ContactSelectParams selectParams;
    /**
     * Assigned in createView; setLoading checks it for null because a setup method may call
     * setLoading before the view exists.
     */
    private PageContainer pageContainer;

    /**
     * The presence of "review_id" sends loadTabs to the review or approver branch; "isReview"
     * picks which, and a bundle without it is treated as a review.
     */
    public static Bundle createArguments(long reviewId, boolean isReviewGroup, ContactSelectParams selectParams) {
        Bundle bundle = createArguments(selectParams);
        bundle.putLong("review_id", reviewId);
        bundle.putBoolean("isReview", isReviewGroup);
        return bundle;
    }

    public static Bundle createArguments(ContactSelectParams selectParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact_select_params", selectParams);
        return bundle;
    }

    /**
     * A bundle with "item" takes the item branch in loadTabs, which is checked before "review_id",
     * so an item wins if both keys are present.
     */
    public static Bundle createArguments(BaseItem item, ContactSelectParams selectParams) {
        Bundle bundle = createArguments(selectParams);
        bundle.putSerializable("item", item);
        return bundle;
    }

    /**
     * A single reviewer list needs no tab bar, so it stays hidden; the pager is bound in
     * setupTabs, not here.
     */
    private void setupReviewTab(long revidewId) {
        String tag = getString(R.string.Contacts);
        addTab(tag, "tag1", AtColleagueSelectListFragment.class, AtColleagueSelectListFragment
                .createReviewArguments(R.string.choose_collaber, R.string.all_reviewer, R.string.search_review_memeber, revidewId,
                        selectParams.allowMultiple));
        getTabLayout().setVisibility(View.GONE);
    }

    /**
     * Loads the item's contacts over the network before building any tab, so the department and
     * group tabs appear only when the response has entries for them.
     */
    private void setupItemTab(final BaseItem targetItem) {
        // setLoading(false) is called once the request has answered or failed.
        setLoading(true);
        NetEngine.newGetTarget().request(UserApi.getItemContacts(targetItem.getItemTypedId())).enqueue(new NetCallback<DataTypes.ContactsItemBundle>() {
            @Override
            public void onLogicSuccess(final DataTypes.ContactsItemBundle bundle) {
                super.onLogicSuccess(bundle);
                onExecuteSuccess(new Runnable() {
                    @Override
                    public void run() {
                        String tag = getString(R.string.collab_memeber);
                        addTab(tag, "tag1", AtColleagueSelectListFragment.class, AtColleagueSelectListFragment
                                .createItemArguments(R.string.choose_collaber, R.string.all_collaber, targetItem.getItemTypedId
                                                (),
                                        selectParams.allowMultiple));
                        // The department tab needs departmentVisible, not onlyColleague, and a
                        // non-empty departments list; the group tab checks only onlyColleague and
                        // non-empty groups. Example: onlyColleague false, departmentVisible false,
                        // two groups gives tag1 and tag3 with the bar visible.
                        boolean hasDepartmentTab = false;
                        boolean hasGroupTab = false;
                        if (selectParams.departmentVisible && !selectParams.onlyColleague) {
                            if (bundle.departments != null && !bundle.departments.isEmpty()) {
                                hasDepartmentTab = true;
                            }
                        }
                        if (!(selectParams.onlyColleague || bundle.groups == null ||
                                bundle.groups.isEmpty())) {
                            hasGroupTab = true;
                        }
                        if (hasDepartmentTab) {
                            tag = getString(R.string.department);
                            addTab(tag, "tag2", AtDepartmentSelectListFragmentV2.class,
                                    AtDepartmentSelectListFragmentV2
                                            .createItemArguments(targetItem.getItemTypedId
                                                            (),
                                                    selectParams.allowMultiple));
                        }
                        if (hasGroupTab) {
                            tag = getString(R.string.group);
                            addTab(tag, "tag3", AtGroupSelectListFragmentV2.class, AtGroupSelectListFragmentV2
                                    .createItemArguments(targetItem.getItemTypedId
                                                    (),
                                            selectParams.allowMultiple,
                                            selectParams.fromCollab));
                        }
                        // Bound here, not in setupTabs, because the tabs exist only after this
                        // response arrives.
                        getTabManager().bind(getChildFragmentManager(), getViewPager());
                        if (!hasDepartmentTab && !hasGroupTab) {
                            getTabLayout().setVisibility(View.GONE);
                        } else {
                            getTabLayout().setVisibility(View.VISIBLE);
                        }
                        setLoading(false);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                onLoadFailed(exception);
            }
        });
    }

    /**
     * Same as the review tab but with approver title and search strings; the bar stays hidden for
     * the single tab.
     */
    private void setupApproverTab(final long reviewId) {
        String tag = getString(R.string.Contacts);
        addTab(tag, "tag1", AtColleagueSelectListFragment.class, AtColleagueSelectListFragment
                .createReviewArguments(R.string.choose_collaber, R.string.all_approver, R.string
                        .search_behavior_review_memeber, reviewId,
                        selectParams.allowMultiple));
        getTabLayout().setVisibility(View.GONE);
    }

    /**
     * The group list is fetched only to decide whether the group tab is shown; the tabs themselves
     * receive the same copied argument bundle.
     */
    private void setupGroupTab() {
        setLoading(true);

        NetEngine.newPostTarget().request(GroupApi.getGroupList()).enqueue(new NetCallback<DataTypes.GroupListResponse>() {
            @Override
            public void onLogicSuccess(final DataTypes.GroupListResponse response) {
                super.onLogicSuccess(response);
                onExecuteSuccess(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = getArguments();
                        // Copying keeps the fragment's own arguments unchanged when the select
                        // params are put back in for the child tabs.
                        bundle = new Bundle(bundle);
                        bundle.putSerializable("contact_select_params", selectParams);
                        String tag;

                        tag = getString(R.string.Contacts);
                        // The current user's department visibility picks between the plain
                        // colleague list and the team-grouped one.
                        if (AppDataCache.getCurrentUser().isDepartmentVisible()) {
                            addTab(tag, "tag1", AllColleagueSelectListFragment.class, bundle);
                        } else {
                            addTab(tag, "tag1", AllColleagueTeamSelectFragment.class, bundle);
                        }

                        if (!selectParams.onlyColleague) {
                            if (selectParams.departmentVisible) {
                                tag = getString(R.string.department);
                                addTab(tag, "tag2", DepartmentSelectTreeListFragmentV2.class, bundle);
                            }

                            // A null response, null groups or an empty list all leave the group
                            // tab out.
                            if (response != null && response.groups != null && response.groups.size() > 0) {
                                tag = getString(R.string.group);
                                addTab(tag, "tag3", GroupSelectListFragmentV2.class, bundle);
                            }
                        }
                        getTabManager().bind(getChildFragmentManager(), getViewPager());
                        // With only the contacts tab, for example when onlyColleague is set, the
                        // bar is hidden; two or more tabs show it.
                        getTabLayout().setVisibility(getTabLayout().getTabCount() == 1 ? View.GONE : View.VISIBLE);
                        setLoading(false);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                onLoadFailed(exception);
            }
        });

    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View mView = super.createView(inflater, savedInstanceState);
        View pageContentContainer = inflater.inflate(R.layout.pagecontent_with_loading, null);
        pageContainer = (PageContainer) pageContentContainer.findViewById(R.id.pageContentContainer);
        ((FrameLayout) pageContentContainer.findViewById(R.id.content)).addView(mView, new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Starts with no loader; the network branches turn it on when they begin.
        setLoading(false);
        return pageContentContainer;
    }

    @Override
    protected String getPageName() {
        return SelectedCalleagueTabLayout.class.toString();
    }

    @Override
    public void setupActionLayout(ActionLayoutManager actionLayoutManager) {
        // The title follows the same argument keys as loadTabs: review id first, then item, else
        // the plain add-member title.
        if (actionLayoutManager != null) {
            Bundle bundle = getArguments();
            String title = null;
            if (bundle.containsKey("review_id")) {
                // A missing "isReview" defaults to true here, matching the review default in
                // loadTabs.
                boolean isReview = bundle.getBoolean("isReview", true);
                if (isReview)
                    title = getString(R.string.select_review_member);
                else
                    title = getString(R.string.select_approve_member);
            } else {
                if (bundle.containsKey("item")) {
                    title = getString(R.string.choose_collaber);
                } else {
                    title = getString(R.string.add_member);
                }
            }

            actionLayoutManager.setTitle(title);
            actionLayoutManager.setActionVisible(false);
        }
    }

    /**
     * A failed tab load is reported on the UI thread and clears the loader.
     */
    private void onLoadFailed(final NetworkException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleException(exception);
                setLoading(false);
            }
        });
    }

    protected void setLoading(boolean isLoading) {
        if (pageContainer != null) {
            pageContainer.setIsLoading(isLoading);
        }
    }

    @Override
    protected void setupTabs() {
        loadTabs();
        if (getArguments().containsKey("review_id")) {
            getTabManager().bind(getChildFragmentManager(), getViewPager());
        }
    }

    @Override
    protected void loadTabs() {
        // Hidden up front so the bar never flashes before the final tab count is known.
        getTabLayout().setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle.containsKey("item")) {
            BaseItem targetItem = (BaseItem) bundle.get("item");
            setupItemTab(targetItem);
        } else if (bundle.containsKey("review_id")) {
            if (bundle.containsKey("isReview")) {
                if (bundle.getBoolean("isReview")) {
                    setupReviewTab(bundle.getLong("review_id"));
                } else {
                    setupApproverTab(bundle.getLong("review_id"));
                }
            } else {
                setupReviewTab(bundle.getLong("review_id"));
            }

        } else {
            setupGroupTab();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectParams = (ContactSelectParams) getArguments().getSerializable("contact_select_params");
    }
}
