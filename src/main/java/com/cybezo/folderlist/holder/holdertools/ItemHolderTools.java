package com.cybezo.folderlist.holder.holdertools;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.Utils;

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

    /**
     * The item's last change, as date and time.
     */
    public static void showDate(Context context, BaseItem item, TextView view) {
        view.setText(Utils.formatDateTime(item.modified_at * 1000L));
    }

    public static void setItemName(Context context, BaseItem item, TextView view) {
        view.setText(item.name);
    }

    /**
     * A file's size; a folder shows none.
     */
    public static void setItemSize(Context context, BaseItem item, TextView view) {
        view.setText(item.isFolder() ? "" : Utils.formatFileSize(item.size));
    }

    public static void loadThumbnail(Context context, BaseItem item, ImageView view) {
        view.setImageResource(item.isFolder() ? R.drawable.vector_type_folder_personal : R.drawable.vector_blank_no_file);
    }

    /**
     * Where the item lies: the names of the folders on its path, joined by "/".
     */
    public static void showPath(Context context, BaseItem item, TextView view) {
        StringBuilder builder = new StringBuilder();
        if (item.path != null) {
            for (BaseItem folder : item.path) {
                builder.append('/').append(folder.getName());
            }
        }
        view.setText(builder.length() == 0 ? "/" : builder.toString());
    }

    /**
     * The tag shows when the file is kept offline (in the file cache); a tap on it runs the
     * runnable.
     */
    public static void bindOfflineTag(Context context, UserInfo userInfo, BaseItem item, ImageView tag, final OfflineRunnable runnable) {
        tag.setTag(item);
        tag.setVisibility(CybezoFileCache.isCached(item) ? View.VISIBLE : View.GONE);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runnable.run();
            }
        });
    }

    /**
     * Tells, on a tap on a row's offline tag, that the file is kept offline.
     */
    public static class OfflineRunnable implements Runnable {
        private final FileItem fileItem;
        private final ImageView tag;
        private final Context context;

        public OfflineRunnable(FileItem fileItem, ImageView tag, Context context) {
            this.fileItem = fileItem;
            this.tag = tag;
            this.context = context;
        }

        @Override
        public void run() {
            if (tag.getTag() == fileItem && CybezoFileCache.isCached(fileItem)) {
                MessageToast.show(context, context.getString(R.string.has_add_to_offline_list));
            }
        }
    }
}
