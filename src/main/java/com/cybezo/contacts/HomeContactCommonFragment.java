/*
 * Supplies the full colleague list: the cache comes from stored contacts, the remote list from the
 * contacts endpoint and is saved back to storage, and both drop the signed-in user. No title or
 * footer is shown, and a contact count is kept alongside.
 */
package com.cybezo.contacts;

import com.cybezo.coredata.ContactService;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;

import java.util.ArrayList;

public class HomeContactCommonFragment extends HomeContactBaseFragment {

    /**
     * Set from the cache size (before the current user is removed) or from the server's
     * contacts_count, and lowered by one on each removal.
     */
    private int contactCount = 0;

    @Override
    protected void removeContact(Contact user) {
        contactCount--;
        super.removeContact(user);
    }

    @Override
    protected ArrayList<Contact> loadCachedContacts() {
        ArrayList<Contact> users = ContactService.getInstance(getActivity()).getContacts();
        ArrayList<Contact> list;
        // An empty or missing cache returns null, so the cache task shows nothing and the screen
        // waits for the network.
        if (users != null && users.size() > 0) {
            contactCount = users.size();
            list = filterCurrentUser(users);
        } else {
            contactCount = 0;
            list = null;
        }
        return list;
    }


    @Override
    protected ArrayList<Contact> loadRemoteContacts() {
        DataTypes.ContactsItemBundle itemBundle = null;
        try {
            itemBundle = ((DataTypes.ContactsItemBundle) NetEngine.request(UserApi.getContactUsers(false)).execute());
        } catch (NetworkException e) {
            handleException(e);
        }
        ArrayList<Contact> list;
        if (itemBundle != null) {
            // The server count is kept even when contacts is null; filterCurrentUser then returns
            // null and the list is left as it was.
            contactCount = itemBundle.contacts_count;
            if (itemBundle.contacts != null) {
                ContactService.getInstance(getContext()).saveContacts(itemBundle.contacts);
            }
            list = filterCurrentUser(itemBundle.contacts);
        } else {
            list = null;
        }
        return list;
    }

    @Override
    protected String getFooterText() {
        return null;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

}
