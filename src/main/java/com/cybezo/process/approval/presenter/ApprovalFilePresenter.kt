/*
 * Presenter for an approval's attached files that keeps the data in an IApprovalFileModel and
 * reports to an IApprovalFileView. The model is lateinit, so setModel must come before any other
 * call. approvalItems and items read the model's file list and display list anew on every access.
 */
package com.cybezo.process.approval.presenter

import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.process.approval.model.IApprovalFileModel
import com.cybezo.process.approval.model.ICallback
import com.cybezo.process.approval.view.IApprovalFileView
import java.io.Serializable

class ApprovalFilePresenter(pageInterface: BasePageInterface, private val view: IApprovalFileView) : BaseEventPresenter(pageInterface) {

    private lateinit var model: IApprovalFileModel
    val approvalItems: List<ApprovalItem>
        get() = model.getFileList()

    fun loadItems(approvalId: Long) {
        // The loaded list goes straight to view.onDataLoaded; failures go to handleThrowable.
        model.getItems(approvalId, object : ICallback<List<Serializable>> {
            override fun onFinished(result: List<Serializable>) {
                view.onDataLoaded(result)
            }

            override fun onFailed(e: Exception) {
                handleThrowable(e)
            }
        })
    }

    fun setModel(model: IApprovalFileModel) {
        this.model = model
    }

    val items: List<Serializable>
        get() = model.getDisplayList()

    /**
     * Expands the model's list and signals loading started; restoreItem does the reverse,
     * collapsing the list and signalling loading finished.
     */
    fun removeItem() {
        model.expandList()
        view.onLoadingStarted()
    }

    fun restoreItem() {
        model.collapseList()
        view.onLoadingFinished()
    }

}
