package com.cybezo.comments.file;

import android.content.Context;
import android.content.Intent;

import com.cybezo.CybezoRedirector;
import com.cybezo.comments.CommentPresenter;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.Comment;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CommentApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.message.presenter.MessagePresenter;
import com.cybezo.xmut.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import taskpoll.execute.TaskBuilder;

/**
 * Loads comments and file info, sends and deletes comments, and turns access errors into a
 * blocking dialog.
 */
public class FileCommentPresenter extends CommentPresenter {
    MessagePresenter messagePresenter;
    IFileCommentView view;

    public FileCommentPresenter(BasePageInterface folderContent, IFileCommentView view) {
        super(folderContent);
        this.view = view;
        // Used to mark the originating message as read when loading fails.
        messagePresenter = new MessagePresenter(folderContent, new FileCommentPresenter$1(this));
    }

    /**
     * Not cancelable, so the page continues only through the button handler in $6.
     */
    private void showErrorDialog(String error) {
        SimpleDialogBuilder.builder().setMessage(error).setPositiveText(getString(R.string.ok)).setCancelable(false)
                .setOnClickListener(new FileCommentPresenter$6(this)).build()
                .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "error_confirm");
    }

    void deleteComment(Comment comment) {
        // Sent as a POST; the callback is given the comment that was deleted.
        NetEngine.newPostTarget().request(CommentApi.deleteComment(comment.id)).enqueue(new FileCommentPresenter$8(this, comment));
    }

    /**
     * Runs on the task pool, off the UI thread, so results reach the view from a background
     * thread.
     */
    public void loadCommentsAndFile(long fileId, long messageId) {
        TaskBuilder.getInstance().execute(new FileCommentPresenter$2(this, fileId, messageId));
    }

    public void editMembers(BasePageInterface pageViewInterface, FileItem file) {
        EditMemberPresenter.editMember(pageViewInterface, file);
    }

    public void confirmDelete(final Comment comment) {
        SimpleDialogBuilder.builder().setMessage(getString(R.string.sure_delete_the_comment)).setPositiveText(getString(R.string.delete)).setNegativeText(getString(R.string.ask_next))
                .setOnClickListener(new FileCommentPresenter$7(this, comment)).build()
                .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "comment_delete_dialog");
    }

    /**
     * Only the delete entry is handled, matched by its localized label; any other label is
     * ignored.
     */
    public void onDeleteDialogClick(Comment comment, String menu) {
        if (getString(R.string.delete).equals(menu)) {
            confirmDelete(comment);
        }
    }

    public void gotoFileFolder(FileItem file) {
        // With a parent folder id above zero, the folder is fetched behind a loading dialog tagged
        // goto_folder_list, which $5 dismisses. Otherwise only a personal-space file opens the
        // space root; other files do nothing.
        if (file.getParent_folder_id() > 0) {
            showLoading(getString(R.string.please_wait_with_ending), "goto_folder_list");
            ItemOperatorHelper.getInstance(getContext()).loadFolder(file.getParent_folder_id(), new FileCommentPresenter$5(this));
        } else if (file.full_space != null && file.full_space.isType(SpaceType.Type.personal_space)) {
            CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation(new SpaceType(SpaceType.Type.personal_space)), "");
        }
    }

    public void sendComment(FileItem fileItem, String content, String voiceUrl, long duration) {
        // A loading dialog already on screen means a send is in flight, so a second tap is dropped
        // instead of posting twice.
        if (!LoadingBuilder.isShown(getPageInterface().getSupportFragmentManager())) {
            LoadingBuilder.builder().setMessage(getString(R.string.sending)).setCancelable(false)
                    .build().show(getPageInterface().getSupportFragmentManager());
            // Results are observed on the main thread. $4 dismisses the sending dialog and $3
            // handles the response.
            NetEngine.request(CommentApi.createComment(fileItem.id, content, voiceUrl, duration)).toObservable().observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new FileCommentPresenter$4(this)).subscribe(new FileCommentPresenter$3(this));
        }
    }


    public void openContact(Contact contact) {
        CybezoRedirector.openContactDetail(page.getBaseActivity(), contact);
    }


    @Override
    public void handleError(NetworkException e) {
        // These three error types end the page through a dialog. A null exception and all other
        // types go to the base handler.
        if (e != null) {
            Context context = getContext();
            if (e.getExceptionType() == NetworkException.NetExcep.resource_access_denied) {
                showErrorDialog(context.getString(R.string.no_access_to_file_of_comment));
                return;
            } else if (e.getExceptionType() == NetworkException.NetExcep.resource_not_found) {
                showErrorDialog(context.getString(R.string.invalid_item_info));
                return;
            } else if (e.getExceptionType() == NetworkException.NetExcep.action_permission_denied) {
                showErrorDialog(context.getString(R.string.no_permission_view_comment));
                return;
            }
        }
        super.handleError(e);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 203 with RESULT_OK (-1) carries the picked members. It returns true even with no
        // extras or an empty selection, so the result is always consumed.
        if (requestCode == 203 && resultCode == -1) {
            // add new member
            if (data != null && data.getExtras() != null) {
                List users = EditMemberPresenter.getSelectedUsers(data.getExtras());
                if (!users.isEmpty()) {
                    view.showAtUsers(users);
                }
            }
            return true;
        }
        return super.onActivityResult(requestCode, resultCode, data);
    }
}
