package com.cybezo.folderlist.folderpage;

import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.xmut.R;

/**
 * Turns the title arrow back down when the dropdown closes. Show and cancel need no action.
 */
class CollaberFolderFragment$10$1 implements OptionDialog.OnDialogStateChangeListener {
    final CollaberFolderFragment$10 clickListener;

    CollaberFolderFragment$10$1(CollaberFolderFragment$10 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDismiss() {
        clickListener.layoutManager.setTitleIcon(R.drawable.vector_arrow_down);
    }

    @Override
    public void onCancel() {

    }
}
