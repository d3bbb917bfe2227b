/*
 * Drives the file comment page. It loads comments and file info, posts and deletes comments over
 * the network, and routes taps to navigation, reporting results through IFileCommentView. A load
 * fetches comments and then file info in one task and hands both to onFileInfoLoaded. Sending
 * shows a blocking sending dialog that is dismissed on any outcome, and deleting asks for
 * confirmation and removes the row only on success. Access, not-found and permission errors open a
 * dialog whose button closes the page; other errors go to CommentPresenter.
 */
package com.cybezo.comments.file;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cybezo.CybezoRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.comments.CommentPresenter;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.IMessageBean;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CommentApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.message.presenter.MessagePresenter;
import com.cybezo.workbench.message.view.IMessageView;
import com.cybezo.xmut.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class FileCommentPresenter extends CommentPresenter {
    /**
     * Used only by LoadCommentsTask, to mark the source message as read when loading fails.
     */
    MessagePresenter messagePresenter;
    IFileCommentView view;

    /**
     * folderContent is the page that hosts dialogs and navigation. view receives the loaded data
     * and row changes.
     */
    public FileCommentPresenter(BasePageInterface folderContent, IFileCommentView view) {
        super(folderContent);
        this.view = view;
        // The message view ignores every update, because this presenter uses messagePresenter only
        // to mark messages as read.
        messagePresenter = new MessagePresenter(folderContent, new NoOpMessageView(this));
    }

    /**
     * Not cancelable, so the page continues only through the button handler in CloseOnErrorClick.
     */
    private void showErrorDialog(String error) {
        SimpleDialogBuilder.builder().setMessage(error).setPositiveText(getString(R.string.ok)).setCancelable(false)
                .setOnClickListener(new CloseOnErrorClick(this)).build()
                .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "error_confirm");
    }

    /**
     * Called only from ConfirmDeleteClick after the delete button is pressed. The result goes to
     * DeleteCommentCallback.
     */
    void deleteComment(Comment comment) {
        NetEngine.newPostTarget().request(CommentApi.deleteComment(comment.id)).enqueue(new DeleteCommentCallback(this, comment));
    }

    /**
     * Queues LoadCommentsTask with TaskBuilder. Results come back through view.onFileInfoLoaded or
     * handleError, not through a return value.
     */
    public void loadCommentsAndFile(long fileId, long messageId) {
        TaskBuilder.getInstance().execute(new LoadCommentsTask(this, fileId, messageId));
    }

    public void editMembers(BasePageInterface pageViewInterface, FileItem file) {
        // The chosen users come back through onActivityResult as request 203.
        EditMemberPresenter.editMember(pageViewInterface, file);
    }

    public void confirmDelete(final Comment comment) {
        SimpleDialogBuilder.builder().setMessage(getString(R.string.sure_delete_the_comment)).setPositiveText(getString(R.string.delete)).setNegativeText(getString(R.string.ask_next))
                .setOnClickListener(new ConfirmDeleteClick(this, comment)).build()
                .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "comment_delete_dialog");
    }

    /**
     * menu is the swipe action's label. Only a label equal to the localized delete text opens the
     * confirmation; any other action is ignored.
     */
    public void onDeleteDialogClick(Comment comment, String menu) {
        if (getString(R.string.delete).equals(menu)) {
            confirmDelete(comment);
        }
    }

    public void gotoFileFolder(FileItem file) {
        // With a parent folder id above zero, the folder is fetched behind a loading dialog tagged
        // goto_folder_list, which GotoFolderCallback dismisses. Otherwise only a personal-space
        // file opens the space root; other files do nothing.
        if (file.getParent_folder_id() > 0) {
            showLoading(getString(R.string.please_wait_with_ending), "goto_folder_list");
            ItemOperatorHelper.getInstance(getContext()).loadFolder(file.getParent_folder_id(), new GotoFolderCallback(this));
        } else if (file.full_space != null && file.full_space.isType(SpaceType.Type.personal_space)) {
            CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation(new SpaceType(SpaceType.Type.personal_space)), "");
        }
    }

    public void sendComment(FileItem fileItem, String content, String voiceUrl, long duration) {
        // If a loading dialog is already showing, the call is dropped, so a second tap while
        // sending sends nothing. The request reads fileItem.id, so it needs the loaded file.
        if (!LoadingBuilder.isShown(getPageInterface().getSupportFragmentManager())) {
            LoadingBuilder.builder().setMessage(getString(R.string.sending)).setCancelable(false)
                    .build().show(getPageInterface().getSupportFragmentManager());
            // Results are observed on the main thread. DismissSendingDialog dismisses the sending
            // dialog and SendCommentObserver handles the response.
            NetEngine.request(CommentApi.createComment(fileItem.id, content, voiceUrl, duration)).toObservable().observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new DismissSendingDialog(this)).subscribe(new SendCommentObserver(this));
        }
    }


    public void openContact(Contact contact) {
        CybezoRedirector.openContactDetail(page.getBaseActivity(), contact);
    }


    @Override
    public void handleError(NetworkException e) {
        // A null exception and any other type go straight to the base handler. Each of the three
        // listed types opens the closing dialog and stops there.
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
        // Consumes request 203 with result code -1 even when no users come back. view.showAtUsers
        // is called only with a non-empty list.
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

    /**
     * The comment page shows no message list, so message updates need nothing here.
     */
    static class NoOpMessageView implements IMessageView {
        final FileCommentPresenter presenter;

        NoOpMessageView(FileCommentPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onMessageUpdated(IMessageBean bean) {
        }

        @Override
        public void onMessageDeleted(IMessageBean bean) {
        }
    }

    /**
     * Runs both requests in sequence within one task and talks to the page only through the
     * presenter's view.
     */
    static class LoadCommentsTask extends BaseProcessable {
        final long fileId;
        final long messageId;
        final FileCommentPresenter presenter;

        LoadCommentsTask(FileCommentPresenter presenter, long fileId, long messageId) {
            this.presenter = presenter;
            this.fileId = fileId;
            this.messageId = messageId;
        }

        @Override
        protected void onSuccess(ProcessParam param, Object result) {
        }

        @Override
        protected Object process(ProcessParam param) {
            try {
                // Comments are fetched first. If either request throws, onFileInfoLoaded is never
                // called.
                DataTypes.CommentItemBundle comments = (DataTypes.CommentItemBundle) NetEngine.newGetTarget().request(CommentApi.getComments(this.fileId, this.messageId)).execute();
                this.presenter.view.onFileInfoLoaded((FileItem) NetEngine.request(FileFolderApi.getFileInfo(this.fileId)).execute(), comments);
            } catch (NetworkException e) {
                // On failure with a message id, the message is still marked as read before the
                // error is handled.
                if (this.messageId > 0) {
                    this.presenter.messagePresenter.markAsReadById(this.messageId);
                }
                this.presenter.handleError(e);
            }
            // onSuccess does nothing with this null result, so the data reaches the page only
            // through the view call above.
            return null;
        }
    }

    /**
     * onNext treats the value as the created comment and passes it to the view. If some receivers
     * were filtered out, it also shows the no-permission dialog listing them, then logs the send
     * event.
     */
    static class SendCommentObserver implements Observer {
        final FileCommentPresenter presenter;

        SendCommentObserver(FileCommentPresenter presenter) {
            this.presenter = presenter;
        }

        public void onSendSuccess(DataTypes.CreateCommentResponse response) {
            this.presenter.view.onCommentAdded(response);
            if (response.hasAccessException()) {
                this.presenter.showNoPermissionDialog(response.filtered_out_message_receivers, response.filtered_out_message_groups);
            }
            AnalysisManager.onEvent(this.presenter.getContext(), EventType.Send_Comment_Text);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {
            // Only network errors are handled. Any other throwable leaves only the dismissed
            // sending dialog.
            if (e instanceof NetworkException) {
                this.presenter.handleError((NetworkException) e);
            }
        }

        @Override
        public void onNext(Object value) {
            onSendSuccess((DataTypes.CreateCommentResponse) value);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
        }
    }

    /**
     * Attached with doOnTerminate, so it runs after both a successful response and an error.
     */
    static class DismissSendingDialog implements Action {
        final FileCommentPresenter presenter;

        DismissSendingDialog(FileCommentPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void run() {
            LoadingBuilder.dismiss(this.presenter.getPageInterface().getSupportFragmentManager());
        }
    }

    /**
     * Hides the goto_folder_list loading dialog on both outcomes. A null folder only hides the
     * dialog.
     */
    static class GotoFolderCallback implements ItemOperatorHelper.OnItemOperatorCallback<FolderItem> {
        final FileCommentPresenter presenter;

        GotoFolderCallback(FileCommentPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSuccess(FolderItem response) {
            if (response != null) {
                // Navigation is queued on the page with delay 0 instead of running inside this
                // callback.
                this.presenter.getPageInterface().postDelayed(new OpenFolder(this, response), 0L);
            }
            this.presenter.hideLoading("goto_folder_list");
        }

        @Override
        public void onFailure(NetworkException exception) {
            this.presenter.hideLoading("goto_folder_list");
            this.presenter.handleException(exception);
        }
    }

    static class OpenFolder implements Runnable {
        final FolderItem folder;
        final GotoFolderCallback callback;

        OpenFolder(GotoFolderCallback callback, FolderItem folder) {
            this.callback = callback;
            this.folder = folder;
        }

        @Override
        public void run() {
            // Opens the space view at the fetched folder.
            CybezoRedirector.gotoSpaceLocation(this.callback.presenter.getContext(), new SpaceLocation(this.folder), "");
        }
    }

    static class CloseOnErrorClick implements DialogInterface.OnClickListener {
        final FileCommentPresenter presenter;

        CloseOnErrorClick(FileCommentPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The comments can't be shown: the page closes.
            this.presenter.view.exitIfNeeded();
        }
    }

    /**
     * Only the positive button deletes. The negative button and any other button do nothing.
     */
    static class ConfirmDeleteClick implements DialogInterface.OnClickListener {
        final Comment comment;
        final FileCommentPresenter presenter;

        ConfirmDeleteClick(FileCommentPresenter presenter, Comment comment) {
            this.presenter = presenter;
            this.comment = comment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                this.presenter.deleteComment(this.comment);
            }
        }
    }

    /**
     * On success the view removes the row on its main thread. A failure goes through handleError,
     * so an access or permission error closes the page.
     */
    static class DeleteCommentCallback implements NetCallBack<DataTypes.SimpleResponse> {
        final Comment comment;
        final FileCommentPresenter presenter;

        DeleteCommentCallback(FileCommentPresenter presenter, Comment comment) {
            this.presenter = presenter;
            this.comment = comment;
        }

        @Override
        public void onSuccess(DataTypes.SimpleResponse result) {
            this.presenter.view.removeComment(this.comment);
        }

        @Override
        public void onFailure(NetworkException exception) {
            this.presenter.handleError(exception);
        }
    }
}
