/*
 * Searches an in-memory list of chosen contacts passed in as arguments, filtering it by keyword on
 * each text change without any network call. In cleanMode the rows are removable: removing one
 * drops it from the list by id and reports the change through SelectManager. Otherwise rows are
 * selectable, and picking one reports it and closes the page after a short delay. createView
 * builds the search bar, setupAdapter picks the row delegates, and createSearchCore supplies the
 * local filter that refills the list.
 */
package com.cybezo.contacts.addcontact.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.AppDataCache;
import com.cybezo.contacts.delegate.DepartmentItemDelegate;
import com.cybezo.contacts.delegate.GroupItemDelegate;
import com.cybezo.contacts.delegate.RemoveableContactItemDelegate;
import com.cybezo.contacts.delegate.RemoveableDepartmentItemDelegate;
import com.cybezo.contacts.delegate.RemoveableGroupItemDelegate;
import com.cybezo.contacts.delegate.UserItemDelegate;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.DataAdapter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.LoadMoreNoticeBaseItem;
import com.cybezo.model.search.SearchCollection;
import com.cybezo.model.search.SearchResult;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.SearchLayoutHolder;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchBaseFragment;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import java.util.ArrayList;

public class SelectedMemberSearch extends SearchBaseFragment {
    /**
     * Created in setupSearchLayout from createView; the delayed runnables and remove callbacks
     * read it, so they rely on the view having been created.
     */
    SearchLayoutHolder searchLayoutHolder;
    /**
     * Searched by loadSearchData on every query; in cleanMode the remove callbacks edit it in
     * place, so later searches no longer return removed entries.
     */
    ArrayList<User> selectedUsers;
    private String hintText;
    private boolean cleanMode;
    private boolean allowMultiple;

    /**
     * Each key written here is read back in onCreate, so a key added in one place must be added in
     * the other.
     */
    public static SelectedMemberSearch newInstance(ArrayList<User> selectedUsers, String hintText, boolean cleanMode, boolean allowMultiple) {
        SelectedMemberSearch search = new SelectedMemberSearch();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected", selectedUsers);
        bundle.putBoolean("cleanMode", cleanMode);
        bundle.putString("hintText", hintText);
        bundle.putBoolean("allowMultiple", allowMultiple);
        search.setArguments(bundle);
        return search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        selectedUsers = (ArrayList<User>) bundle.getSerializable("selected");
        cleanMode = bundle.getBoolean("cleanMode");
        hintText = bundle.getString("hintText");
        this.allowMultiple = bundle.getBoolean("allowMultiple");
    }

    /**
     * Reports the choice first, then waits 200 ms before hiding the keyboard and going back. The
     * flag is passed through unchanged: check-box changes send true and plain clicks send false.
     */
    private void selectUser(User user, boolean isGroup) {
        SelectManager.notifySelected(this, user, isGroup);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemHelper.hideSoftInput(searchLayoutHolder.getSearchEditText());
                getBaseActivity().onBackPressed();
            }
        }, 200);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View mView = super.createView(inflater, savedInstanceState);
        View contentView = inflater.inflate(R.layout.actionbar_search_view, null);
        ((FrameLayout) contentView.findViewById(R.id.tab_container)).addView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundResource(R.color.page_background_default);
        setupSearchLayout(contentView);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemHelper.showSoftInput(searchLayoutHolder.getSearchEditText());
            }
        }, 200);
        return contentView;
    }

    protected void setupSearchLayout(View contentView) {
        searchLayoutHolder = new SearchLayoutHolder(getContext(), contentView);
        searchLayoutHolder.setSearchCallback(new SearchLayoutHolder.SearchLayoutHolderCallback() {
            @Override
            public void onSearchCancel() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void afterTextChanged(Editable editable, String str) {
                // An empty query clears the shown rows first, so the list does not keep results
                // from the previous keyword.
                if (TextUtils.isEmpty(str)) {
                    getListHolder().getAdapterManager().clear();
                }
                search(str);
            }
        });
        searchLayoutHolder.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemHelper.hideSoftInput(searchLayoutHolder.getSearchEditText());
                getBaseActivity().onBackPressed();
            }
        });
        searchLayoutHolder.setHint(hintText);
}

    @Override
    protected void setupAdapter(BaseSearchableAdapter adapterManager) {

        // cleanMode shows removable user, department and group rows sharing one close check;
        // otherwise plain selectable rows are used.
        if (cleanMode) {
            RemoveableContactItemDelegate.ICloseSelectItem callback = new RemoveableContactItemDelegate.ICloseSelectItem() {

                @Override
                public boolean onCloseItem(Object mItem, boolean isTeam) {
                    if (mItem instanceof User) {
                        User currentUser = AppDataCache.getCurrentUser();
                        if (((User) mItem).id == currentUser.id) {
                            SystemHelper.showToast(SelectedMemberSearch.this.getContext(), R.string.delete_self_toast);
                            return false;
                        }
                        return true;
                    }
                    return true;
                }
            };
            RemoveableContactItemDelegate contactItemDelegate = new RemoveableContactItemDelegate(this);
            contactItemDelegate.setCloseCallback(callback);
            contactItemDelegate.setRemoveCallback(new RemoveableContactItemDelegate.RemoveableContactCallback() {

                @Override
                public void onAfterUserRemoved(User partUser) {
                    SelectDataUtils.removeUserById(selectedUsers, partUser.id);
                    SelectManager.notifySelected(SelectedMemberSearch.this, partUser, false);
                    SystemHelper.hideSoftInput(searchLayoutHolder.getSearchEditText());
                    searchLayoutHolder.setSearchFocus(false);
                }
            });
            adapterManager.addDelegate(contactItemDelegate);

            RemoveableDepartmentItemDelegate departmentItemDelegate = new RemoveableDepartmentItemDelegate(this);
            departmentItemDelegate.setCloseCallback(callback);
            departmentItemDelegate.setRemoveCallback(new RemoveableDepartmentItemDelegate.RemoveableDepartmentCallback() {
                @Override
                public void onAfterDepartmentRemoved(Department department) {
                    // Department and group removal follow the same order as user removal, dropping
                    // by id before notifying, but only clear focus.
                    SelectDataUtils.removeDepartmentById(selectedUsers, department.id);
                    SelectManager.notifySelected(SelectedMemberSearch.this, department, false);
                    searchLayoutHolder.setSearchFocus(false);
                }
            });
            adapterManager.addDelegate(departmentItemDelegate);

            RemoveableGroupItemDelegate groupItemDelegate = new RemoveableGroupItemDelegate(this);
            groupItemDelegate.setCloseCallback(callback);
            groupItemDelegate.setRemoveCallback(new RemoveableGroupItemDelegate.RemoveableGroupCallback() {
                @Override
                public void onAfterGroupRemoved(Group group) {
                    SelectDataUtils.removeGroupById(selectedUsers, group.id);
                    SelectManager.notifySelected(SelectedMemberSearch.this, group, false);
                    searchLayoutHolder.setSearchFocus(false);
                }
            });
            adapterManager.addDelegate(groupItemDelegate);
        } else {
            // All three delegates get the same allowMultiple setting, and each routes check
            // changes with true and clicks with false through selectUser.
            UserItemDelegate userItemDelegate = new UserItemDelegate(getContext(), true, allowMultiple);
            userItemDelegate.setUserActionListener(new UserItemDelegate.UserActionListener() {
                @Override
                public void onUserCheckChanged(User user) {
                    SelectedMemberSearch.this.selectUser(user, true);
                }

                @Override
                public void onUserClick(User user) {
                    SelectedMemberSearch.this.selectUser(user, false);
                }
            });
            adapterManager.addDelegate(userItemDelegate);

            GroupItemDelegate groupItemDelegate = new GroupItemDelegate(getContext(), true, allowMultiple);
            groupItemDelegate.setGroupActionListener(new GroupItemDelegate.GroupActionListener() {
                @Override
                public void onGroupCheckChanged(Group groupItem) {
                    SelectedMemberSearch.this.selectUser(groupItem, true);
                }

                @Override
                public void onGroupClick(Group group) {
                    SelectedMemberSearch.this.selectUser(group, false);
                }
            });
            adapterManager.addDelegate(groupItemDelegate);

            DepartmentItemDelegate departmentItemDelegate = new DepartmentItemDelegate(getContext(), true, allowMultiple);
            departmentItemDelegate.setDepartmentActionListener(new DepartmentItemDelegate.DepartmentActionListener() {
                @Override
                public void onDepartmentCheckChanged(Department department) {
                    SelectedMemberSearch.this.selectUser(department, true);
                }

                @Override
                public void onDepartmentClick(Department item) {
                    SelectedMemberSearch.this.selectUser(item, false);
                }
            });
            adapterManager.addDelegate(departmentItemDelegate);
        }

    }

    @Override
    protected boolean hasLoadMore() {
        return false;
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        BaseSearchCore baseSearchCore = new BaseSearchCore<SearchResult>() {
            @Override
            public void loadSearchData(String keyword) {
                // Filtering happens locally: the selected list and keyword are converted into a
                // search collection each time.
                SearchCollection collection = DataAdapter.convertSearchCollection(selectedUsers, keyword);
                ArrayList<BaseItem> baseItems = getListHolder().getAdapterManager().getData();
                // The adapter may not hold a list yet; a fresh one is used then.
                baseItems = baseItems == null ? new ArrayList<BaseItem>() : baseItems;
                // On a load-more pass the last row is removed: the LoadMoreNoticeBaseItem added at
                // the end of the previous pass. Example: [a, b, notice] becomes [a, b] before the
                // new results are added; a new keyword instead clears the whole list.
                if (isLoadMore()) {
                    collection.setNotifyNoMore(true);
                    baseItems.remove(baseItems.size() - 1);
                } else {
                    baseItems.clear();
                }
                baseItems.addAll(DataAdapter.convertSearchList(collection));
                getListHolder().getAdapterManager().setData(baseItems);
                if (isLoadMore()) {
                    // Added last so the next load-more pass can strip it by removing the final
                    // row.
                    baseItems.add(new LoadMoreNoticeBaseItem());
                }
                getListHolder().onRefreshDataReturned();

            }
        };
        baseSearchCore.setTimeout(100);
        return baseSearchCore;
    }
}
