package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

/**
 * 根据文件名称获取下载信息
 */
class PreviewYiqixieHelper$3 extends PreviewYiqixieHelper$GetYiqixieResponse {
    final PreviewYiqixieHelper helper;
    /**
     * The name is sent in place of the null that $1 uses.
     */
    final String fileName;

    PreviewYiqixieHelper$3(PreviewYiqixieHelper helper, String fileName) {
        super();
        this.helper = helper;
        this.fileName = fileName;
    }

    /**
     * The version id stays at -1, as in $1. Only the name differs.
     */
    @Override
    DataTypes.YiqixieResponse fetchResponse(FileItem fileItem) throws NetworkException {
        return (DataTypes.YiqixieResponse) NetEngine.request(FileFolderApi.getYiqixieUrl(fileItem.getId(), -1L, fileName)).execute();
    }
}
