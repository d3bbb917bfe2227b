/*
 * Loads one contacts reply through request(), takes the list that members() picks from it, drops
 * the signed-in user and shows the rest sorted by letter through AddMemberPresenter. Subclasses
 * override request() and members() to list departments or groups instead. They also share
 * addUserRows, which plugs in a user row delegate that toggles selection on the page and redraws
 * the list. The arguments decide both the request (an item's contacts when item_typed_id is set, a
 * review's otherwise) and whether rows allow several picks.
 */
package com.cybezo.contacts.addcontact.colleague;

import android.os.Bundle;

import com.cybezo.AppDataCache;
import com.cybezo.contacts.addcontact.common.MemberSelectListFragmentV2;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.delegate.UserItemDelegate;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The people of an item (its collaborators, "item_typed_id") or of a review ("review_id") to pick
 * from; the signed-in user is left out. The department and group tabs of an item list its
 * departments and groups the same way.
 */
public class AtColleagueSelectListFragment extends MemberSelectListFragmentV2<User> {

    /**
     * The flag is stored under allow_multiple, which createPresenter reads with true as its
     * default.
     */
    public static Bundle createItemArguments(int titleRes, int allRes, String itemTypedId, boolean allowMultiple) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleRes);
        bundle.putInt("all_text", allRes);
        bundle.putString("item_typed_id", itemTypedId);
        bundle.putBoolean("allow_multiple", allowMultiple);
        return bundle;
    }

    public static Bundle createReviewArguments(int titleRes, int allRes, int searchRes, long reviewId, boolean allowMultiple) {
        // A null item id sends request() to the review branch, which reads review_id.
        Bundle bundle = createItemArguments(titleRes, allRes, null, allowMultiple);
        bundle.putInt("search_text", searchRes);
        bundle.putLong("review_id", reviewId);
        return bundle;
    }

    protected NetParams<DataTypes.ContactsItemBundle> request() {
        String itemTypedId = getArguments().getString("item_typed_id");
        // item_typed_id wins when both keys are present; without it review_id is read with
        // getLong, giving 0 when the key is absent.
        return itemTypedId != null ? UserApi.getItemContacts(itemTypedId) : UserApi.getReviewContacts(getArguments().getLong("review_id"));
    }

    /**
     * The members of the answer this tab lists.
     */
    protected List<? extends User> members(DataTypes.ContactsItemBundle bundle) {
        return bundle.contacts;
    }

    @Override
    public AddMemberPresenter<User> createPresenter() {
        // Bundles built without allow_multiple allow several picks.
        final boolean allowMultiple = getArguments().getBoolean("allow_multiple", true);
        return new AddMemberPresenter<User>(this) {
            @Override
            public void setupAdapter(EmptyableListDelegationAdapter<Serializable> adapter) {
                super.setupAdapter(adapter);
                addUserRows(AtColleagueSelectListFragment.this, adapter, allowMultiple);
            }

            @Override
            public void load() {
                // Whatever NetParams request() returns is sent here, so subclasses change the
                // endpoint without touching this callback.
                NetEngine.request(request()).enqueue(new NetCallBack<DataTypes.ContactsItemBundle>() {
                    @Override
                    public void onSuccess(DataTypes.ContactsItemBundle result) {
                        final List<User> users = new ArrayList<>();
                        long me = AppDataCache.getCurrentUser().getId();
                        List<? extends User> found = members(result);
                        // A null list from members() leads to an empty page rather than an
                        // exception.
                        if (found != null) {
                            for (User user : found) {
                                // The own id is only dropped from entries that are Contact
                                // instances; other User kinds with the same id are kept.
                                if (!(user instanceof com.cybezo.model.user.Contact && user.getId() == me)) {
                                    users.add(user);
                                }
                            }
                        }
                        // Sorting and showing happen on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSorted(users);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final NetworkException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Loading is hidden before the error is handled, so the loading
                                // state ends on failure too.
                                hideLoading();
                                handleException(exception);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * The rows of people to pick on the page; a tap or the check box selects or deselects one.
     */
    static void addUserRows(final MemberSelectListFragmentV2<User> page, final EmptyableListDelegationAdapter<Serializable> adapter, boolean allowMultiple) {
        UserItemDelegate delegate = new UserItemDelegate(page.getContext(), true, allowMultiple);
        delegate.setSelectManager(SelectManager.of(page));
        delegate.setUserActionListener(new UserItemDelegate.UserActionListener() {
            @Override
            public void onUserCheckChanged(User user) {
                toggle(user);
            }

            @Override
            public void onUserClick(User user) {
                toggle(user);
            }

            private void toggle(User user) {
                // deselectUser returning false means the user was not selected, so the tap selects
                // them; a selected user is deselected instead.
                if (!page.deselectUser(user)) {
                    page.selectUser(user);
                }
                // Every row is redrawn after the toggle so the check marks follow the page's
                // selection.
                adapter.notifyDataSetChanged();
            }
        });
        adapter.addDelegate(delegate);
    }
}
