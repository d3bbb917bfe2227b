package com.cybezo.contacts.addcontact.presenter;

import com.cybezo.common.MenuItemBean;
import com.cybezo.model.user.User;

import java.util.ArrayList;

/**
 * The page holding a member grid (AddMemberFragment) or running a member edit: told of taps and of
 * changed members. Each holder overrides the hooks it needs.
 */
public interface AddMemberContainerInterface {
    default void onUserClicked(User user) {
    }

    default void onUserDeleted(User user) {
    }

    /**
     * Runs the tile's own action unless the holder decides otherwise.
     */
    default void onMenuItemClicked(MenuItemBean item, Runnable action) {
        action.run();
    }

    /**
     * The delete tile: by default opens the selected members for editing.
     */
    default void deleteMultipleUser() {
        openEditMembers();
    }

    default void onMembersChanged(ArrayList<User> members, boolean isMultiple) {
    }

    default void openEditMembers() {
    }

    default void openSelectMembers() {
    }

    default void onMembersEdited(ArrayList<User> entities, boolean isReset) {
    }

    default void onMembersLoading() {
    }

    default void onMembersLoaded() {
    }

    default void onEditStart() {
    }

    default void onEditEnd() {
    }
}
