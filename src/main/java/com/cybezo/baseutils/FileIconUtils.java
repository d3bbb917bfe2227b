package com.cybezo.baseutils;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Display texts for items and their collaborators, and file icons and extensions by file name.
 */
public class FileIconUtils {
    private static final int[] ROLE_NAMES = {R.string.collab_role_owner, R.string.collab_role_manager,
            R.string.collab_role_collaborator, R.string.collab_role_editor, R.string.collab_role_uploader,
            R.string.collab_role_viewer, R.string.collab_role_previewer, R.string.collab_role_noaccess};

    /**
     * The shown name of a collaborator role, in CollaberRole's order; "" for none.
     */
    public static String getRoleName(Context context, CollaberRole role) {
        return role == null ? "" : context.getString(ROLE_NAMES[role.ordinal()]);
    }

    /**
     * The extension after the name's last dot, in lower case; "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The icon shown for a local file (the app has one picture for every kind of file).
     */
    public static int getFileIcon(String path) {
        return R.drawable.vector_blank_no_file;
    }

    /**
     * The files among items that can be previewed, in order; empty for null.
     */
    public static ArrayList<FileItem> filterPreviewable(List<BaseItem> items) {
        ArrayList<FileItem> files = new ArrayList<>();
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof FileItem && CybezoFileCache.supportsPreview(item)) {
                    files.add((FileItem) item);
                }
            }
        }
        return files;
    }
}
