package com.cybezo.network.helper;

import com.cybezo.model.item.FileItem;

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
        PreviewYiqixieHelper$GetYiqixieResponse task = fileVersionId > 0 ? new PreviewYiqixieHelper$2(this, fileVersionId)
                : fileName != null ? new PreviewYiqixieHelper$3(this, fileName) : new PreviewYiqixieHelper$1(this);
        TaskBuilder.getInstance().execute(task.withParam(new ProcessParam("fileItem", fileItem)));
    }
}
