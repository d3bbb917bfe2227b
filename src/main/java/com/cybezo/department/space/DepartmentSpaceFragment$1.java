package com.cybezo.department.space;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.common.UserGuide;

/**
 * Shows the common-use guide at the mark icon, when the bar has one by then.
 */
class DepartmentSpaceFragment$1 implements Runnable {
    final DepartmentSpaceFragment fragment;

    DepartmentSpaceFragment$1(DepartmentSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.actionLayoutManager != null && fragment.actionLayoutManager.getActionView(Action.mark) != null) {
            UserGuide.showCommonUseGuide(fragment.getContext(), fragment.actionLayoutManager.getActionView(Action.mark));
        }
    }
}
