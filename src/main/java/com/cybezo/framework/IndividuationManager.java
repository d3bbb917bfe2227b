package com.cybezo.framework;

import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Per-enterprise wording: a string named NAME_LANGUAGETYPE replaces the string NAME for users of
 * an enterprise with that language type; strings without such a variant stay as they are.
 */
public class IndividuationManager {

    public static String getString(Resources resources, String languageType, int id) {
        return resources.getString(resolve(resources, languageType, id));
    }

    public static String getString(Resources resources, String languageType, int id, Object... formatArgs) {
        return resources.getString(resolve(resources, languageType, id), formatArgs);
    }

    public static CharSequence getText(Resources resources, String languageType, int id) {
        return resources.getText(resolve(resources, languageType, id));
    }

    private static int resolve(Resources resources, String languageType, int id) {
        if (TextUtils.isEmpty(languageType)) {
            return id;
        }
        try {
            int variant = resources.getIdentifier(resources.getResourceEntryName(id) + "_" + languageType, "string", resources.getResourcePackageName(id));
            return variant != 0 ? variant : id;
        } catch (Resources.NotFoundException e) {
            return id;
        }
    }
}
