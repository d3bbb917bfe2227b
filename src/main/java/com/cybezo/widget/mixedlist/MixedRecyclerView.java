/*
 * Shows several independent sections in one RecyclerView by laying their rows end to end, in the
 * order of the manager's list. Each section's shown row count is cached in ItemInfo.size; a global
 * position is turned into a section and local position by subtracting sizes in order, and view
 * type ids are split into one block per item class. A section with a parent tag shows rows only
 * while its parent does. Sections report changes through the post methods, which recompute sizes
 * and send matching notify calls, while startLoading and postItemState track loading flags to tell
 * the refresh listener when all have finished. setup or setup2 must run first, since every method
 * reads manager.
 */
package com.cybezo.widget.mixedlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多类型Adapter的支持
 */

public class MixedRecyclerView extends RecyclerView implements MixedListInterface {

    private MixedAdapter adapter;
    MixedRefreshStateListener refreshListener;
    MixedManager manager;

    public MixedRecyclerView(Context context) {
        super(context);
    }

    public MixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 遍历items更新item大小
     */
    private void updateItemHeights() {
        // Sizes come from live item counts via getHeightByTag, not from cached sizes, so a child
        // listed before its parent still gets the right value.
        for (ItemInfo item : manager.items) {
            item.setSize(getItemHeight(item));
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Rows the section shows now: its item count, or 0 when it has no item or any section up its
     * parent chain currently shows nothing.
     */
    private int getItemHeight(ItemInfo info) {
        MixedListItemInterface mixedItem = manager.findItem(info.tag);
        if (mixedItem == null) {
            return 0;
        }
        if (TextUtils.isEmpty(info.parentTag)) {
            return mixedItem.getItemCount();
        }
        if (getHeightByTag(info.parentTag) > 0) {
            return mixedItem.getItemCount();
        }
        return 0;
    }

    private List<ItemInfo> getChildInfos(ItemInfo itemInfo) {
        List<ItemInfo> items = new ArrayList<>();
        for (ItemInfo info : manager.items) {
            if (itemInfo.tag.equals(info.parentTag)) {
                items.add(info);
            }
        }
        return items;
    }

    /**
     * 重新计算刷新的item数据
     */
    private void refreshItem(MixedListItemInterface item) {
        // offset sums the cached sizes of earlier sections, giving the target's first global
        // position. E.g. sizes A=3, B=2 and B grows to 5: offset 3, rows 3-4 are changed and 3
        // rows inserted at 5; shrinking back to 2 changes rows 3-4 and removes 3 rows at 5.
        int offset = 0;
        for (ItemInfo i : manager.items) {
            int oldSize = i.getSize();
            if (manager.findItem(i.tag) != item) {
                offset += oldSize;
            } else {
                int newSize = getItemHeight(i);
                // Stored before notifying, so the adapter's count already agrees with the inserted
                // or removed range.
                i.setSize(newSize);
                if (oldSize == newSize) {
                    // 大小未改变
                    if (oldSize > 0) {
                        adapter.notifyItemRangeChanged(offset, oldSize);
                    }
                } else if (oldSize > newSize) {
                    if (newSize > 0) {
                        adapter.notifyItemRangeChanged(offset, newSize);
                    }
                    adapter.notifyItemRangeRemoved(offset + newSize, oldSize - newSize);
                } else if (oldSize < newSize) {
                    if (oldSize > 0) {
                        adapter.notifyItemRangeChanged(offset, oldSize);
                    }
                    adapter.notifyItemRangeInserted(offset + oldSize, newSize - oldSize);
                }

                // Children are refreshed after this size is stored, because their visibility and
                // offsets depend on it; each recursive call handles its own children in turn.
                List<MixedListItemInterface> childItems = getChildItems(i);
                if (childItems != null && !childItems.isEmpty()) {
                    for (MixedListItemInterface childItem : childItems) {
                        refreshItem(childItem);
                    }
                }
                // Only the first section holding this item is refreshed.
                break;
            }
        }
    }

    /**
     * index is local to the section and is shifted by the sizes of earlier sections; index 1 in
     * the second section after a section of size 3 notifies position 4.
     */
    private void refreshItemAt(MixedListItemInterface item, int index) {
        if (item == null) {
            return;
        }
        int offset = 0;
        for (ItemInfo i : manager.items) {
            int oldSize = i.getSize();
            if (manager.findItem(i.tag) == item) {
                adapter.notifyItemChanged(offset + index);
                break;
            } else {
                offset += oldSize;
            }
        }
    }

    /**
     * 根据tag判断是否应该显示数据
     */
    private int getHeightByTag(String tag) {
        // Sums the item counts of every section with this tag whose own parent chain is showing,
        // recursing upward through parent tags; 0 means the tag's rows are hidden, which hides its
        // children too.
        int height = 0;
        for (ItemInfo info : manager.items) {
            MixedListItemInterface mixedItem = manager.findItem(info.tag);
            if (mixedItem == null) {
                continue;
            }
            if (info.tag.equals(tag)) {
                if (info.parentTag != null) {
                    if (getHeightByTag(info.parentTag) > 0) {
                        height += mixedItem.getItemCount();
                    }
                } else {
                    height += mixedItem.getItemCount();
                }
            }
        }
        return height;
    }

    /**
     * Direct children only, with sections that have no item dropped.
     */
    private List<MixedListItemInterface> getChildItems(ItemInfo itemInfo) {
        List<MixedListItemInterface> childItems = new ArrayList<>();
        for (ItemInfo info : getChildInfos(itemInfo)) {
            MixedListItemInterface item = manager.findItem(info.tag);
            if (item != null) {
                childItems.add(item);
            }
        }
        return childItems;
    }

    /**
     * Total of cached sizes, used as the adapter's item count, so it changes only through
     * updateItemHeights or refreshItem.
     */
    final int getItemInfoItemCount() {
        int count = 0;
        for (ItemInfo info : manager.items) {
            count += info.getSize();
        }
        return count;
    }

    /**
     * Adds the section's view type offset to the item's local type so types of different item
     * classes never collide; local type 1 in a block starting at 2 becomes 3. Positions outside
     * every section fall back to type 0.
     */
    private int getViewType(int position) {
        int localPosition = toLocalPosition(position);
        ItemInfo info = findInfoAtIndex(position);
        if (info != null) {
            MixedListItemInterface item = manager.findItem(info.tag);
            if (item != null) {
                int viewType = item.getItemViewType(localPosition);
                // A negative local type is rejected with an exception naming the item's class.
                if (viewType < 0) {
                    throw new IllegalStateException(item.getClass().getSimpleName() + " 中不能找到与数据匹配的itemType");
                }
                return viewType + info.offset;
            }
        }
        return 0;
    }

    /**
     * Reverse of the offset step: finds a section whose block [offset, offset + count) contains
     * the type. Sections of one class share a block, so the first of them is returned.
     */
    private ItemInfo findInfoAt(int position) {
        for (ItemInfo info : manager.items) {
            int localType = position - info.offset;
            if (localType >= 0 && localType < info.count) {
                return info;
            }
        }
        return null;
    }

    /**
     * Walks sections subtracting sizes; with sizes 3 and 2, index 4 lands in the second section.
     * Null past the end.
     */
    private ItemInfo findInfoAtIndex(int i) {
        for (ItemInfo info : manager.items) {
            int size = info.getSize();
            if (i >= 0 && i < size) {
                return info;
            }
            i -= size;
        }
        return null;
    }

    /**
     * 本地化位置
     */
    private int toLocalPosition(int position) {
        // Same walk as findInfoAtIndex but returns what remains of the position; with sizes 3 and
        // 2, position 4 gives 1. Past the end gives 0.
        for (ItemInfo info : manager.items) {
            int size = info.getSize();
            if (position >= 0 && position < size) {
                return position;
            }
            position -= size;
        }
        return 0;
    }


    /**
     * Asks every item that can load data to load it.
     */
    public void loadData() {
        // Sections whose item does not implement MixedListDataLoadInterface are skipped.
        for (ItemInfo info : manager.items) {
            MixedListItemInterface item = manager.findItem(info.tag);
            if (item instanceof MixedListDataLoadInterface) {
                ((MixedListDataLoadInterface) item).loadData();
            }
        }
    }

    public void clearItems() {
        // For FragmentMixedManager this removes the section fragments; the base manager does
        // nothing.
        manager.clear();
    }

    @Override
    public void postRefreshItem(final MixedListItemInterface item) {
        // post runs the work inline on the main thread, so the refresh is immediate there and
        // queued when called from other threads.
        post(new Runnable() {
            @Override
            public void run() {
                refreshItem(item);
            }
        });
    }

    @Override
    public void postRefreshItemAt(final MixedListItemInterface item, final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                refreshItemAt(item, position);
            }
        });
    }

    @Override
    public void postItemState(final MixedListItemInterface item, final boolean changed) {
        if (item == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Only the first section holding this item is marked as done.
                for (ItemInfo info : manager.items) {
                    if (manager.findItem(info.tag) == item) {
                        info.setLoading(false);
                        break;
                    }
                }
                // The listener hears that the refresh finished once no section is still loading,
                // and this happens before this item's rows are refreshed.
                boolean isItemLoading = false;
                for (ItemInfo info : manager.items) {
                    isItemLoading = isItemLoading || info.isLoading();
                }
                if (!isItemLoading && refreshListener != null) {
                    refreshListener.onRefreshFinish(null);
                }
                if (changed) {
                    refreshItem(item);
                }
            }
        });
    }

    public void setup2(MixedManager mixedManager, int orientation) {
        // Item animations are turned off, so the notify calls from refreshItem apply without
        // animation.
        setItemAnimator(null);
        if (orientation == HORIZONTAL) {
            setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        } else {
            setLayoutManager(new LinearLayoutManager(getContext(), VERTICAL, false));
        }
        this.manager = mixedManager;
        // attach must run before the findItem calls below, since fragment-based managers create
        // their items there.
        this.manager.attach(getContext(), this);

        // Assigns view type blocks: each new item class gets getViewTypeCount ids starting at
        // offset, and later sections of that class reuse its block. E.g. A (class X, 2 types), B
        // (class Y, 3 types), C (class X) get offsets 0, 2, 0, with 5 as the next free id.
        // Sections without an item keep count 0 and never match in findInfoAt.
        int offset = 0;
        Map<Class, ItemInfo> firstMap = new HashMap<>();
        for (ItemInfo info : this.manager.items) {
            MixedListItemInterface item = this.manager.findItem(info.tag);
            if (item == null) {
                continue;
            }
            info.count = item.getViewTypeCount();
            ItemInfo first = firstMap.get(info.itemClass);
            if (first != null) {
                info.offset = first.offset;
            } else {
                info.offset = offset;
                firstMap.put(info.itemClass, info);
                offset += item.getViewTypeCount();
            }
        }
        // Sizes are set before the adapter is created, as its count is their sum.
        updateItemHeights();

        adapter = new MixedAdapter(this);
        setAdapter(adapter);
    }


    @Override
    public void setRefreshing(boolean refreshing) {
        // Forwards to the listener; the finish call carries no error.
        if (refreshListener != null) {
            if (refreshing) refreshListener.onRefreshStart();
            else refreshListener.onRefreshFinish(null);
        }
    }

    public <T extends Fragment> T findFragment(String tag) {
        // Only tags registered with the manager are resolved, and the result is cast to T without
        // a check.
        for (ItemInfo info : manager.items) {
            if (info.tag.equals(tag)) {
                return (T) manager.findItem(tag);
            }
        }
        return null;
    }

    @Override
    public void postRefreshState(final MixedListItemInterface item, final boolean isChanged) {
        post(new Runnable() {
            @Override
            public void run() {
                // Unlike postItemState, this reports the refresh as finished without checking
                // other sections' loading flags.
                if (isChanged) {
                    refreshItem(item);
                }
                if (refreshListener != null) {
                    refreshListener.onRefreshFinish(null);
                }
            }
        });
    }

    @Override
    public boolean post(Runnable action) {
        // Runs the action at once when already on the main thread and reports success; otherwise
        // it is queued on the view's handler. Every post* method here depends on this.
        if (isMainThread()) {
            action.run();
            return true;
        } else {
            return super.post(action);
        }
    }

    public void setMixedRefreshStateListener(MixedRefreshStateListener listener) {
        refreshListener = listener;
    }

    public void setup(MixedManager mixedManager) {
        setup2(mixedManager, VERTICAL);
    }

    /**
     * 开始加载子数据
     */
    public void startLoading() {
        // Every flag is set before any startLoad call, so an item that reports back through
        // postItemState during startLoad cannot make the list look finished while others have yet
        // to start.
        for (ItemInfo info : manager.items) {
            if (manager.findItem(info.tag) != null) {
                info.setLoading(true);
            }
        }
        for (ItemInfo info : manager.items) {
            MixedListItemInterface item = manager.findItem(info.tag);
            if (item != null) {
                item.startLoad();
            }
        }
    }

    /**
     * Told when the list starts refreshing and when every section has finished (the throwable is
     * the failure, or null).
     */
    public interface MixedRefreshStateListener {
        void onRefreshStart();

        void onRefreshFinish(Throwable throwable);
    }

    /**
     * One section: tag, class, arguments and parent tag from the manager, plus layout and loading
     * state kept by MixedRecyclerView.
     */
    static final class ItemInfo {
        final String tag;
        final Class<?> itemClass;
        final Bundle args;
        String parentTag;
        /**
         * Rows the section currently shows; cached so positions can be mapped without asking the
         * items.
         */
        private int size;
        /**
         * Set by MixedManager.addItem; FragmentMixedManager.addItem leaves it null, and the
         * fragment is found by tag instead.
         */
        MixedListItemInterface item;
        private boolean loading;

        /**
         * Number of view types the section's item declares, set in setup2.
         */
        int count;
        /**
         * First global view type id of this section's class block.
         */
        int offset;

        ItemInfo(String tag, Class<?> itemClass, Bundle args, String parentTag) {
            this.tag = tag;
            this.itemClass = itemClass;
            this.args = args;
            this.parentTag = parentTag;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setItem(MixedListItemInterface item) {
            this.item = item;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public boolean isLoading() {
            return loading;
        }

        public MixedListItemInterface getItem() {
            return item;
        }
    }

    /**
     * Passes each adapter call to the section that owns the position or view type.
     */
    static class MixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final MixedRecyclerView recyclerView;

        MixedAdapter(MixedRecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public int getItemCount() {
            return recyclerView.getItemInfoItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return recyclerView.getViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MixedRecyclerView.ItemInfo toInfo = recyclerView.findInfoAt(viewType);
            if (toInfo != null) {
                MixedListItemInterface listItem = recyclerView.manager.findItem(toInfo.tag);
                if (listItem != null) {
                    // The item receives its own local view type, with the block offset removed.
                    return listItem.onCreateViewHolder(parent, viewType - toInfo.offset);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Localizes the position as toLocalPosition does; a section whose item has no rows
            // binds nothing, and neither does a position past the end.
            for (MixedRecyclerView.ItemInfo info : recyclerView.manager.items) {
                int size = info.getSize();
                if (position < 0 || position >= size) {
                    position -= size;
                    continue;
                }
                MixedListItemInterface listItem = recyclerView.manager.findItem(info.tag);
                if (listItem != null && listItem.getItemCount() > 0) {
                    listItem.onBindViewHolder(holder, position, null);
                }
                break;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Same walk as the overload above, but payloads are passed through where that one
            // passes null.
            for (MixedRecyclerView.ItemInfo info : recyclerView.manager.items) {
                int size = info.getSize();
                if (position < 0 || position >= size) {
                    position -= size;
                    continue;
                }
                MixedListItemInterface listItem = recyclerView.manager.findItem(info.tag);
                if (listItem != null && listItem.getItemCount() > 0) {
                    listItem.onBindViewHolder(holder, position, payloads);
                }
                break;
            }
        }
    }
}
