/*
 * Holds the ordered list of sections that MixedRecyclerView lays out one after another, each an
 * ItemInfo with a tag, class and optional parent tag. This base version keeps item instances
 * directly; subclasses may resolve them elsewhere by overriding findItem, attach and clear.
 */
package com.cybezo.widget.mixedlist;

import android.content.Context;

import com.cybezo.widget.mixedlist.MixedRecyclerView.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理多个布局组件
 *
 * @see FragmentMixedManager
 */

public class MixedManager {

    /**
     * List order is the order sections appear on screen; MixedRecyclerView reads this list
     * directly.
     */
    final List<ItemInfo> items = new ArrayList<>();

    public MixedListItemInterface findItem(String tag) {
        for (ItemInfo item : items) {
            if (item.tag.equals(tag)) {
                // The first section with a matching tag wins; null when none matches or that
                // section has no instance.
                return item.getItem();
            }
        }
        return null;
    }

    protected void clear() {
    }

    protected void attach(Context context, MixedListInterface mixedListInterface) {
        for (ItemInfo info : items) {
            MixedListItemInterface item = info.getItem();
            if (item != null) {
                info.getItem().setMixedList(mixedListInterface);
            }
        }
    }

    public void addItem(MixedListItemInterface item, String tag) {
        addItem(item, tag, null);
    }

    public void addItem(MixedListItemInterface item, String tag, String parentTag) {
        // The item's runtime class becomes itemClass, so sections with the same class share view
        // type ids.
        ItemInfo info = new ItemInfo(tag, item.getClass(), null, parentTag);
        info.setItem(item);
        items.add(info);
    }

}
