package com.cybezo.process.collection;

import com.cybezo.model.process.ProcessActor;

/**
 * A row of the unfinished tab: an invited actor who has handed nothing in yet.
 */
public class CollectionUnfinisheddUser {
    public final ProcessActor item;

    public CollectionUnfinisheddUser(ProcessActor item) {
        this.item = item;
    }
}
