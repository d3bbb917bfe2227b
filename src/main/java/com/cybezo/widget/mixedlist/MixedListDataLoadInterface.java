package com.cybezo.widget.mixedlist;

/**
 * A section that can load its data again when the list asks.
 */
public interface MixedListDataLoadInterface {
    void loadData();
}
