/*
 * Fetches collection data through NetEngine and hands each result to the ICollectionInfoView on
 * the main thread. loadProcess gives the collection, loadActors the actors split by is_finished,
 * loadActorItems one page of actors with their files, and loadItems the current user's own files.
 * All four share the inner Callback, which sends failures to handleException and never calls the
 * view on failure.
 */
package com.cybezo.process.collection.presenter;

import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.collection.view.ICollectionInfoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a collection, its actors and their handed-in files for the collection pages; errors go to
 * the page's handleException.
 */
public class CollectionInfoPresenter extends BaseEventPresenter {
    private final ICollectionInfoView view;

    public CollectionInfoPresenter(BasePageInterface page, ICollectionInfoView view) {
        super(page);
        this.view = view;
    }

    public void loadProcess(long processId) {
        NetEngine.request(ProcessApi.getCollectionInfo(processId)).enqueue(new Callback<DataTypes.CollectionInfoResponse>() {
            @Override
            void onLoaded(DataTypes.CollectionInfoResponse result) {
                view.onProcessLoaded(result.process);
            }
        });
    }

    /**
     * The actors, split into those who have handed files in and those who have not.
     */
    public void loadActors(long processId) {
        NetEngine.request(ProcessApi.getCollectionActorList(processId)).enqueue(new Callback<DataTypes.ProcessActorsResponse>() {
            @Override
            void onLoaded(DataTypes.ProcessActorsResponse result) {
                // Each actor lands in exactly one list, by is_finished, keeping the server's order
                // within each list.
                List<ProcessActor> finished = new ArrayList<>();
                List<ProcessActor> unfinished = new ArrayList<>();
                for (ProcessActor actor : result.actors) {
                    (actor.is_finished ? finished : unfinished).add(actor);
                }
                view.onActorsLoaded(finished, unfinished);
            }
        });
    }

    /**
     * The files of the page's actors (actorIds).
     */
    public void loadActorItems(final int page, long processId, long[] actorIds) {
        // The page number is held by the callback and passed back unchanged, so the view can tell
        // which page the files belong to.
        NetEngine.request(ProcessApi.getCollectionActors(processId, actorIds)).enqueue(new Callback<DataTypes.CollectionActorsWithItems>() {
            @Override
            void onLoaded(DataTypes.CollectionActorsWithItems result) {
                view.onItemsLoaded(page, result.actors);
            }
        });
    }

    /**
     * The files the user has handed in to the collection.
     */
    public void loadItems(long processId) {
        // Null actor ids ask for the files without naming actors; the first actor returned is
        // taken as the user.
        NetEngine.request(ProcessApi.getCollectionActors(processId, null)).enqueue(new Callback<DataTypes.CollectionActorsWithItems>() {
            @Override
            void onLoaded(DataTypes.CollectionActorsWithItems result) {
                // With no actor returned, a blank entry stands in, and a null file list becomes an
                // empty one, so the view always gets a list.
                DataTypes.ActorWithItems mine = result.actors.isEmpty() ? new DataTypes.ActorWithItems() : result.actors.get(0);
                if (mine.process_items == null) {
                    mine.process_items = new ArrayList<>();
                }
                view.onItemsLoaded(mine);
            }
        });
    }

    /**
     * Hands a result to the view on the main thread.
     */
    private abstract class Callback<T> implements NetCallBack<T> {
        abstract void onLoaded(T result);

        @Override
        public void onSuccess(final T result) {
            // The result is passed through runOnUiThread, so onLoaded and the view calls inside it
            // run on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoaded(result);
                }
            });
        }

        @Override
        public void onFailure(NetworkException exception) {
            // Failures go only to the base presenter's handleException; the view is not told.
            handleException(exception);
        }
    }
}
