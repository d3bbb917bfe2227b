package com.cybezo.folderlist.originversion;

import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;

/**
 * Loads a file's versions (GET /file/versions) for its page.
 */
public class HistoryVersionEventPresenter extends BaseEventPresenter {
    private final IHistoryVersionEvent event;

    public HistoryVersionEventPresenter(BasePageInterface pageInterface, IHistoryVersionEvent event) {
        super(pageInterface);
        this.event = event;
    }

    public void loadHistoryVersions(FileItem item) {
        NetEngine.newGetTarget().request(FileFolderApi.getFileVersions(item.id)).enqueue(new NetCallBack<DataTypes.FileVersionBundle>() {
            @Override
            public void onSuccess(DataTypes.FileVersionBundle bundle) {
                event.onVersionsLoaded(bundle.versions);
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
    }
}
