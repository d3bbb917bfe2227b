package com.cybezo.framework.select;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection shared by the list pages of one picker: entries picked now, and preselected ones
 * that are already there (shown ticked, not changeable). Picks stop at the upper limit.
 */
public class SelectManager<T> {
    private final List<T> selected = new ArrayList<>();
    private final List<T> preselected = new ArrayList<>();
    private int upperLimit = Integer.MAX_VALUE;
    private SelectChangedListener selectChangedListener;

    public void setSelected(List<T> items) {
        selected.clear();
        for (T item : items) {
            if (!selected.contains(item) && !preselected.contains(item)) {
                selected.add(item);
            }
        }
        notifyChanged();
    }

    public void setPreselected(List<T> items) {
        preselected.clear();
        preselected.addAll(items);
        selected.removeAll(preselected);
        notifyChanged();
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setSelectChangedListener(SelectChangedListener listener) {
        this.selectChangedListener = listener;
    }

    /**
     * A new list of the picked entries, after the preselected ones when includePreselected.
     */
    public ArrayList<T> getSelected(boolean includePreselected) {
        ArrayList<T> result = new ArrayList<>();
        if (includePreselected) {
            result.addAll(preselected);
        }
        result.addAll(selected);
        return result;
    }

    public boolean isSelected(T item) {
        return selected.contains(item) || preselected.contains(item);
    }

    public boolean isPreselected(T item) {
        return preselected.contains(item);
    }

    /**
     * Returns whether the item is now picked: false at the upper limit or when preselected.
     */
    public boolean select(T item) {
        if (isSelected(item)) {
            return !preselected.contains(item);
        }
        if (selected.size() >= upperLimit) {
            return false;
        }
        selected.add(item);
        notifyChanged();
        return true;
    }

    /**
     * Returns whether the item was picked and is no more; preselected entries stay.
     */
    public boolean deselect(T item) {
        if (!selected.remove(item)) {
            return false;
        }
        notifyChanged();
        return true;
    }

    private void notifyChanged() {
        if (selectChangedListener != null) {
            selectChangedListener.onSelectChanged();
        }
    }

    /**
     * The selection of the page holding a list fragment: its parent fragment's, else its
     * activity's.
     */
    public static SelectManager of(Fragment page) {
        Object owner = page.getParentFragment() instanceof SelectManageInterface ? page.getParentFragment() : page.getActivity();
        return ((SelectManageInterface) owner).getSelectManager();
    }

    public static <T> boolean select(Fragment page, T item) {
        return of(page).select(item);
    }

    public static <T> boolean deselect(Fragment page, T item) {
        return of(page).deselect(item);
    }

    public static <T> void setSelected(Fragment page, T item, boolean selected) {
        if (selected) {
            select(page, item);
        } else {
            deselect(page, item);
        }
    }
}
