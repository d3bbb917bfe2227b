package com.cybezo.folderlist.folderpage;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.xmut.R;

class CollaberFolderFragment$11 implements Runnable {
    final CollaberFolderFragment fragment;
    final IBookMarkBean id;

    CollaberFolderFragment$11(CollaberFolderFragment fragment, IBookMarkBean id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void run() {
        // An item bookmark refreshes only that row. Any other bean is treated as the space
        // bookmark and refreshes the mark icon, skipped when no bar is attached.
        if (id instanceof BaseItem)
            fragment.listAdapter.refreshItem((BaseItem) id);
        else if (fragment.actionLayoutManager != null) {
            ActionLayoutManager manager = fragment.actionLayoutManager;
            ActionIconBeen markIcon;
            // The icon follows spaceType's mark flag, not the isMark value passed to the callback.
            if (fragment.spaceType.isMarked())
                markIcon = new ActionIconBeen(R.drawable.vector_action_generaled, Action.mark, "marked");
            else
                markIcon = new ActionIconBeen(R.drawable.vector_action_general, Action.mark, "marked");
            manager.updateActionIcon(markIcon);
        }
    }
}
