package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.network.repretation.CybezoException;

/**
 * Where a media file can be played from: its offline copy, or a ready representation; or why
 * not.
 */
public interface PreviewMediaHelper$GetMediaStateCallback {
    void onOfflineItem(FileItem fileItem, OfflineItem offlineItem);

    void onRepresentation(FileItem fileItem, DataTypes.Representation representation);

    void onFailure(FileItem fileItem, CybezoException e);
}
