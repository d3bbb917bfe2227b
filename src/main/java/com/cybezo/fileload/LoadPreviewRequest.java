package com.cybezo.fileload;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;

/**
 * What one preview page loads: the file, as it is now, as one of its versions, or as a file of a
 * review (reviewId, -1 when none).
 */
public class LoadPreviewRequest {
    public final FileItem fileItem;
    public final long reviewId;
    public final DataTypes.FileVersion fileVersion;

    private LoadPreviewRequest(FileItem fileItem, long reviewId, DataTypes.FileVersion fileVersion) {
        this.fileItem = fileItem;
        this.reviewId = reviewId;
        this.fileVersion = fileVersion;
    }

    public static LoadPreviewRequest getPreviewInstance(FileItem fileItem) {
        return new LoadPreviewRequest(fileItem, -1, null);
    }

    public static LoadPreviewRequest getPreviewInstance(FileItem fileItem, long reviewId) {
        return new LoadPreviewRequest(fileItem, reviewId, null);
    }

    public static LoadPreviewRequest getPreviewInstance(DataTypes.FileVersion fileVersion, FileItem fileItem) {
        return new LoadPreviewRequest(fileItem, -1, fileVersion);
    }
}
