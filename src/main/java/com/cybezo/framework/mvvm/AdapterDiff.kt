/*
 * Wraps two list snapshots, either of which may be null, in a DiffUtil callback so the changes
 * between them can be pushed to a RecyclerView adapter as item-level notifications. A null list
 * counts as empty. Rows match through equals and contents through reference identity, and both
 * checks are open for subclasses to change.
 */
package com.cybezo.framework.mvvm

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView

open class AdapterDiff(private val oldList: List<Any>?, private val newList: List<Any>?) {

    private val diffCallback = object : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList?.size ?: 0
        override fun getNewListSize(): Int = newList?.size ?: 0

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return isSameItem(oldList?.get(oldItemPosition), newList?.get(newItemPosition))
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Contents count as unchanged only when both positions hold the very same object, so
            // an equal but rebuilt item is still rebound.
            return isSameReference(oldList?.get(oldItemPosition), newList?.get(newItemPosition))
        }
    }

    open fun dispatchUpdates(adapter: RecyclerView.Adapter<*>) {
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(adapter)
    }

    open fun isSameItem(oldItem: Any?, newItem: Any?): Boolean {
        if (oldItem != null) {
            return oldItem.equals(newItem)
        }
        return false
    }

    open fun isSameReference(oldItem: Any?, newItem: Any?): Boolean {
        return oldItem === newItem
    }

    fun getOldList(): List<Any>? {
        return oldList
    }

    fun getNewList(): List<Any>? {
        return newList
    }
}
