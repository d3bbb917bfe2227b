package com.cybezo.comments;

import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * Base of the comment page presenters: errors go to the page, and the mentioned users and groups a
 * new comment could not reach are listed in a dialog.
 */
public class CommentPresenter extends BaseEventPresenter {

    public CommentPresenter(BasePageInterface pageInterface) {
        super(pageInterface);
    }

    public void handleError(NetworkException e) {
        handleException(e);
    }

    public void showNoPermissionDialog(List<User> users, List<Group> groups) {
        StringBuilder names = new StringBuilder();
        if (users != null) {
            for (User user : users) {
                names.append(names.length() > 0 ? ", " : "").append(user.getName());
            }
        }
        if (groups != null) {
            for (Group group : groups) {
                names.append(names.length() > 0 ? ", " : "").append(group.getName());
            }
        }
        SimpleDialogBuilder.builder().setMessage(getString(R.string.comment_not_received_by, names.toString()))
                .setPositiveText(getString(R.string.ok)).build()
                .show(page.getSupportFragmentManager(), "comment_no_permission");
    }
}
