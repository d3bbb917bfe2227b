/*
 * Stand-in for the adapterdelegates library's ItemClickListener: a tap on a list row's item.
 */
package adapterdelegates;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
