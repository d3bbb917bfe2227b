package com.cybezo.framework;

import adapterdelegates.ListAdapterDelegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.widget.mixedlist.MixedListDataLoadInterface;
import com.cybezo.widget.mixedlist.MixedListInterface;
import com.cybezo.widget.mixedlist.MixedListItemInterface;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of a MixedRecyclerView kept in a view-less fragment: it lists its rows through
 * getItemCount/getItem, renders them with the delegates it adds (the first that accepts an item
 * renders it), and tells the list when its data is loaded or changed.
 */
public abstract class BaseMixedListDataFragment extends BaseFragment implements MixedListItemInterface, MixedListDataLoadInterface {
    private MixedListInterface mixedList;
    private List<ListAdapterDelegate> delegates;
    private boolean loading;

    private final List<Object> rows = new AbstractList<Object>() {
        @Override
        public Object get(int index) {
            return getItem(index);
        }

        @Override
        public int size() {
            return getItemCount();
        }
    };

    public abstract Object getItem(int position);

    @Override
    public abstract int getItemCount();

    protected abstract void addDelegates(List<ListAdapterDelegate> delegates);

    protected String getTitle() {
        return getPageName();
    }

    private List<ListAdapterDelegate> getDelegates() {
        if (delegates == null) {
            delegates = new ArrayList<>();
            addDelegates(delegates);
        }
        return delegates;
    }

    @Override
    public void setMixedList(MixedListInterface mixedList) {
        this.mixedList = mixedList;
    }

    @Override
    public int getViewTypeCount() {
        return getDelegates().size();
    }

    /**
     * The index of the first delegate taking the row's item; -1 when none does.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        List<ListAdapterDelegate> list = getDelegates();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isForViewType(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDelegates().get(viewType).onCreateViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int viewType = getItemViewType(position);
        if (viewType >= 0) {
            getDelegates().get(viewType).onBindViewHolder(rows, position, holder, payloads == null ? new ArrayList<Object>() : payloads);
        }
    }

    @Override
    public void startLoad() {
        loading = true;
        loadData();
    }

    /**
     * Loads the section's data; by default a pull refresh.
     */
    @Override
    public void loadData() {
        onPullRefresh();
    }

    /**
     * A section with nothing to fetch is loaded at once.
     */
    public void onPullRefresh() {
        onLoadComplete(true);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Ends loading; the rows are redrawn.
     */
    protected void onLoadComplete(boolean success) {
        loading = false;
        if (mixedList != null) {
            mixedList.postItemState(this, true);
        }
    }

    /**
     * Ending the loading state without new rows tells the list the section is done.
     */
    protected void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading && mixedList != null) {
            mixedList.postItemState(this, false);
        }
    }

    /**
     * New data: loading ends and the rows are redrawn.
     */
    protected void refreshList() {
        onLoadComplete(true);
    }

    protected void notifyDataChanged() {
        if (mixedList != null) {
            mixedList.postRefreshItem(this);
        }
    }

    protected void notifyItemChanged(int position) {
        if (mixedList != null) {
            mixedList.postRefreshItemAt(this, position);
        }
    }

    protected int indexOfItem(Object item) {
        for (int i = 0; i < getItemCount(); i++) {
            Object row = getItem(i);
            if (row != null && row.equals(item)) {
                return i;
            }
        }
        return -1;
    }
}
