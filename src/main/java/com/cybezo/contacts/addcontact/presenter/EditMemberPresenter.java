package com.cybezo.contacts.addcontact.presenter;

import android.os.Bundle;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the member pickers and reads what they picked.
 */
public class EditMemberPresenter {

    /**
     * The picker of the members of item to mention (CommentAtSelectActivity, which comes with the
     * contacts area); the picked users come back to request 203.
     */
    public static void editMember(BasePageInterface page, BaseItem item) {
        page.startActivityForResult(CybezoRedirector.pageIntent(page.getContext(), "com.cybezo.contacts.addcontact.CommentAtSelectActivity")
                .putExtra("item", item).putExtra("contact_select_params", new ContactSelectParams()), 203);
    }

    /**
     * The users a picker returned under "selected_list"; empty when it returned none.
     */
    public static List<User> getSelectedUsers(Bundle extras) {
        List<User> users = (List<User>) extras.getSerializable("selected_list");
        return users != null ? users : new ArrayList<User>();
    }
}
