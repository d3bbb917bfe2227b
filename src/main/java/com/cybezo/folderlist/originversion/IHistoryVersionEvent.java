package com.cybezo.folderlist.originversion;

import com.cybezo.model.DataTypes.FileVersion;

import java.util.List;

/**
 * A page told about a file's history versions.
 */
public interface IHistoryVersionEvent {
    /**
     * eventType names what happened to the version with the id.
     */
    void onVersionEvent(String eventType, long versionId);

    /**
     * The file's versions, newest first; called off the UI thread.
     */
    void onVersionsLoaded(List<FileVersion> fileVersions);
}
