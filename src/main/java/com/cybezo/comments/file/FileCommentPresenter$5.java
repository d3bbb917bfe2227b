package com.cybezo.comments.file;

import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkException;

class FileCommentPresenter$5 implements ItemOperatorHelper.OnItemOperatorCallback<FolderItem> {
    final FileCommentPresenter presenter;

    FileCommentPresenter$5(FileCommentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(FolderItem response) {
        if (response != null) {
            // Navigation is posted, so the dismissLoading below runs first. A null folder only
            // dismisses the dialog.
            this.presenter.getPageInterface().postDelayed(new FileCommentPresenter$5$1(this, response), 0L);
        }
        this.presenter.hideLoading("goto_folder_list");
    }

    @Override
    public void onFailure(NetworkException exception) {
        this.presenter.hideLoading("goto_folder_list");
        this.presenter.handleException(exception);
    }
}
