package com.cybezo.framework.select;

/**
 * Told after a SelectManager's selection changed.
 */
public interface SelectChangedListener {
    void onSelectChanged();
}
