package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

/**
 * 根据版本id获取下载信息
 */
class PreviewYiqixieHelper$2 extends PreviewYiqixieHelper$GetYiqixieResponse {
    final PreviewYiqixieHelper helper;
    /**
     * The version id is sent in place of the -1 that $1 uses.
     */
    final long fileVersionId;

    PreviewYiqixieHelper$2(PreviewYiqixieHelper helper, long fileVersionId) {
        super();
        this.helper = helper;
        this.fileVersionId = fileVersionId;
    }

    /**
     * The request is by file id plus version id, with no file name.
     */
    @Override
    DataTypes.YiqixieResponse fetchResponse(FileItem fileItem) throws NetworkException {
        return (DataTypes.YiqixieResponse) NetEngine.request(FileFolderApi.getYiqixieUrl(fileItem.getId(), fileVersionId, null)).execute();
    }
}
