/*
 * Converts between preview categories and their enum constant names; toCategory throws
 * IllegalArgumentException for a code that matches no constant.
 */
package com.cybezo.coredata.convert;

import com.cybezo.model.item.PreviewType;

public class RepresentationKindConverter {
    public PreviewType.Category toCategory(String code) {
        return PreviewType.Category.valueOf(code);
    }

    public String fromCategory(PreviewType.Category category) {
        return category.name();
    }
}
