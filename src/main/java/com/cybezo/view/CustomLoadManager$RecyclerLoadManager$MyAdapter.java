/*
 * Wraps a RecyclerView adapter and appends one extra loading row while the manager's loading flag
 * is set, passing everything else through to the wrapped adapter. The row is counted in
 * getItemCount, given view type 100 and the manager's startTime as its id, and created as a
 * loading holder that is saved on the manager so hideLoading can stop it. Lifecycle callbacks are
 * routed by holder type: loading holders go to the base adapter's defaults, all others to the
 * wrapped adapter. Observers are registered on both adapters, so change notifications raised by
 * the wrapped adapter reach the RecyclerView directly.
 */
package com.cybezo.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

class CustomLoadManager$RecyclerLoadManager$MyAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter that owns every row except the loading one.
     */
    RecyclerView.Adapter wrappedAdapter;
    /**
     * Supplies the loading flag, startTime, context and load view that decide whether the extra
     * row exists and how it is drawn.
     */
    final CustomLoadManager$RecyclerLoadManager loadManager;

    CustomLoadManager$RecyclerLoadManager$MyAdapter(CustomLoadManager$RecyclerLoadManager manager, RecyclerView.Adapter adapter) {
        super();
        this.loadManager = manager;
        this.wrappedAdapter = adapter;
    }

    @Override
    public int getItemCount() {
        // With 20 wrapped items and loading set this gives 21, and position 20 is the loading row.
        return this.wrappedAdapter.getItemCount() + (this.loadManager.loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // 100 marks the trailing loading item
        if (this.loadManager.loading && position == this.getItemCount() - 1) {
            return 100;
        }
        // The wrapped adapter must not use 100 for its own rows, since onCreateViewHolder would
        // build a loading holder for them.
        return this.wrappedAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 100) {
            // The new holder replaces any earlier one on the manager; hideLoading relies on this
            // reference to stop the animation when the row is off screen.
            this.loadManager.loadingHolder = new CustomLoadManager$LoadingDrawableHolder(this.loadManager.getContext(), this.loadManager.loadView.getSchemeColors());
            return this.loadManager.loadingHolder;
        }
        return this.wrappedAdapter.createViewHolder(viewGroup, viewType);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Registering on the wrapped adapter as well lets its notify calls reach the RecyclerView;
        // the positions it reports stay valid because the loading row is always last.
        this.wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof CustomLoadManager$LoadingDrawableHolder) {
            super.onViewRecycled(holder);
        } else {
            this.wrappedAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CustomLoadManager$LoadingDrawableHolder) {
            // A bound loading row animates only while loading is set, so a rebind after loading
            // ends stops it.
            if (this.loadManager.loading) {
                ((CustomLoadManager$LoadingDrawableHolder)holder).startLoading();
            } else {
                ((CustomLoadManager$LoadingDrawableHolder)holder).stopLoading();
            }
        } else {
            this.wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof CustomLoadManager$LoadingDrawableHolder) {
            // The base adapter's payload variant calls the two-argument onBindViewHolder above, so
            // the loading row is handled there.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            this.wrappedAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        if (this.loadManager.loading && position == this.getItemCount() - 1) {
            // A fixed id for the loading row, taken when the manager was built, so it stays the
            // same across show and hide cycles.
            return this.loadManager.startTime;
        }
        return this.wrappedAdapter.getItemId(position);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        this.wrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return holder instanceof CustomLoadManager$LoadingDrawableHolder ? super.onFailedToRecycleView(holder) : this.wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CustomLoadManager$LoadingDrawableHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            this.wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CustomLoadManager$LoadingDrawableHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            this.wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }
}
