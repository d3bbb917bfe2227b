package com.cybezo.department.space;

import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.model.SpaceType;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Title click handler. It turns the arrow up and opens a dropdown listing only the current
 * department.
 */
class DepartmentSpaceFragment$3 implements android.view.View.OnClickListener {
    final DepartmentSpaceFragment fragment;
    final ActionLayoutManager manager;

    DepartmentSpaceFragment$3(DepartmentSpaceFragment fragment, ActionLayoutManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        manager.setTitleIcon(R.drawable.vector_arrow_up);
        ArrayList<Serializable> spaceTypes = new ArrayList<>();
        spaceTypes.add(new SpaceType(fragment.department));
        // Passing $3$1 lets the dropdown restore the down arrow when it closes.
        DropdownMenuMaker.getInstance().showMenu(fragment.getActivity(), fragment.getFragmentManager(), manager.getTitleView(), spaceTypes,  new DepartmentSpaceFragment$3$1(this));
    }
}
