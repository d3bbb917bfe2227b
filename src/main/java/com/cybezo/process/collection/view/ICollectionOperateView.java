/*
 * Callbacks through which a presenter reports changes of a collection process to its page: one
 * actor added, actor lists added and removed, the process updated or closed, and a failed network
 * request.
 */
package com.cybezo.process.collection.view;

import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.network.NetworkException;

import java.util.List;

/**
 * The originator's page as CollectionOperatePresenter reports its changes; on the main thread.
 */
public interface ICollectionOperateView {
    void onActorAdded(ProcessActor actor);

    void onActorsUpdated(List<ProcessActor> addedActorList, List<ProcessActor> deletedActorList, CollectionProcess collectionProcess);

    void onProcessUpdated(CollectionProcess process);

    void onError(NetworkException e);

    void onProcessClosed(CollectionProcess collection);
}
