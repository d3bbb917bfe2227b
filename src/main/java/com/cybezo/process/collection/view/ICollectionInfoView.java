package com.cybezo.process.collection.view;

import com.cybezo.model.DataTypes;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;

import java.util.List;

/**
 * A collection page as CollectionInfoPresenter fills it; every call comes on the main thread.
 */
public interface ICollectionInfoView {
    void onProcessLoaded(CollectionProcess process);

    /**
     * The actors who have handed files in, and those who have not.
     */
    void onActorsLoaded(List<ProcessActor> finished, List<ProcessActor> unfinished);

    /**
     * One page of the actors' handed-in files (the originator's page).
     */
    void onItemsLoaded(int page, List<DataTypes.ActorWithItems> list);

    /**
     * The files the user has handed in (the participant's page).
     */
    void onItemsLoaded(DataTypes.ActorWithItems items);
}
