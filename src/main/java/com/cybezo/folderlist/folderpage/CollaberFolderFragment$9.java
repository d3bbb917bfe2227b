package com.cybezo.folderlist.folderpage;

import android.view.View;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.xmut.R;

class CollaberFolderFragment$9 implements OnActionIconClickListener {
    final CollaberFolderFragment fragment;

    CollaberFolderFragment$9(CollaberFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionIconClick(View v, ActionIconBeen action) {
        // Only the mark icon is handled. The prompt follows the current state, offering removal
        // when the space is already marked.
        if (Action.mark.equals(action.action))
            fragment.bookMarkPresenter.changeBookMarkState(fragment.spaceType, fragment.getString(fragment.spaceType.isMarked() ? R.string.delete_common_use : R.string.set_as_common_use));
    }
}
