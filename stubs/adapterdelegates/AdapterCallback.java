/*
 * Stand-in for the adapterdelegates library's AdapterCallback: a delegate's call back to its owner
 * about one item (for example a row's cancel button).
 */
package adapterdelegates;

public interface AdapterCallback<T> {
    void onCallback(T item);
}
