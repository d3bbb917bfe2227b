/*
 * Tells whether a file extension names an image kind in a fixed lower-case set.
 */
package com.cybezo.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by extension.
 */
public class FileType {
    private static final Set<String> DEVICE_IMAGES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));

    /**
     * Images Android decodes by itself.
     */
    public static boolean isImageDeviceSupport(String extension) {
        // Null is not an image, and lowering with Locale.ENGLISH lets "JPG" match "jpg" whatever
        // the device locale.
        return extension != null && DEVICE_IMAGES.contains(extension.toLowerCase(Locale.ENGLISH));
    }
}
