/*
 * Starts the collection setting activity in edit or relaunch mode and waits for its result. Both
 * modes go through one intent builder, which carries the collection, an item, an optional actor
 * list and the mode string. The result arrives in the calling activity's onActivityResult under
 * request code 44 for editing or 45 for relaunching.
 */
package com.cybezo.process.collection.presenter;

import android.app.Activity;
import android.content.Intent;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.process.collection.InitiateCollectionActivity;

import java.util.ArrayList;

/**
 * Opens the collection setting page to edit a collection (request 44) or launch a closed or expired
 * one again (request 45); it hands back the collection and the actors added and removed.
 */
public class CollectionRedirectorPresenter {

    public void editCollection(Activity activity, CollectionProcess process, BaseItem item) {
        // Without an actor list the actors extra is null.
        editCollection(activity, process, item, null);
    }

    public void editCollection(Activity activity, CollectionProcess process, BaseItem item, ArrayList<ProcessActor> actors) {
        // The request code lets the caller's onActivityResult tell an edit result from a relaunch
        // result.
        activity.startActivityForResult(intent(activity, process, item, actors, InitiateCollectionActivity.MODE_EDIT), 44);
    }

    public void relaunchCollection(Activity activity, CollectionProcess process, BaseItem item) {
        relaunchCollection(activity, process, item, null);
    }

    public void relaunchCollection(Activity activity, CollectionProcess process, BaseItem item, ArrayList<ProcessActor> actors) {
        activity.startActivityForResult(intent(activity, process, item, actors, InitiateCollectionActivity.MODE_RELAUNCH), 45);
    }

    /**
     * The extras go under the keys collection, ItemInfo, actors and mode; actors may be null.
     */
    private static Intent intent(Activity activity, CollectionProcess process, BaseItem item, ArrayList<ProcessActor> actors, String mode) {
        return new Intent(activity, InitiateCollectionActivity.class).putExtra("collection", process).putExtra("ItemInfo", item)
                .putExtra("actors", actors).putExtra("mode", mode);
    }
}
