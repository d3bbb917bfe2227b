package com.cybezo.anim;

import android.view.View;

/**
 * A tap on an entry of a menu: the entry's view, its index and its text.
 */
public interface DropdownMenuMaker$OnMenuItemClickedListener {
    void onMenuItemClicked(View view, int index, String menuString);
}
