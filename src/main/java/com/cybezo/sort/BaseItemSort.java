/*
 * Orders file-list items with folders before files in both orders, and then by the chosen type.
 * Time goes through compareByTime, with getTime supplying modified_at. Size and name are compared
 * here and negated for desc, and any other type sorts by name.
 */
package com.cybezo.sort;

import com.cybezo.model.item.BaseItem;

/**
 * The file-list rule: folders before files, then by modification time, name or size in the
 * chosen order.
 */
public class BaseItemSort extends Sort<BaseItem> {
    public Type type;
    public Order order;

    public static BaseItemSort create(Type type, Order order) {
        BaseItemSort sort = new BaseItemSort();
        sort.type = type;
        sort.order = order;
        return sort;
    }

    @Override
    public int compare(BaseItem lhs, BaseItem rhs) {
        if (lhs.isFolder() != rhs.isFolder()) {
            return lhs.isFolder() ? -1 : 1;
        }
        if (type == Type.time) {
            return compareByTime(lhs, rhs, order);
        }
        int result;
        if (type == Type.size) {
            result = Long.compare(lhs.size, rhs.size);
        } else {
            result = compareNames(lhs.name, rhs.name);
        }
        // E.g. sizes 10 and 20 compare as -1, which becomes 1 under desc, so the larger item comes
        // first.
        return order == Order.desc ? -result : result;
    }

    @Override
    protected long getTime(BaseItem item) {
        return item.modified_at;
    }

    static int compareNames(String lhs, String rhs) {
        // Null names count as empty, so they sort before any other name in asc.
        return String.CASE_INSENSITIVE_ORDER.compare(lhs == null ? "" : lhs, rhs == null ? "" : rhs);
    }
}
