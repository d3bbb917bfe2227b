/*
 * Stand-in for the adapterdelegates library's GroupDisplayList: shows the items that
 * isDisplayItem accepts in groups of equal title, groups in first-seen order, ordered by
 * comparePriority (lower first) and then by list order; header items (isHeader) stay at their
 * priority.
 */
package adapterdelegates.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class GroupDisplayList<T> extends BaseDisplayList<T> {
    public abstract String title(T item);

    public abstract boolean isDisplayItem(T item);

    public abstract int comparePriority(T item);

    protected abstract boolean isHeader(T item);

    @Override
    protected List<T> displayItems() {
        List<T> items = new ArrayList<>();
        for (T item : this) {
            if (isDisplayItem(item)) items.add(item);
        }
        Collections.sort(items, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return Integer.compare(comparePriority(a), comparePriority(b));
            }
        });
        Map<String, List<T>> groups = new LinkedHashMap<>();
        List<T> result = new ArrayList<>();
        for (T item : items) {
            String title = isHeader(item) ? null : title(item);
            if (title == null) {
                result.add(item);
                continue;
            }
            List<T> group = groups.get(title);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(title, group);
                result.add(null);
            }
            group.add(item);
        }
        List<T> out = new ArrayList<>();
        List<List<T>> ordered = new ArrayList<>(groups.values());
        int g = 0;
        for (T item : result) {
            if (item == null) out.addAll(ordered.get(g++));
            else out.add(item);
        }
        return out;
    }
}
