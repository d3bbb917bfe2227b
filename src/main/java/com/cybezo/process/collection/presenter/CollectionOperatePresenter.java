/*
 * Sends the originator's changes to a collection to the server and tells the
 * ICollectionOperateView on the main thread. removeActor and stopCollection go through the inner
 * Callback, which hands a success to onDone and a failure both to the view's onError and to
 * handleException. sendCollectionLink makes no request: it builds the link locally, puts it on the
 * clipboard and shows a toast.
 */
package com.cybezo.process.collection.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cybezo.dialog.toast.ToastType;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.collection.view.ICollectionOperateView;
import com.cybezo.xmut.R;
import com.serverconfig.ServiceConfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The originator's changes to a collection: a member removed, the collection stopped, its link
 * handed on. The page hears the outcome on the main thread.
 */
public class CollectionOperatePresenter extends BaseEventPresenter {
    private final ICollectionOperateView view;

    public CollectionOperatePresenter(BasePageInterface page, ICollectionOperateView view) {
        super(page);
        this.view = view;
    }

    /**
     * Takes the actor out of the collection (finished: whether they had handed files in).
     */
    public void removeActor(long processId, final ProcessActor actor, boolean finished) {
        // The server gets a one-element id array; the finished flag is not read here.
        NetEngine.request(ProcessApi.deleteCollectionActors(processId, new long[]{actor.id})).enqueue(new Callback<DataTypes.SimpleResponse>() {
            @Override
            void onDone(DataTypes.SimpleResponse result) {
                // Reported as an update with no added actors and this actor as the only deleted
                // one, the same shape as the adapter's updateActors; the third argument is null.
                view.onActorsUpdated(new ArrayList<ProcessActor>(), new ArrayList<>(Collections.singletonList(actor)), null);
            }
        });
    }

    public void stopCollection(final CollectionProcess process) {
        NetEngine.request(ProcessApi.closeCollection(process)).enqueue(new Callback<DataTypes.SimpleResponse>() {
            @Override
            void onDone(DataTypes.SimpleResponse result) {
                // The local object is marked closed only after the server accepts, so the page
                // sees the change only on success.
                process.is_closed = true;
                view.onProcessClosed(process);
            }
        });
    }

    /**
     * The collection's link (anyone with it may hand files in) goes to the clipboard.
     */
    public void sendCollectionLink(CollectionProcess process) {
        // The link is the configured server URL, then /collection/, then the serial number; the
        // clip carries the collection name as its label.
        String link = ServiceConfig.getServerUrl() + "/collection/" + process.serial_number;
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(process.name, link));
        page.showToast(getString(R.string.collection_link_copied), ToastType.info);
    }

    private abstract class Callback<T> implements NetCallBack<T> {
        abstract void onDone(T result);

        @Override
        public void onSuccess(final T result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDone(result);
                }
            });
        }

        @Override
        public void onFailure(final NetworkException exception) {
            // onError runs on the main thread, while handleException is called straight from the
            // callback's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.onError(exception);
                }
            });
            handleException(exception);
        }
    }
}
