package com.cybezo.comments.file;

import com.cybezo.comments.media.VoicePlayPresenter;
import com.cybezo.fileload.VoiceFileLoadManager;
import com.cybezo.model.Comment;

class FileCommentListFragment$1 extends VoicePlayPresenter {
    final FileCommentListFragment fragment;

    FileCommentListFragment$1(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void loadVoiceFile(Comment comment, VoiceFileLoadManager.OnVoiceFileLoadListener listener) {
        // A voice comment's content is the address of its clip.
        VoiceFileLoadManager.load(comment.content, listener);
    }
}
