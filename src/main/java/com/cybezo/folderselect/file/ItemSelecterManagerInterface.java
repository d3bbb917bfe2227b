package com.cybezo.folderselect.file;

import android.view.View;

import com.cybezo.model.item.BaseItem;

/**
 * The picker host the select pages ask what may be picked and tell about taps.
 */
public interface ItemSelecterManagerInterface {
    boolean isItemSelectable(BaseItem item);

    /**
     * @return whether the tap goes on (false: the item may not be picked)
     */
    boolean onItemClick(BaseItem item, View view);

    boolean isMultipleSelect();

    boolean isMultiSelectEnabled();

    boolean isFolderSelectable();

    boolean isSpaceSelectable();
}
