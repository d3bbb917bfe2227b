package com.cybezo.decoder.utils;

import java.net.URLConnection;

/**
 * Stand-in for the document renderer engine's file type check: the MIME type a file name gives.
 */
public class FileTypeCheck {
    /**
     * The type the file's extension gives, else a generic binary type.
     */
    public static String getMimeType(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "application/octet-stream";
    }
}
