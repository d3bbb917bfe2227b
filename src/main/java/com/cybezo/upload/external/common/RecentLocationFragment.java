/*
 * Shows the recent upload targets kept in the "user_config" storage as a list and tracks which one
 * is chosen. The static saveLocation, called once files are queued, moves a location to the front
 * of the stored list. removeLocation takes a location out of both the stored list and the shown
 * one. A tap and select both record the choice in selectedLocation and pass it to the item
 * delegate. The delegate is only set in createView, so select and removeLocation need the view to
 * exist first.
 */
package com.cybezo.upload.external.common;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.creatfolder.FileLocationSelectDelegate;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseFragment;
import com.cybezo.storage.StorageProvider;

import java.util.ArrayList;
import java.util.Arrays;

import adapterdelegates.ItemClickListener;
import adapterdelegates.adapter.ListDelegationAdapter;

/**
 * The places files were last uploaded to (kept in user_config, latest first, at most five); a tap
 * marks one as the target.
 */
public class RecentLocationFragment extends BaseFragment implements ItemClickListener<SpaceLocation> {
    private static final String KEY_RECENT = "recent_upload_locations";
    private final ListDelegationAdapter<SpaceLocation> adapter = new ListDelegationAdapter<>();
    private FileLocationSelectDelegate delegate;
    private SpaceLocation selectedLocation;

    private static ArrayList<SpaceLocation> loadLocations() {
        // Stored as an array so the storage can rebuild it from its class. Nothing saved yet
        // (null) gives an empty list.
        SpaceLocation[] saved = StorageProvider.getStorage("user_config").getObject(KEY_RECENT, SpaceLocation[].class);
        // Arrays.asList has a fixed size, so it is wrapped in an ArrayList to allow the adds and
        // removes below.
        return saved == null ? new ArrayList<SpaceLocation>() : new ArrayList<>(Arrays.asList(saved));
    }

    private static void storeLocations(ArrayList<SpaceLocation> locations) {
        StorageProvider.getStorage("user_config").put(KEY_RECENT, locations.toArray(new SpaceLocation[0]));
    }

    public static void saveLocation(SpaceLocation location) {
        ArrayList<SpaceLocation> locations = loadLocations();
        // Removing the equal entry first keeps each location once. Saving C into [A,B,C,D,E] gives
        // [C,A,B,D,E].
        locations.remove(location);
        locations.add(0, location);
        // Saving F into [A,B,C,D,E] gives [F,A,B,C,D,E], and this loop drops E to keep five.
        while (locations.size() > 5) {
            locations.remove(5);
        }
        storeLocations(locations);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        delegate = new FileLocationSelectDelegate(getContext());
        delegate.setOnItemClickListener(this);
        adapter.addDelegate(delegate);
        adapter.setItems(loadLocations());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onItemClick(View view, SpaceLocation location, int position) {
        select(location);
    }

    /**
     * Marks the location as the target; one not listed yet is put first.
     */
    public void select(SpaceLocation location) {
        // Adds to the shown list only. The stored list changes when saveLocation runs after the
        // files are queued.
        if (!adapter.getItems().contains(location)) {
            adapter.getItems().add(0, location);
        }
        selectedLocation = location;
        delegate.setSelectedLocation(location);
        // Redraws the rows so the new choice and any added row show.
        adapter.notifyDataChanged();
    }

    public SpaceLocation getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * Drops a location the server no longer takes files in, from the list and the saved ones.
     */
    public void removeLocation(SpaceLocation location) {
        ArrayList<SpaceLocation> locations = loadLocations();
        locations.remove(location);
        storeLocations(locations);
        // Clearing the choice keeps getSelectedLocation from returning a target that was just
        // dropped.
        if (location.equals(selectedLocation)) {
            selectedLocation = null;
            delegate.setSelectedLocation(null);
        }
        adapter.removeItem(location);
    }
}
