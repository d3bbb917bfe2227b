/*
 * Binds the header's name and folder views by annotation and wires their taps to listeners the
 * caller supplies. bind only sets the name text, so a null file leaves whatever the header showed
 * before.
 */
package com.cybezo.comments.file;

import android.view.View;
import android.widget.TextView;

import com.cybezo.model.item.FileItem;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

/**
 * The header above a file's comments: the file's name, which opens the file, and "go to folder".
 */
public class FileCommentInfoHolder {
    @ViewBind(R.id.tv_comment_file_name)
    private TextView fileName;
    @ViewBind(R.id.btn_goto_folder)
    private View gotoFolder;

    public FileCommentInfoHolder(View view) {
        ViewBinder.bind(this, view);
    }

    public void setClickListeners(View.OnClickListener openFileListener, View.OnClickListener gotoFolderListener) {
        fileName.setOnClickListener(openFileListener);
        gotoFolder.setOnClickListener(gotoFolderListener);
    }

    public void bind(FileItem file) {
        // A null file is skipped rather than clearing the text.
        if (file != null) {
            fileName.setText(file.name);
        }
    }
}
