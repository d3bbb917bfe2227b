/*
 * Presenter for an approval's comment list, reading and writing through an ApprovalCommentModel
 * and reporting to an IApprovalCommentListView. setModel must run before items, loadItems or
 * addComment, because the model is lateinit and would otherwise throw
 * UninitializedPropertyAccessException.
 */
package com.cybezo.process.approval.presenter

import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.Comment
import com.cybezo.process.approval.model.ApprovalCommentModel
import com.cybezo.process.approval.model.ICallback
import com.cybezo.process.approval.view.IApprovalCommentListView
import java.io.Serializable

class ApprovalCommentListPresenter(pageInterface: BasePageInterface, private val view: IApprovalCommentListView) : BaseEventPresenter(pageInterface) {
    /**
     * Reads the model's items_ on every access instead of keeping its own copy.
     */
    val items: List<Serializable>
        get() = model.items_

    private lateinit var model: ApprovalCommentModel
    fun loadItems(approvalId: Long) {
        // On success only view.clearComments runs and the result list is not used here; failures
        // go to the base handleThrowable.
        model.loadComments(approvalId, object : ICallback<List<Serializable>> {
            override fun onFinished(result: List<Serializable>) {
                view.clearComments()
            }

            override fun onFailed(e: Exception) {
                handleThrowable(e)
            }
        })
    }

    fun addComment(comment: Comment) {
        // Updates the model first and then the view, so both hold the new comment.
        model.addComment(comment)
        view.addComment(comment)
    }

    fun setModel(model: ApprovalCommentModel) {
        this.model = model
    }

}
