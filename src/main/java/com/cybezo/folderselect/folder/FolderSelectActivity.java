/*
 * Acts as the host of the folder picker on top of BaseFolderSelectActivity. Each time the current
 * location changes, the base class calls onLocationSelected, which sets selectEnabled from the
 * rights it is given. The select button then either returns getCurrentLocation() or shows a
 * not-allowed toast. Items in the lists are never the target, and the loaded selection is not
 * used.
 */
package com.cybezo.folderselect.folder;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderselect.BaseFolderSelectActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * Picks a location to upload into: the current location is returned as "spaceLocation" once the
 * user may put files there.
 */
public class FolderSelectActivity extends BaseFolderSelectActivity {
    /**
     * False until onLocationSelected first runs, so a tap before that shows the toast.
     */
    private boolean selectEnabled;

    @Override
    protected void initContentView(ViewGroup operatorLayout) {
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_select, operatorLayout);
        findViewById(R.id.operator_newFolder).setVisibility(View.GONE);
        TextView selectButton = (TextView) findViewById(R.id.operator_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectEnabled) {
                    MessageToast.show(FolderSelectActivity.this, R.string.permission_not_allow_operate_tip);
                    return;
                }
                // SpaceLocation is Serializable, so the current location travels as an extra.
                setResult(Activity.RESULT_OK, new Intent().putExtra("spaceLocation", getCurrentLocation()));
                finish();
            }
        });
    }

    @Override
    protected void onSelectionLoaded(ArrayList<BaseItem> disableList, ArrayList<BaseItem> alreadySelected) {
    }

    /**
     * Space rights decide when the page supplies them (the top of the personal or a department's
     * space); otherwise the folder's item rights decide. A null location always disables
     * selecting.
     */
    @Override
    protected void onLocationSelected(SpaceLocation location, SpacePermission[] spacePermissions, Permissions[] folderPermissions) {
        // An upload names its folder alone, so a department's top level is not offered.
        selectEnabled = location != null && !location.isDepartmentSpace() && (spacePermissions != null ? PermissionsManager.canCreateFile(spacePermissions)
                : PermissionsManager.canUpload(folderPermissions));
    }

    @Override
    public SelectManager getSelectManager() {
        return null;
    }

    /**
     * Only one location can be returned, but both folders and the top of a space can be chosen.
     */
    @Override
    public boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    public boolean isFolderSelectable() {
        return true;
    }

    @Override
    public boolean isSpaceSelectable() {
        return true;
    }
}
