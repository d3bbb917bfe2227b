package com.cybezo.comments.file;

import android.view.View;

import com.cybezo.CybezoRedirector;

class FileCommentListFragment$4 implements View.OnClickListener {
    final FileCommentListFragment fragment;

    FileCommentListFragment$4(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The file row of the header opens the file.
        if (this.fragment.file != null) {
            CybezoRedirector.previewFile(this.fragment.getActivity(), this.fragment.file, false, null, null);
        }
    }
}
