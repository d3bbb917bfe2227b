package com.cybezo.baseutils;

import android.content.Context;

import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.xmut.R;

/**
 * Display texts for items and their collaborators.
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
}
