/*
 * Builds an item's menu rows in a fixed order: common-use toggle, share when permissions allow,
 * collaborators and feeds for folders, then delete. Each row's text and MenuString value come from
 * the same string resource, so handlers can match rows by resource id.
 */
package com.cybezo.search.file;

import android.content.Context;

import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.model.item.BaseItem;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a file or folder: common use, share where allowed, the folder's collaborators and
 * feeds, delete.
 */
public class BoxItemMenuTools {
    public static List<DialogItem> getMenuList(Context context, BaseItem item) {
        List<Integer> resIds = new ArrayList<>();
        // The label follows the current common-use state, so the row offers the opposite state.
        resIds.add(item.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use);
        if (PermissionsManager.canShare(item.parsePermissions())) {
            resIds.add(R.string.share);
        }
        if (item.isFolder()) {
            resIds.add(R.string.check_collaboration_members);
            resIds.add(R.string.see_feeds);
        }
        resIds.add(R.string.delete);
        List<DialogItem> items = new ArrayList<>();
        for (int resId : resIds) {
            items.add(new DialogItem(context.getString(resId), new MenuString(resId)));
        }
        return items;
    }
}
