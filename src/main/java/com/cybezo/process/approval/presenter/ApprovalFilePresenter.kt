package com.cybezo.process.approval.presenter

import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.process.approval.model.IApprovalFileModel
import com.cybezo.process.approval.model.ICallback
import com.cybezo.process.approval.view.IApprovalFileView
import java.io.Serializable

class ApprovalFilePresenter(pageInterface: BasePageInterface, private val view: IApprovalFileView) : BaseEventPresenter(pageInterface) {

    /**
     * setModel must run before any other method. Otherwise this lateinit property throws.
     */
    private lateinit var model: IApprovalFileModel
    fun getApprovalItems(): List<ApprovalItem> {
        return model.approvalItems
    }

    fun getItems(approvalId: Long) {
        model.loadItems(approvalId, object : ICallback<List<Serializable>> {
            override fun onFinished(result: List<Serializable>) {
                // The loaded list is not passed to the view. The items are read back through
                // getItems() and getApprovalItems(), which return the model's lists.
                view.showItems()
            }

            override fun onFailed(e: Exception) {
                handleError(e)
            }
        })
    }

    fun setModel(model: IApprovalFileModel) {
        this.model = model
    }

    /**
     * This returns the model's list as it is at call time, so it reflects removeItem and
     * restoreItem.
     */
    fun getItems(): List<Serializable> {
        return model.items
    }

    fun removeItem() {
        model.removeItem()
        view.onLoadingStarted()
    }

    fun restoreItem() {
        model.restoreItem()
        view.onLoadingFinished()
    }

}
