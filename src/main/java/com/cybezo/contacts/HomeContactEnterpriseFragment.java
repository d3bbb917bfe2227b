/*
 * Supplies only marked colleagues: the cache reads stored marked contacts, and a successful remote
 * fetch replaces all stored contacts with the marked list; both drop the signed-in user. A title
 * and a tip footer frame the list.
 */
package com.cybezo.contacts;

import com.cybezo.coredata.ContactService;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.Bookmark_UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import java.util.ArrayList;

public class HomeContactEnterpriseFragment extends HomeContactBaseFragment {
    @Override
    protected ArrayList<Contact> loadCachedContacts() {
        ArrayList<Contact> users = ContactService.getInstance(getContext()).getMarkedContacts();
        // A null list from the service passes through as null, so the cache task shows nothing.
        return filterCurrentUser(users);
    }

    @Override
    protected ArrayList<Contact> loadRemoteContacts() {
        DataTypes.UserMarkedListResponse userListResponse = null;
        try {
            userListResponse = (DataTypes.UserMarkedListResponse) NetEngine.request(Bookmark_UserApi.getMarkedUserList()).execute();
        } catch (NetworkException e) {
            handleException(e);
        }
        ArrayList<Contact> list;
        // A failed or unsuccessful request returns null and leaves the stored contacts untouched.
        if (userListResponse != null && userListResponse.success) {
            ContactService contactService = ContactService.getInstance(getContext());
            // Cleared before saving so stored contacts end up matching exactly the returned marked
            // list.
            contactService.clearContacts();
            contactService.saveContacts(userListResponse.users);
            list = filterCurrentUser(userListResponse.users);
        } else {
            list = null;
        }
        return list;
    }

    @Override
    protected String getFooterText() {
        return getContext().getString(R.string.home_contact_marked_tip);
    }

    @Override
    protected String getTitleText() {
        return getContext().getString(R.string.my_favorite);
    }
}
