/*
 * Binds SpaceLocation rows of a list adapter to RecentLocationItemHolder views and marks at most
 * one location as selected. The selected location is a field set from outside; each bind compares
 * the row's location with it using equals, so a row shows the highlight for whichever location was
 * set when that row was last bound.
 */
package com.cybezo.creatfolder;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.xmut.R;

import java.util.List;

public class FileLocationSelectDelegate extends ListAdapterDelegate<SpaceLocation> {

    private Context context;

    public FileLocationSelectDelegate(Context context) {
        this.context = context;
    }

    protected void bindLocation(SpaceLocation location, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        RecentLocationItemHolder vh = (RecentLocationItemHolder) holder;
        vh.bind(location);
        vh.showSelected(isSelected(location));
    }

    private SpaceLocation selectedLocation;

    public void setSelectedLocation(SpaceLocation location) {
        selectedLocation = location;
    }

    /**
     * With nothing selected every row is unselected; equals is called on the stored location, so a
     * null row item is never selected.
     */
    private boolean isSelected(SpaceLocation location) {
        boolean result = false;
        if (selectedLocation != null) {
            result = selectedLocation.equals(location);
        }
        return result;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The row layout must contain the two views RecentLocationItemHolder looks up by id.
        View view = LayoutInflater.from(context).inflate(R.layout.extersion_select_path_with_line, null);
        return new RecentLocationItemHolder(context, view);
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindLocation((SpaceLocation) item, position, holder, payloads);
    }

}
