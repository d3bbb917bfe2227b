package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

/**
 * 通过文件id获取下载信息
 */
class PreviewYiqixieHelper$1 extends PreviewYiqixieHelper$GetYiqixieResponse {
    final PreviewYiqixieHelper helper;

    PreviewYiqixieHelper$1(PreviewYiqixieHelper helper) {
        super();
        this.helper = helper;
    }

    /**
     * Sends -1 as the version id and null as the name. $2 and $3 each fill in one of these
     * instead.
     */
    @Override
    DataTypes.YiqixieResponse fetchResponse(FileItem fileItem) throws NetworkException {
        return (DataTypes.YiqixieResponse) NetEngine.request(FileFolderApi.getYiqixieUrl(fileItem.getId(), -1L, null)).execute();
    }
}
