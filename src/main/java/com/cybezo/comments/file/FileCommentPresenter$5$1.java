package com.cybezo.comments.file;

import com.cybezo.CybezoRedirector;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.FolderItem;

class FileCommentPresenter$5$1 implements Runnable {
    final FolderItem folder;
    final FileCommentPresenter$5 callback;

    FileCommentPresenter$5$1(FileCommentPresenter$5 callback, FolderItem folder) {
        this.callback = callback;
        this.folder = folder;
    }

    @Override
    public void run() {
        CybezoRedirector.gotoSpaceLocation(this.callback.presenter.getContext(), new SpaceLocation(this.folder), "");
    }
}
