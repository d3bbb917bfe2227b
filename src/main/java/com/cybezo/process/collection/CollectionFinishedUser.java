package com.cybezo.process.collection;

import com.cybezo.model.process.ProcessActor;

/**
 * A row of the finished tab: an actor who has handed files in.
 */
public class CollectionFinishedUser {
    public final ProcessActor item;

    public CollectionFinishedUser(ProcessActor item) {
        this.item = item;
    }
}
