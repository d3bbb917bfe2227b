package com.cybezo.comments.file;

import com.cybezo.model.message.IMessageBean;
import com.cybezo.workbench.message.view.IMessageView;

/**
 * The comment page shows no message list, so message updates need nothing here.
 */
class FileCommentPresenter$1 implements IMessageView {
    final FileCommentPresenter presenter;

    FileCommentPresenter$1(FileCommentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onMessageUpdated(IMessageBean bean) {
    }

    @Override
    public void onMessageDeleted(IMessageBean bean) {
    }
}
