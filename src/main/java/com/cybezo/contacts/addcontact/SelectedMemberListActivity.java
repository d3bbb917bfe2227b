/*
 * Fills the base list's adapter with a ticked user-row delegate and hands that delegate the select
 * manager the base class creates. Tapping a row or its check box toggles the user in that manager.
 */
package com.cybezo.contacts.addcontact;

import com.cybezo.contacts.delegate.UserItemDelegate;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.user.User;

import adapterdelegates.adapter.ListDelegationAdapter;

/**
 * The picked members ("selected_list"), each ticked; unticking one takes it out, and pulling the
 * list down hands the taken-out ones back.
 */
public class SelectedMemberListActivity extends BaseSelectedMemberList {

    @Override
    protected void initAdapterDelegates(ListDelegationAdapter adapter) {
        UserItemDelegate delegate = new UserItemDelegate(this, true, true) {
            @Override
            public void setSelectManager(SelectManager<User> selectManager) {
                super.setSelectManager(selectManager);
            }
        };
        delegate.setUserActionListener(new UserItemDelegate.UserActionListener() {
            @Override
            public void onUserCheckChanged(User user) {
                // deselect returning false means the user was not selected, so the user is
                // selected instead. Row taps take the same path through onUserClick.
                if (!selectManager.deselect(user)) {
                    selectManager.select(user);
                }
            }

            @Override
            public void onUserClick(User user) {
                onUserCheckChanged(user);
            }
        });
        this.delegate = delegate;
        adapter.addDelegate(delegate);
    }

    private UserItemDelegate delegate;

    @Override
    protected SelectManager createSelectManager(java.util.ArrayList<User> selectedList) {
        SelectManager manager = super.createSelectManager(selectedList);
        // delegate is only set by initAdapterDelegates, so that must have run before
        // createSelectManager or this call throws a NullPointerException.
        delegate.setSelectManager(manager);
        return manager;
    }
}
