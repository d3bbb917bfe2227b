package com.cybezo.process.review.view

import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.TinyFileItem

/**
 * A page listing the files of a review being set up: told of the files' current versions.
 */
interface IReviewFileView {
    fun onFilesLoaded(fileItems: MutableList<out ReviewFileItem>, flag: Boolean) {}

    fun onFileVersionChanged(flag: Boolean, oldVersionFile: ReviewFileItem, newVersionFile: ReviewFileItem) {}

    fun onFilesRemoved(fileItems: MutableList<out ReviewFileItem>) {}

    /**
     * The current version of each file asked about.
     */
    fun updateFileVersions(fileItems: MutableList<out TinyFileItem>)
}
