package com.cybezo.folderlist.holder.holdertools;

import android.content.Context;
import android.view.View;

import com.cybezo.model.SpaceType;
import com.cybezo.xmut.R;

/**
 * Texts shared by list rows.
 */
public class ItemHolderTools {
    /**
     * The name a space is shown by: the department's, enterprise's or user's own name, else the
     * name of its kind.
     */
    public static String getSpaceName(Context context, SpaceType spaceType) {
        if (spaceType.department != null) {
            return spaceType.department.getName();
        }
        if (spaceType.enterprise != null) {
            return spaceType.enterprise.name;
        }
        if (spaceType.user != null) {
            return spaceType.user.getName();
        }
        if (spaceType.isType(SpaceType.Type.personal_space)) {
            return context.getString(R.string.personal_space);
        } else if (spaceType.isType(SpaceType.Type.collab_space)) {
            return context.getString(R.string.collab_space);
        } else if (spaceType.isType(SpaceType.Type.offline_space)) {
            return context.getString(R.string.menu_downloaded_files);
        } else if (spaceType.isType(SpaceType.Type.trash_space)) {
            return context.getString(R.string.menu_trash);
        }
        return context.getString(R.string.File);
    }

    /**
     * A locked row (kept as it is, not changeable) is drawn faded.
     */
    public static void setLocked(boolean locked, View itemView) {
        itemView.setAlpha(locked ? 0.5f : 1f);
    }
}
