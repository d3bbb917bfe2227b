package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import java.util.HashMap;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.ProcessParam;

/**
 * Singleton that gets the Yiqixie (online editor) URL of a file. Each request keeps its callback
 * under the FileItem until it answers.
 */
public class PreviewYiqixieHelper {
    static PreviewYiqixieHelper instance = new PreviewYiqixieHelper();

    HashMap<FileItem, PreviewYiqixieHelper$GetYiqixieStateCallback> callbacks = new HashMap<>();

    public static PreviewYiqixieHelper getInstance() {
        return instance;
    }

    public static void removeCallback(FileItem fileItem) {
        instance.callbacks.remove(fileItem);
    }

    /**
     * By the version id when it is positive, else by the name when one is given, else by the file
     * alone.
     */
    public void requestUrl(FileItem fileItem, long fileVersionId, String fileName, PreviewYiqixieHelper$GetYiqixieStateCallback callback) {
        callbacks.put(fileItem, callback);
        PreviewYiqixieHelper$GetYiqixieResponse task = fileVersionId > 0 ? new GetByVersion(this, fileVersionId)
                : fileName != null ? new GetByName(this, fileName) : new GetByFileId(this);
        TaskBuilder.getInstance().execute(task.withParam(new ProcessParam("fileItem", fileItem)));
    }

    /**
     * 通过文件id获取下载信息
     */
    static class GetByFileId extends PreviewYiqixieHelper$GetYiqixieResponse {
        final PreviewYiqixieHelper helper;

        GetByFileId(PreviewYiqixieHelper helper) {
            super();
            this.helper = helper;
        }

        /**
         * Sends -1 as the version id and null as the name. GetByVersion and GetByName each fill in
         * one of these instead.
         */
        @Override
        DataTypes.YiqixieResponse fetchResponse(FileItem fileItem) throws NetworkException {
            return (DataTypes.YiqixieResponse) NetEngine.request(FileFolderApi.getYiqixieUrl(fileItem.getId(), -1L, null)).execute();
        }
    }

    /**
     * 根据版本id获取下载信息
     */
    static class GetByVersion extends PreviewYiqixieHelper$GetYiqixieResponse {
        final PreviewYiqixieHelper helper;
        /**
         * The version id is sent in place of the -1 that GetByFileId uses.
         */
        final long fileVersionId;

        GetByVersion(PreviewYiqixieHelper helper, long fileVersionId) {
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

    /**
     * 根据文件名称获取下载信息
     */
    static class GetByName extends PreviewYiqixieHelper$GetYiqixieResponse {
        final PreviewYiqixieHelper helper;
        /**
         * The name is sent in place of the null that GetByFileId uses.
         */
        final String fileName;

        GetByName(PreviewYiqixieHelper helper, String fileName) {
            super();
            this.helper = helper;
            this.fileName = fileName;
        }

        /**
         * The version id stays at -1, as in GetByFileId. Only the name differs.
         */
        @Override
        DataTypes.YiqixieResponse fetchResponse(FileItem fileItem) throws NetworkException {
            return (DataTypes.YiqixieResponse) NetEngine.request(FileFolderApi.getYiqixieUrl(fileItem.getId(), -1L, fileName)).execute();
        }
    }
}
