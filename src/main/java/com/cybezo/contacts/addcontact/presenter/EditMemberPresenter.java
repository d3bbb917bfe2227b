package com.cybezo.contacts.addcontact.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cybezo.common.MenuItemBean;
import com.cybezo.contacts.addcontact.AllColleagueSelectActivityV2;
import com.cybezo.contacts.addcontact.CommentAtSelectActivity;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.SelectedMemberListActivity;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.BaseViewImpl;
import com.cybezo.model.OperationCollectBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;
import com.cybezo.process.approval.ApprovalAtSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the colleague picker for a page and hands the picked members back to it: to a view
 * (onComplete) or to a container (onMembersEdited), and tells the page's member container.
 */
public class EditMemberPresenter {
    static final int REQUEST_SELECT_MEMBERS = 31;
    static final int REQUEST_SHOW_SELECTED = 32;

    private final BasePageInterface page;
    private BaseViewImpl<ArrayList<User>> view;
    private AddMemberContainerInterface container;

    public EditMemberPresenter(BasePageInterface page, BaseViewImpl<ArrayList<User>> view) {
        this.page = page;
        this.view = view;
    }

    public EditMemberPresenter(BasePageInterface page, AddMemberContainerInterface container) {
        this.page = page;
        this.container = container;
    }

    /**
     * The picker with the given members ticked; null params take the picker's defaults.
     */
    public static void selectMembers(BasePageInterface page, ArrayList<User> selected, ContactSelectParams params) {
        editMembers(page, selected, null, params);
    }

    /**
     * The picker with the given members ticked and the preselected ones marked as already there.
     */
    public static void editMembers(BasePageInterface page, ArrayList<User> selected, ArrayList<User> preselected, ContactSelectParams params) {
        Intent intent = new Intent(page.getContext(), AllColleagueSelectActivityV2.class);
        intent.putExtra("contact_select_params", params);
        intent.putExtra("selected_list", selected);
        intent.putExtra("preselected_list", preselected);
        page.startActivityForResult(intent, REQUEST_SELECT_MEMBERS);
    }

    /**
     * The users a picker returned under "selected_list"; empty when it returned none.
     */
    public static ArrayList<User> getSelectedUsers(Bundle bundle) {
        ArrayList<User> users = bundle == null ? null : (ArrayList<User>) bundle.getSerializable("selected_list");
        return users != null ? users : new ArrayList<User>();
    }

    /**
     * The picker of the members of item to mention (CommentAtSelectActivity); the picked users come
     * back to request 203.
     */
    public static void editMember(BasePageInterface page, BaseItem item) {
        page.startActivityForResult(new Intent(page.getContext(), CommentAtSelectActivity.class)
                .putExtra("item", item).putExtra("contact_select_params", new ContactSelectParams()), 203);
    }

    /**
     * The picked members, to review and take some out (SelectedMemberListActivity); the ones taken
     * out come back to request 32 under "selected_list".
     */
    public static void showSelectedMembers(BasePageInterface page, List<User> selected, ArrayList<User> preselected, String emptyTextHint) {
        Intent intent = new Intent(page.getContext(), SelectedMemberListActivity.class);
        intent.putExtra("selected_list", new ArrayList<>(selected));
        intent.putExtra("preselected_list", preselected);
        intent.putExtra("empty_text_hint", emptyTextHint);
        page.startActivityForResult(intent, REQUEST_SHOW_SELECTED);
    }

    /**
     * The picker of the people to mention in an approval's comment (ApprovalAtSelectActivity,
     * scoped to the approval, which comes with the colleague picker); the picked users come back
     * under "selected_list".
     */
    public static void show(BasePageInterface page, long reviewId) {
        page.startActivityForResult(new Intent(page.getContext(), ApprovalAtSelectActivity.class)
                .putExtra("review_id", reviewId).putExtra("contact_select_params", new ContactSelectParams()), REQUEST_SELECT_MEMBERS);
    }

    public static ArrayList<User> getPreselectedList(Bundle bundle) {
        return bundle == null ? null : (ArrayList<User>) bundle.getSerializable("preselected_list");
    }

    /**
     * The add tile (or, with edit, any tile) goes to the page's member container.
     */
    public void onMenuItemClick(MenuItemBean item, boolean edit) {
        AddMemberContainerInterface holder = findContainer();
        if (holder == null || item == null) {
            return;
        }
        if (!edit && TextUtils.equals(item.text, "action_add")) {
            holder.openSelectMembers();
        } else {
            holder.openEditMembers();
        }
    }

    /**
     * Returns whether the result was the picker's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHOW_SELECTED) {
            if (resultCode == Activity.RESULT_OK && data != null && container != null) {
                container.onMembersEdited(getSelectedUsers(data.getExtras()), false);
            }
            return true;
        }
        if (requestCode != REQUEST_SELECT_MEMBERS) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<User> users = getSelectedUsers(data.getExtras());
            if (data.hasExtra("selected_list")) {
                if (view != null) {
                    view.onComplete(new OperationCollectBean<>(users), null);
                }
                if (container != null) {
                    container.onMembersEdited(users, true);
                }
                AddMemberContainerInterface holder = findContainer();
                if (holder != null) {
                    holder.onMembersChanged(users, true);
                }
            }
        }
        return true;
    }

    /**
     * The member container of a fragment page: its parent fragment, else its activity.
     */
    private AddMemberContainerInterface findContainer() {
        if (page instanceof Fragment) {
            Fragment parent = ((Fragment) page).getParentFragment();
            Object owner = parent != null ? parent : ((Fragment) page).getActivity();
            return owner instanceof AddMemberContainerInterface ? (AddMemberContainerInterface) owner : null;
        }
        return null;
    }
}
