/*
 * Holds, for each file id, which preview container to use. def starts at web, and changeMode
 * switches web to _native and any other value, including null, to web.
 */
package com.cybezo.model.item;

import com.zenverel.annotation.Entity;

@Entity
public class ItemPreviewType {
    public long fileId;

    public PreviewType.Container container;

    public static ItemPreviewType def(long fileId) {
        ItemPreviewType type = new ItemPreviewType();
        type.fileId = fileId;
        type.container = PreviewType.Container.web;
        return type;
    }

    public void changeMode() {
        if (PreviewType.Container.web.equals(container)) {
            container = PreviewType.Container._native;
        } else {
            container = PreviewType.Container.web;
        }
    }
}
