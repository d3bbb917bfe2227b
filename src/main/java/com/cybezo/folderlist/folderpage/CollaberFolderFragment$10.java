package com.cybezo.folderlist.folderpage;

import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.model.SpaceType;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;

class CollaberFolderFragment$10 implements View.OnClickListener {
    final CollaberFolderFragment fragment;
    final ActionLayoutManager layoutManager;

    CollaberFolderFragment$10(CollaberFolderFragment fragment, ActionLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onClick(View v) {
        // The arrow points up while the dropdown is open. The dismiss listener turns it back down.
        layoutManager.setTitleIcon(R.drawable.vector_arrow_up);
        ArrayList<Serializable> list = new ArrayList<>();
        // The dropdown offers a single entry, the collab space.
        list.add(new SpaceType(SpaceType.Type.collab_space));
        DropdownMenuMaker.getInstance().showMenu(fragment.getActivity(), fragment.getFragmentManager(), layoutManager.getTitleView(), list, new CollaberFolderFragment$10$1(this));
    }
}
