package com.cybezo.folderlist.folderpage;

import android.view.View;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;

class CollaberFolderFragment$9 implements OnActionIconClickListener {
    final CollaberFolderFragment fragment;

    CollaberFolderFragment$9(CollaberFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionIconClick(View v, ActionIconBeen action) {
        // Only the mark icon is handled: a marked space is removed from common use, else added.
        if (Action.mark.equals(action.action))
            fragment.bookMarkPresenter.toggleBookmark(fragment.spaceType);
    }
}
