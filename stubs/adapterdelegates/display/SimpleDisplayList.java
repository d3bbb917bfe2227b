/*
 * Stand-in for the adapterdelegates library's SimpleDisplayList: shows all items in list order.
 */
package adapterdelegates.display;

import java.util.List;

public class SimpleDisplayList<T> extends BaseDisplayList<T> {
    @Override
    protected List<T> displayItems() {
        return this;
    }
}
