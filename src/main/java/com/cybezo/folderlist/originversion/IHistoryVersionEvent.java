package com.cybezo.folderlist.originversion;

import com.cybezo.model.DataTypes.FileVersion;

import java.util.List;

/**
 * A page showing a file's earlier versions, told by HistoryVersionEventPresenter.
 */
public interface IHistoryVersionEvent {
    void onVersionEvent(String eventType, long versionId);

    /**
     * The file's versions, as the server lists them; called off the UI thread.
     */
    void onVersionsLoaded(List<FileVersion> fileVersions);
}
