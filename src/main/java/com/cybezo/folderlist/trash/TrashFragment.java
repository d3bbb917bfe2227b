/*
 * Shows the trash list and keeps it in step with what TrashPresenter does. createView binds the
 * views, builds the presenter with this fragment in both roles, and starts the first load with the
 * spinner already on. Network callbacks may arrive off the UI thread, so every change to the
 * adapter's list or the views is posted with runOnUiThread. A tapped row opens a dialog, and the
 * chosen action goes to the presenter, which reports back through hideRefreshing and removeItems.
 * The adapter's one items list is shared by loading, removal and binding.
 */
package com.cybezo.folderlist.trash;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.SettingProvider;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The trash: the items deleted by or shared with the user, loaded from /item/trash_list. A tap
 * offers restore and permanent delete (or, for another's item, deleting the record), which
 * TrashPresenter confirms and sends.
 */
public class TrashFragment extends BaseFragment implements ITrashView {
    /**
     * Filled by ViewBinder.bind in createView, so these fields are null until the view has been
     * created.
     */
    @ViewBind(R.id.trash_refresh_layout)
    CustomRefreshLayout refreshLayout;

    @ViewBind(R.id.trash_list)
    RecyclerView recyclerView;

    @ViewBind(R.id.trash_empty)
    View emptyView;

    /**
     * The items list of this adapter is the only copy of the rows: loadData replaces it,
     * removeItems shrinks it and onBindViewHolder reads it.
     */
    final TrashAdapter adapter = new TrashAdapter();
    /**
     * Set in createView; the failure path and the item menu both call it, so they depend on the
     * view having been created first.
     */
    TrashPresenter presenter;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trash_fragment_layout, null);
        // Binding must come before anything touches refreshLayout, recyclerView or emptyView
        // below.
        ViewBinder.bind(this, view);
        presenter = new TrashPresenter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The first load shows the same spinner as a pull; both the success and failure paths turn
        // it off again.
        refreshLayout.setRefreshing(true);
        loadData();
        return view;
    }

    @Override
    public boolean isActionBarEnabled() {
        return true;
    }

    @Override
    public void setupActionLayout(ActionLayoutManager manager) {
        super.setupActionLayout(manager);
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.trash_title)).build());
        }
    }

    void loadData() {
        // On success the whole list is replaced rather than merged, so a refresh also drops rows
        // that are no longer in the trash.
        NetEngine.request(FileFolderApi.getTrashList(null)).enqueue(new NetCallBack<DataTypes.TrashListResponse>() {
            @Override
            public void onSuccess(final DataTypes.TrashListResponse response) {
                // The callback may run on a network thread, so the adapter and views are only
                // touched inside this runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        // A null response or null item list keeps the old rows; the spinner still
                        // stops.
                        if (response != null && response.items != null) {
                            adapter.items.clear();
                            adapter.items.addAll(response.items);
                            updateList();
                        }
                    }
                });
            }

            @Override
            public void onFailure(NetworkException e) {
                // hideRefreshing posts to the UI thread itself, so it can be called straight from
                // this callback.
                presenter.handleException(e);
                hideRefreshing();
            }
        });
    }

    /**
     * Called after each change to adapter.items; the empty view is shown when the list has zero
     * items and hidden otherwise.
     */
    void updateList() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void showItemMenu(final BaseItem item) {
        // The user counts as owner only when the current user equals owned_by; an item with a null
        // owned_by is treated as someone else's, so it gets the delete-record action.
        boolean owner = SettingProvider.getCurrentUser(getContext()).equals(item.owned_by);
        // The presenter is handed the chosen label itself, so it tells the actions apart by these
        // strings.
        final String[] actions = {getString(R.string.restore), getString(owner ? R.string.cleanTrash : R.string.delete_record)};
        new AlertDialog.Builder(getContext())
                .setTitle(item.getName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into actions: 0 is restore, 1 is the owner-dependent
                        // delete.
                        presenter.handleItemAction(item, actions[which]);
                    }
                }).show();
    }

    @Override
    public void hideRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards a call that comes before the view has been bound.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void removeItems(final List<BaseItem> items) {
        // A null list means nothing to remove, and no update is posted.
        if (items == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // removeAll matches by BaseItem.equals; items not in the list are ignored.
                adapter.items.removeAll(items);
                updateList();
            }
        });
    }

    /**
     * An inner, non-static class so rows can use the fragment's getString and showItemMenu.
     */
    class TrashAdapter extends RecyclerView.Adapter<ItemHolder> {
        final List<BaseItem> items = new ArrayList<>();

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the row gets the RecyclerView's
            // layout params.
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trash_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final BaseItem item = items.get(position);
            holder.name.setText(item.getName());
            // Rows with no owner show an empty info line; otherwise the owner's name is filled
            // into the trash_item_info text.
            holder.info.setText(item.owned_by == null ? "" : getString(R.string.trash_item_info, item.owned_by.getName()));
            // The listener is set again on every bind, so a recycled row opens the menu for the
            // item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Its two text views are filled by ViewBinder.bind in the constructor.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        @ViewBind(R.id.trash_item_name)
        TextView name;

        @ViewBind(R.id.trash_item_info)
        TextView info;

        ItemHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }
    }
}
