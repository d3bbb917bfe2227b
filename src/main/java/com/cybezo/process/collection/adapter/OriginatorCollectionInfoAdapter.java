/*
 * Builds the row list for the originator's page of a collection from a collection header, two
 * actor lists and the loaded files per actor. Every mutator that calls refreshList rebuilds all
 * rows from these fields and hands them to setItems; setCollection, removeActorTabs,
 * setFinishedActors, clearActorItems and setCurrentPage only change state, which shows at the next
 * rebuild. Paging runs over the finished actors whose item_count is above zero: getPageCount and
 * getItemIdsOfPage pick a page's actor ids, the caller loads their files, and setActorItems or
 * appendActorItems add them in the order pages arrive.
 */
package com.cybezo.process.collection.adapter;

import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Context;

import com.cybezo.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.process.collection.CollectionFinishedUser;
import com.cybezo.process.collection.CollectionUnfinisheddUser;
import com.cybezo.process.collection.delegate.TabLayoutDelegate;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The originator's page: the collection's header, the finished/unfinished tabs (a named collection
 * only), then either the actors who handed files in, each followed by their files, or the actors
 * still to hand in. The actors with files are paged, PAGE_SIZE actors a page.
 */
public class OriginatorCollectionInfoAdapter extends ListDelegationAdapter<Object> {
    /**
     * Number of actors per page of files; getPageCount and getItemIdsOfPage both divide by it.
     */
    static final int PAGE_SIZE = 10;
    private final Context context;
    private CollectionProcess collection;
    /**
     * Actors who have handed files in; the finished tab count and the paging both read this list.
     */
    private final List<ProcessActor> finishedActors = new ArrayList<>();
    private final List<ProcessActor> unfinishedActors = new ArrayList<>();
    /**
     * Loaded actors with their files, one entry per actor, in the order pages were appended; the
     * finished view shows these, not finishedActors.
     */
    private final List<DataTypes.ActorWithItems> actorItems = new ArrayList<>();
    private boolean showTabs;
    private boolean showFinished = true;
    /**
     * Page number starting at 1; kept for callers and not read by refreshList.
     */
    private int currentPage = 1;

    public OriginatorCollectionInfoAdapter(Context context) {
        this.context = context;
    }

    public CollectionProcess getCollection() {
        return collection;
    }

    /**
     * Does not rebuild the rows; use updateCollection when the page should redraw.
     */
    public void setCollection(CollectionProcess collection) {
        this.collection = collection;
    }

    public void updateCollection(CollectionProcess collection) {
        this.collection = collection;
        refreshList();
    }

    public void showActorTabs() {
        showTabs = true;
        refreshList();
    }

    /**
     * Does not refresh, so the tabs row stays until the next rebuild.
     */
    public void removeActorTabs() {
        showTabs = false;
    }

    public void showFinishedActors() {
        showFinished = true;
        refreshList();
    }

    public void showUnfinishedActors() {
        showFinished = false;
        refreshList();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void clearActorItems() {
        actorItems.clear();
    }

    /**
     * Clears first, then goes through appendActorItems, so a single rebuild happens.
     */
    public void setActorItems(List<DataTypes.ActorWithItems> list) {
        actorItems.clear();
        appendActorItems(list);
    }

    public void appendActorItems(List<DataTypes.ActorWithItems> list) {
        actorItems.addAll(list);
        refreshList();
    }

    /**
     * Does not refresh; call it before setUnfinishedActors, whose rebuild then shows both counts.
     */
    public void setFinishedActors(List<ProcessActor> actors) {
        finishedActors.clear();
        finishedActors.addAll(actors);
    }

    public void setUnfinishedActors(List<ProcessActor> actors) {
        unfinishedActors.clear();
        unfinishedActors.addAll(actors);
        refreshList();
    }

    public void addActor(ProcessActor actor) {
        unfinishedActors.add(actor);
        refreshList();
    }

    /**
     * Returns a new list with the finished actors first, then the unfinished ones; changing it
     * leaves the adapter untouched.
     */
    public ArrayList<ProcessActor> getAllActors() {
        ArrayList<ProcessActor> actors = new ArrayList<>(finishedActors);
        actors.addAll(unfinishedActors);
        return actors;
    }

    /**
     * The actors added join the unfinished ones; those removed leave the lists with their files.
     */
    public void updateActors(List<ProcessActor> added, List<ProcessActor> deleted) {
        // A deleted actor leaves both lists and every actorItems entry with the same id, so their
        // header and file rows disappear together; a null list is skipped.
        if (deleted != null) {
            for (ProcessActor actor : deleted) {
                removeById(finishedActors, actor.id);
                removeById(unfinishedActors, actor.id);
                // Walks backwards so that removing an entry does not shift the next index past an
                // unchecked one.
                for (int i = actorItems.size() - 1; i >= 0; i--) {
                    if (actorItems.get(i).id == actor.id) {
                        actorItems.remove(i);
                    }
                }
            }
        }
        if (added != null) {
            for (ProcessActor actor : added) {
                // Removing any earlier copy first keeps an actor added twice from appearing twice;
                // finishedActors is not searched.
                removeById(unfinishedActors, actor.id);
                unfinishedActors.add(actor);
            }
        }
        refreshList();
    }

    private static void removeById(List<ProcessActor> actors, long id) {
        // Removes every match, not just the first, walking backwards for the same index reason as
        // in updateActors.
        for (int i = actors.size() - 1; i >= 0; i--) {
            if (actors.get(i).id == id) {
                actors.remove(i);
            }
        }
    }

    private List<ProcessActor> actorsWithItems() {
        List<ProcessActor> actors = new ArrayList<>();
        for (ProcessActor actor : finishedActors) {
            if (actor.item_count > 0) {
                actors.add(actor);
            }
        }
        return actors;
    }

    public int getPageCount() {
        // Rounds up: 23 actors with files give (23 + 9) / 10 = 3 pages, and none give 0.
        return (actorsWithItems().size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * The ids of the page's actors (from 1); null when the page has none.
     */
    public long[] getItemIdsOfPage(int page) {
        List<ProcessActor> actors = actorsWithItems();
        // With 23 actors, page 3 starts at 20 and covers indexes 20 to 22, giving three ids; page
        // 4 starts at 30, which is past the end, so null comes back, as it does for any page below
        // 1.
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= actors.size()) {
            return null;
        }
        List<ProcessActor> onPage = actors.subList(from, Math.min(actors.size(), from + PAGE_SIZE));
        long[] ids = new long[onPage.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = onPage.get(i).id;
        }
        return ids;
    }

    public void refreshList() {
        List<Object> rows = new ArrayList<>();
        // Without a collection the list is emptied and no header, tabs or empty message is shown.
        if (collection == null) {
            setItems(rows);
            return;
        }
        rows.add(collection);
        if (showTabs) {
            rows.add(new TabLayoutDelegate.Element(context.getString(R.string.collection_tab_finished, finishedActors.size()),
                    context.getString(R.string.collection_tab_unfinished, unfinishedActors.size())));
        }
        // Counts the header and tab rows, so the check below can tell whether any content row
        // followed.
        int header = rows.size();
        // The unfinished actors show only when the tabs are on and the unfinished tab is picked;
        // with tabs off the finished files show whatever showFinished holds, and an invalid
        // collection shows neither.
        if (collection.is_valid && showTabs && !showFinished) {
            for (ProcessActor actor : unfinishedActors) {
                rows.add(new CollectionUnfinisheddUser(actor));
            }
        } else if (collection.is_valid) {
            for (DataTypes.ActorWithItems actorWithItems : actorItems) {
                rows.add(new CollectionFinishedUser(finishedActor(actorWithItems)));
                if (actorWithItems.process_items != null) {
                    rows.addAll(actorWithItems.process_items);
                }
            }
        }
        // No content rows means an empty message: the nothing-here text for a valid collection,
        // the invalid text otherwise.
        if (rows.size() == header) {
            VerticalEmptyDelegate.Element empty = new VerticalEmptyDelegate.Element();
            empty.text = context.getString(collection.is_valid ? R.string.collection_nothing_here : R.string.collection_is_invailed);
            rows.add(empty);
        }
        setItems(rows);
    }

    /**
     * Prefers the actor from finishedActors so its name and count come from the actor list;
     * otherwise builds one from the loaded entry, counting its files, e.g. three process_items
     * give item_count 3.
     */
    private ProcessActor finishedActor(DataTypes.ActorWithItems actorWithItems) {
        for (ProcessActor actor : finishedActors) {
            if (actor.id == actorWithItems.id) {
                return actor;
            }
        }
        ProcessActor actor = new ProcessActor();
        actor.id = actorWithItems.id;
        actor.actor = actorWithItems.actor;
        actor.is_finished = true;
        actor.item_count = actorWithItems.process_items == null ? 0 : actorWithItems.process_items.size();
        return actor;
    }
}
