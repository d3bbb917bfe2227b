package com.cybezo.department.space;

import android.view.View;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.xmut.R;

/**
 * Routes action bar icon taps by action. Actions other than add and mark are ignored.
 */
class DepartmentSpaceFragment$4 implements OnActionIconClickListener {
    final DepartmentSpaceFragment fragment;

    DepartmentSpaceFragment$4(DepartmentSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionIconClick(View view, ActionIconBeen actionIconBeen) {
        if (Action.add.equals(actionIconBeen.action)) {
            fragment.showAddMenu();
        } else if (Action.mark.equals(actionIconBeen.action)) {
            // The label follows the current state. A department that is already frequently used
            // gets the delete_common_use text, otherwise the set_as_common_use text.
            fragment.bookMarkPresenter.handleMenuAction(fragment.department, fragment.getString(fragment.department.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use));
        }
    }
}
