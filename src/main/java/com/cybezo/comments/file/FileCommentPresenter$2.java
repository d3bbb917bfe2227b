package com.cybezo.comments.file;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CommentApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Background task that loads comments and then file info, and hands both to the view in one
 * callback.
 */
class FileCommentPresenter$2 extends BaseProcessable {
    final long fileId;
    final long messageId;
    final FileCommentPresenter presenter;

    FileCommentPresenter$2(FileCommentPresenter presenter, long fileId, long messageId) {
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
            // On failure, the originating message is still marked read before the error is
            // handled, but only when messageId is above zero.
            if (this.messageId > 0) {
                this.presenter.messagePresenter.markAsReadById(this.messageId);
            }
            this.presenter.handleError(e);
        }
        return null;
    }
}
