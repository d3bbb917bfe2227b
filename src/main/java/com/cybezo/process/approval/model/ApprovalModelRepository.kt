/*
 * Groups the models of one approval page and links the copy and move file models back to it so
 * they can read folders from infoModel. Save and restore are passed on to every model over one
 * shared Bundle.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import com.cybezo.framework.BasePageInterface

class ApprovalModelRepository(context: Context, pageInterface: BasePageInterface) {
    val commentModel = ApprovalCommentModel(context, pageInterface)
    val infoModel = ApprovalInfoModel(context, pageInterface)
    val downloadFileModel = ApprovalFileModel(context, pageInterface, ApprovalFileModel.downloadType)
    val copyFileModel = ApprovalFileModel(context, pageInterface, ApprovalFileModel.copyType)
    val moveFileModel = ApprovalFileModel(context, pageInterface, ApprovalFileModel.moveType)

    init {
        // Only these two read folders from infoModel; the download model never touches
        // modelRepository.
        copyFileModel.setModelRepository(this)
        moveFileModel.setModelRepository(this)
    }

    val reviewId: Long
        get() = infoModel.requireProcess.review.id

    val previousHistoryId: Long
        get() = infoModel.requireProcess.review.process_definition_history.get(1).id

    fun restoreState(savedInstanceState: Bundle?) {
        commentModel.restoreState(savedInstanceState)
        // infoModel restores before the copy and move models because their refreshDisplayList
        // reads its process.
        infoModel.restoreState(savedInstanceState)
        downloadFileModel.restoreState(savedInstanceState)
        copyFileModel.restoreState(savedInstanceState)
        moveFileModel.restoreState(savedInstanceState)
    }

    fun saveState(outState: Bundle?) {
        commentModel.saveState(outState)
        infoModel.saveState(outState)
        downloadFileModel.saveState(outState)
        copyFileModel.saveState(outState)
        moveFileModel.saveState(outState)
    }
}
