package com.cybezo.folderlist.common;

import android.content.Context;

import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;

/**
 * Server operations on items for the pages; the callbacks run on a network thread.
 */
public class ItemOperatorHelper {
    public interface OnItemOperatorCallback<T> {
        void onSuccess(T result);

        void onFailure(NetworkException exception);
    }

    private static ItemOperatorHelper instance;
    private final Context context;

    private ItemOperatorHelper(Context context) {
        this.context = context;
    }

    public static synchronized ItemOperatorHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ItemOperatorHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the file's current information (version included) from the server.
     */
    public void fetchItemInfo(long fileId, final OnItemOperatorCallback<? super FileItem> callback) {
        NetEngine.request(FileFolderApi.getFileInfo(fileId, false)).enqueue(new NetCallBack<FileItem>() {
            @Override
            public void onSuccess(FileItem result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(NetworkException e) {
                callback.onFailure(e);
            }
        });
    }
}
