/*
 * Acts as the file picker host on top of BaseFolderSelectActivity. The base class hands over the
 * disabled items through onSelectionLoaded, and each tap arrives in onItemClick after the base
 * class has checked it. In single mode the tapped file ends the activity at once. In multiple mode
 * taps toggle files in the selected list until the done button returns them. Folders and spaces
 * cannot be picked, and changes of location are ignored.
 */
package com.cybezo.folderselect.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.folderselect.BaseFolderSelectActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * Picks files of the cloud ("allow_multiple" for several; the files in "disableList" may not be
 * picked): a file tapped comes back at once, or with several allowed is marked until the done
 * button hands them back, under "ItemSelected".
 */
public class FileSelectActivity extends BaseFolderSelectActivity {
    /**
     * The files picked so far, in tap order; this list is what goes into the result.
     */
    private final ArrayList<FileItem> selected = new ArrayList<>();
    /**
     * Null until onSelectionLoaded runs; while it is null, no item is excluded here.
     */
    private ArrayList<BaseItem> disableList;

    /**
     * Reads back the list stored under "ItemSelected" by finishWithSelection; gives null when
     * there is no bundle.
     */
    public static ArrayList<FileItem> getSelectedItems(Bundle bundle) {
        return bundle == null ? null : (ArrayList<FileItem>) bundle.getSerializable("ItemSelected");
    }

    @Override
    protected void initContentView(ViewGroup operatorLayout) {
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_select, operatorLayout);
        findViewById(R.id.operator_newFolder).setVisibility(View.GONE);
        TextView doneButton = (TextView) findViewById(R.id.operator_select);
        doneButton.setText(R.string.done);
        // Only multiple mode shows the done button, because single mode finishes on the tap
        // itself.
        doneButton.setVisibility(isMultipleSelect() ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A done tap with nothing picked is ignored, so the returned list is never empty.
                if (!selected.isEmpty()) {
                    finishWithSelection();
                }
            }
        });
    }

    private void finishWithSelection() {
        // ArrayList is Serializable, so the list travels as a serializable extra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("ItemSelected", selected));
        finish();
    }

    @Override
    public boolean isItemSelectable(BaseItem item) {
        // contains uses BaseItem.equals, so a disabled item matches even when it is a different
        // instance of the same item.
        return super.isItemSelectable(item) && (disableList == null || !disableList.contains(item));
    }

    @Override
    public boolean onItemClick(BaseItem item, View view) {
        // A tap the base class refuses, or one on an item that is not a file, stops here and
        // reports false.
        if (!super.onItemClick(item, view) || !(item instanceof FileItem)) {
            return false;
        }
        // The list is cleared first, so the result holds exactly the one tapped file.
        if (!isMultipleSelect()) {
            selected.clear();
            selected.add((FileItem) item);
            finishWithSelection();
        } else if (!selected.remove(item)) {
            selected.add((FileItem) item);
        }
        return true;
    }

    @Override
    protected void onSelectionLoaded(ArrayList<BaseItem> disableList, ArrayList<BaseItem> alreadySelected) {
        this.disableList = disableList;
    }

    /**
     * The current location plays no part in picking files.
     */
    @Override
    protected void onLocationSelected(SpaceLocation location, SpacePermission[] spacePermissions, Permissions[] folderPermissions) {
    }

    @Override
    public SelectManager getSelectManager() {
        return null;
    }

    /**
     * Follows the caller's allow_multiple choice.
     */
    @Override
    public boolean isMultiSelectEnabled() {
        return isMultipleSelect();
    }

    @Override
    public boolean isFolderSelectable() {
        return false;
    }

    @Override
    public boolean isSpaceSelectable() {
        return false;
    }
}
