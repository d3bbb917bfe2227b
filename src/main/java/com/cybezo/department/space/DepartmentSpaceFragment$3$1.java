package com.cybezo.department.space;

import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.xmut.R;

/**
 * Paired with DepartmentSpaceFragment$3: when the dropdown closes, the title arrow is turned back
 * to point down.
 */
class DepartmentSpaceFragment$3$1 implements OptionDialog.OnDialogStateChangeListener {
    final DepartmentSpaceFragment$3 parent;

    DepartmentSpaceFragment$3$1(DepartmentSpaceFragment$3 listener) {
        parent = listener;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {
        parent.manager.setTitleIcon(R.drawable.vector_arrow_down);
    }

    @Override
    public void onCancel() {
    }
}
