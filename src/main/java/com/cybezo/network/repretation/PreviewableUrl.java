/*
 * Builds the server URL for downloading a file's representation of a given kind, from the
 * configured server address, the file id and an optional version key. normalizeCategory maps a
 * preview category name to the kind the server is asked for. equals compares two instances by the
 * URL text that toString produces.
 */
package com.cybezo.network.repretation;

import android.text.TextUtils;

import com.cybezo.model.item.PreviewType;
import com.serverconfig.ServiceConfig;

class PreviewableUrl {
    private String baseUrl;

    private String path;

    private long fileId;

    private String fileVersionKey;

    private String kind;

    public PreviewableUrl() {
        // Every instance, including the one from the two-argument constructor, gets this server
        // address and path.
        baseUrl = ServiceConfig.getServerUrl(1);
        path = "/file/representation_download";
    }

    public PreviewableUrl(long fileId, String fileVersionKey) {
        this();
        this.fileId = fileId;
        this.fileVersionKey = fileVersionKey;
    }

    /**
     * valueOf throws for a name that is not a Category constant, so category must be one of them.
     * For example, "image" and "image_1024" both give "image_1024", "pdf" gives "pdf_enc", and a
     * name not listed, such as "wopi", comes back unchanged.
     */
    public static String normalizeCategory(String category) {
        if (PreviewType.Category.valueOf(category).equals(PreviewType.Category.pdf) || PreviewType.Category.valueOf(category).equals(PreviewType.Category.pdf_enc)) {
            category = PreviewType.Category.pdf_enc.name();
        } else if (PreviewType.Category.valueOf(category).equals(PreviewType.Category.video)) {
            category = PreviewType.Category.video.name();
        } else if (PreviewType.Category.valueOf(category).equals(PreviewType.Category.audio)) {
            category = PreviewType.Category.audio.name();
        } else if (PreviewType.Category.valueOf(category).equals(PreviewType.Category.image) || PreviewType.Category.valueOf(category).equals(PreviewType.Category.image_1024)) {
            category = PreviewType.Category.image_1024.name();
        } else if (PreviewType.Category.valueOf(category).equals(PreviewType.Category.image_2048)) {
            category = PreviewType.Category.image_2048.name();
        }
        return category;

    }

    public long getFileId() {
        return fileId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their built URLs match, so kind and version key count as
        // well as the file id.
        return o instanceof PreviewableUrl && o.toString().equals(toString());
    }

    @Override
    public String toString() {
        // For file 42 with kind pdf_enc and version key "k", this appends
        // "/file/representation_download/42?kind=pdf_enc&file_version_key=k" to the server URL.
        // With an empty key, the last parameter is left out.
        StringBuilder uriBuilder = new StringBuilder(baseUrl);
        uriBuilder.append(path)
                .append("/")
                .append(fileId).append("?")
                .append("kind=").append(kind);
        if (!TextUtils.isEmpty(fileVersionKey)) {
            uriBuilder.append("&")
                    .append("file_version_key=").append(fileVersionKey);
        }
        return uriBuilder.toString();
    }

}
