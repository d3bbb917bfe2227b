/*
 * Shows people-search results through a UserItemDelegate. search hands the keyword to the search
 * core, whose requestSearch calls find. requestSearch drops the current user when selecting with
 * filterMe, wraps the rest as one page, and resetSearch then sets the empty state. find picks its
 * endpoint from the first non-negative id among file, department, group and folder, and otherwise
 * queries contacts by contactType.
 */
package com.cybezo.search.contact;

import android.content.Intent;
import android.os.Bundle;

import com.cybezo.AppDataCache;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.delegate.UserItemDelegate;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.DataTypes;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.CollaberListResponse;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.GroupApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.ISearchPageInterface;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The results of a people search (params under "ContactType"): a tap picks the result into the
 * host's selection and goes back when the search is selectable, else opens the colleague.
 */
public class ContactSearchFragment extends SearchBaseFragment implements ISearchPageInterface {
    ContactSearchParams searchParams;
    ContactSelectParams selectParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no null check, so the arguments must carry the search params.
        searchParams = (ContactSearchParams) getArguments().getSerializable("ContactType");
        selectParams = (ContactSelectParams) getArguments().getSerializable("contact_select_params");
        // A default instance lets later reads of filterMe skip null checks.
        if (selectParams == null) {
            selectParams = new ContactSelectParams();
        }
    }

    @Override
    protected void setupAdapter(BaseSearchableAdapter adapter) {
        UserItemDelegate delegate = new UserItemDelegate(getContext(), false, false);
        delegate.setUserActionListener(new UserItemDelegate.UserActionListener() {
            @Override
            public void onUserCheckChanged(User user) {
                // A checkbox change is handled exactly like a tap on the row.
                onUserClick(user);
            }

            @Override
            public void onUserClick(User user) {
                // A selectable search adds the user to the host's selection and pops back;
                // otherwise only a Contact opens a detail page, and any other User does nothing.
                if (searchParams.selectable) {
                    SelectManager.select(ContactSearchFragment.this, user);
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (user instanceof Contact) {
                    startActivity(new Intent(getActivity(), ContactDetailActivity.class).putExtra(ContactDetailActivity.USER, user));
                }
            }
        });
        adapter.addDelegate(delegate);
    }

    @Override
    public void search(String text) {
        // refresh starts the search over with the new text.
        getSearchCore().refresh(text);
    }

    @Override
    protected boolean hasLoadMore() {
        // The list never asks for more, because requestSearch always reports a single page.
        return false;
    }

    /**
     * The people the params search among whose names or emails hold the keyword.
     */
    List<? extends User> find(String keyword, int page) throws NetworkException {
        // The checks run in order, so params with several ids set use the first of file,
        // department, group and folder.
        if (searchParams.fileId >= 0) {
            return NetEngine.request(UserApi.getFileContacts(keyword, searchParams.fileId, false, true, false, page)).execute().contacts;
        } else if (searchParams.departmentId >= 0) {
            return NetEngine.request(DepartmentApi.getDepartmentUsers(searchParams.departmentId, keyword, false, page)).execute().users;
        } else if (searchParams.groupId >= 0) {
            // Unlike the other branches, the group lookup takes no page number.
            return NetEngine.request(GroupApi.getGroupMembers(searchParams.groupId, false, keyword, true)).execute().users;
        } else if (searchParams.folderId >= 0) {
            CollaberListResponse response = NetEngine.request(FileFolderApi.getCollabInfoOnItem(searchParams.folderId, keyword)).execute();
            List<User> users = new ArrayList<>();
            // Accepted collaborators come before unaccepted ones, and either list may be null;
            // each collaborator becomes its department, group or user.
            for (List<Collaber> collabers : new List[]{response.getAccepted_collabs(), response.getUnaccepted_collabs()}) {
                if (collabers != null) {
                    for (Collaber collaber : collabers) {
                        users.add(collaber.isDepartment() ? collaber.department : collaber.isGroup() ? collaber.group : collaber.user);
                    }
                }
            }
            return users;
        }
        // contactType decides both which flags go to queryContacts and which list of the bundle
        // comes back.
        boolean colleagues = searchParams.contactType == ContactType.colleague;
        // A review's search looks among the review's people.
        Map<String, Object> scope = searchParams.reviewId >= 0 ? Collections.<String, Object>singletonMap("review_id", searchParams.reviewId) : null;
        // Asks the server to filter out the current user only for a selectable colleague search
        // with filterMe; requestSearch filters locally as well.
        DataTypes.ContactsItemBundle bundle = NetEngine.request(UserApi.queryContacts(scope, colleagues, searchParams.contactType == ContactType.department,
                searchParams.contactType == ContactType.group, false, colleagues && selectParams.filterMe && searchParams.selectable, keyword, page, colleagues)).execute();
        // A department type returns departments, and any other non-colleague type returns groups.
        return colleagues ? bundle.contacts : searchParams.contactType == ContactType.department ? bundle.departments : bundle.groups;
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult<User> requestSearch(final String keyword, int page) throws NetworkException {
                final List<User> users = new ArrayList<>();
                List<? extends User> found = find(keyword, page);
                // AppDataCache must hold a current user, since its id is read here without a null
                // check.
                long me = AppDataCache.getCurrentUser().getId();
                if (found != null) {
                    for (User user : found) {
                        // With my id 7, a selectable search with filterMe drops user 7, while a
                        // search that is not selectable keeps it.
                        if (!(searchParams.selectable && selectParams.filterMe && user.getId() == me)) {
                            users.add(user);
                        }
                    }
                }
                return new ISearchResult<User>() {
                    @Override
                    public List<User> items() {
                        return users;
                    }

                    @Override
                    public String keywords() {
                        return keyword;
                    }

                    @Override
                    public int pageNumber() {
                        // A fixed page 1 of 1 matches hasLoadMore returning false.
                        return 1;
                    }

                    @Override
                    public int pageCount() {
                        return 1;
                    }

                    @Override
                    public int totalNumber() {
                        // The total counts the users left after filtering, not what the server
                        // returned.
                        return users.size();
                    }
                };
            }

            @Override
            protected void resetSearch(String keyword, int totalNumber, int newAdd) {
                // The empty state shows only when a keyword was searched and the adapter holds no
                // rows.
                setEmpty(getAdapter().getItemCount() == 0 && keyword != null);
                ContactSearchFragment.this.setLoading(false);
            }

            @Override
            protected void setLoading(boolean loading, boolean onlyLoadMore) {
                if (!loading && !onlyLoadMore) {
                    ContactSearchFragment.this.setLoading(true);
                }
            }
        };
    }
}
