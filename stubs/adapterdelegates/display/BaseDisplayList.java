/*
 * Stand-in for the adapterdelegates library's BaseDisplayList: the items of a delegation adapter
 * (this list) and, built from them by display(), the rows actually shown: header elements, the
 * items the subclass shows in its order, footer elements. Changes to the items show only after
 * display().
 */
package adapterdelegates.display;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDisplayList<T> extends ArrayList<T> {
    private final List<T> headers = new ArrayList<>();
    private final List<T> footers = new ArrayList<>();
    private final List<T> shown = new ArrayList<>();

    /**
     * The items to show between the headers and the footers.
     */
    protected abstract List<T> displayItems();

    public void insertHeader(T header) {
        headers.add(header);
    }

    public void insertFooter(T footer) {
        footers.add(footer);
    }

    /**
     * Puts footer in the place of the equal footer, or adds it when there is none.
     */
    public void updateFooter(T footer) {
        int i = footers.indexOf(footer);
        if (i == -1) footers.add(footer);
        else footers.set(i, footer);
    }

    public void display() {
        shown.clear();
        shown.addAll(headers);
        shown.addAll(displayItems());
        shown.addAll(footers);
    }

    /**
     * The rows as last displayed.
     */
    public List<T> getDisplayList() {
        return shown;
    }

    public int displayPosition(T item) {
        return shown.indexOf(item);
    }

    /**
     * Puts item in the place of the equal item, in the items and in the shown rows; returns its row
     * position, or -1 when it is not shown.
     */
    public int update(T item) {
        int i = indexOf(item);
        if (i != -1) set(i, item);
        int position = shown.indexOf(item);
        if (position != -1) shown.set(position, item);
        return position;
    }

    /**
     * True when there are no items, whatever headers and footers there are.
     */
    public boolean isEmptyList() {
        return isEmpty();
    }
}
