/*
 * Wraps NetEngine requests for item operations behind one process-wide instance. Each method
 * builds a request from FileFolderApi or ApprovalApi, enqueues it, and relays the NetCallBack
 * outcome to an OnItemOperatorCallback. deleteItems relays through the generic forward adapter,
 * fetchItemInfo and loadFolder relay inline, and requestBehaviorReview alone re-posts both
 * outcomes onto the main looper. No state is kept between calls beyond the single instance.
 */
package com.cybezo.folderlist.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ApprovalApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;

import java.util.List;

/**
 * Server operations on items for the pages; the callbacks run on a network thread.
 */
public class ItemOperatorHelper {
    public interface OnItemOperatorCallback<T> {
        void onSuccess(T result);

        void onFailure(NetworkException exception);
    }

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still yield
     * one instance.
     */
    private static ItemOperatorHelper instance;
    private final Context context;

    private ItemOperatorHelper(Context context) {
        this.context = context;
    }

    public static synchronized ItemOperatorHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // does not hold on to an Activity.
            instance = new ItemOperatorHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Moves the items to the trash on the server.
     */
    public void deleteItems(List<BaseItem> items, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        // Ids are collected in list order into one array, so the whole batch goes out as a single
        // request; an empty list sends an empty array.
        String[] typedIds = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            typedIds[i] = items.get(i).getItemTypedId();
        }
        NetEngine.request(FileFolderApi.deleteItems(typedIds)).enqueue(forward(callback));
    }

    /**
     * Asks for the behaviour review (approval) a file needs before it can be downloaded; told on the
     * main thread, where the page shows the outcome.
     */
    public void requestBehaviorReview(long itemId, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        NetEngine.request(ApprovalApi.startFileBehavior(itemId)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(final DataTypes.SimpleResponse result) {
                // A main-looper Handler per outcome queues the callback behind pending UI work, so
                // the page may touch its views directly inside it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }
        });
    }

    /**
     * Adapts an OnItemOperatorCallback to a NetCallBack by passing each outcome straight through,
     * on whatever thread NetEngine reports it.
     */
    private static <T> NetCallBack<T> forward(final OnItemOperatorCallback<T> callback) {
        return new NetCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(NetworkException e) {
                callback.onFailure(e);
            }
        };
    }

    /**
     * Reads the file's current information (version included) from the server.
     */
    public void fetchItemInfo(long fileId, final OnItemOperatorCallback<? super FileItem> callback) {
        // The wildcard lets a callback declared for a supertype of FileItem receive the result.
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

    /**
     * Reads a folder's information from the server.
     */
    public void loadFolder(long folderId, final OnItemOperatorCallback<? super FolderItem> callback) {
        NetEngine.request(FileFolderApi.getFolderInfo(folderId)).enqueue(new NetCallBack<FolderItem>() {
            @Override
            public void onSuccess(FolderItem result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(NetworkException e) {
                callback.onFailure(e);
            }
        });
    }
}
