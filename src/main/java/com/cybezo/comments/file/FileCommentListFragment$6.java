package com.cybezo.comments.file;

import com.cybezo.comments.CommentInputViewHolderV2;

class FileCommentListFragment$6 implements CommentInputViewHolderV2.OperateListener {
    final FileCommentListFragment fragment;

    FileCommentListFragment$6(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSendText(String content) {
        // Text and voice share one sendComment call. Text passes a null voice url and zero
        // duration; voice passes null content.
        this.fragment.presenter.sendComment(this.fragment.file, content, null, 0);
    }

    @Override
    public void onSendVoice(String voiceUrl, long duration) {
        this.fragment.presenter.sendComment(this.fragment.file, null, voiceUrl, duration);
    }
}
