/*
 * Presenter for an approval's detail page: it loads and closes the approval process through
 * ApprovalInfoModel, opens file downloads, and moves or copies items. Model calls report back
 * through ICallback to IApprovalInfoView, and errors go to handleThrowable. moveItem and copyItem
 * show a loading dialog and enqueue a POST through NetEngine. Their callbacks switch to the UI
 * thread before dismissing the dialog. setModel must be called first because the model is
 * lateinit.
 */
package com.cybezo.process.approval.presenter

import android.content.Context
import android.content.Intent
import com.cybezo.coredata.FileFolderService
import com.cybezo.dialog.LoadingBuilder
import com.cybezo.framework.BaseFragment
import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.network.NetworkException
import com.cybezo.network.restful.ApprovalApi
import com.cybezo.network.scene.NetCallBack
import com.cybezo.network.scene.NetEngine
import com.cybezo.preview.exportfile.FileDownloadActivity
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.model.ApprovalInfoModel
import com.cybezo.process.approval.model.ICallback
import com.cybezo.process.approval.view.IApprovalInfoView
import com.cybezo.xmut.R
import java.io.Serializable

class ApprovalInfoPresenter(pageInterface: BasePageInterface, private val view: IApprovalInfoView) : BaseEventPresenter(pageInterface) {

    private lateinit var model: ApprovalInfoModel
    val approvalProcess: ApprovalProcess?
        get() = model.process

    fun loadApprovalProcess(id: Long) {
        model.loadApprovalProcess(id, object : ICallback<ApprovalProcess> {
            override fun onFinished(result: ApprovalProcess) {
                view.showProcess(result)
            }

            override fun onFailed(e: Exception) {
                handleThrowable(e)
            }
        })
    }

    fun downloadFile(fragment: BaseFragment, item: FileItem, approvalId: Long) {
        // Builds the download URL from the item and the approval id. Both are passed to
        // FileDownloadActivity as "download_url" and "ItemInfo".
        val url = ApprovalUtils.getBehaviorReviewUrl(item, approvalId)
        val intent = Intent()
        intent.setClass(fragment.getBaseActivity() as Context, FileDownloadActivity::class.java)
        intent.putExtra("ItemInfo", item as Serializable)
        intent.putExtra("download_url", url)
        // Request code 49 is what the fragment's onActivityResult sees when the download screen
        // returns. overridePendingTransition(0, 0) turns off the opening animation, and the `!!`
        // throws if the fragment has no activity.
        fragment.startActivityForResult(intent, 49)
        fragment.activity!!.overridePendingTransition(0, 0)
    }

    fun setModel(model: ApprovalInfoModel) {
        this.model = model
    }

    /**
     * Reads and writes review.is_behavior_executed on model.requireProcess, not on the nullable
     * approvalProcess.
     */
    var isBehaviorExecuted: Boolean
        get() = model.requireProcess.review.is_behavior_executed
        set(isBehaviorExecuted) {
            model.requireProcess.review.is_behavior_executed = isBehaviorExecuted
        }

    fun closeApproval(approvalId: Long) {
        // Success goes to updateProcess rather than showProcess, so the view can handle a refresh
        // after closing differently from a first load.
        model.closeApproval(approvalId, object : ICallback<ApprovalProcess> {
            override fun onFinished(result: ApprovalProcess) {
                view.updateProcess(result)
            }

            override fun onFailed(e: Exception) {
                handleThrowable(e)
            }
        })
    }

    fun moveItem(id: Long) {
        // The dialog is tagged "move_item". Both callbacks use runOnUiThread because dismissing a
        // dialog and touching views must happen on the Android main thread.
        showLoading(getString(R.string.loading), "move_item")
        NetEngine.newPostTarget().request(ApprovalApi.moveItem(id)).enqueue(object : NetCallBack<DataTypes.ItemMoveResponse> {
            override fun onSuccess(response: DataTypes.ItemMoveResponse) {
                runOnUiThread {
                    LoadingBuilder.dismiss(pageInterface.supportFragmentManager)
                    view.hideLoading()
                }
            }

            override fun onFailure(e: NetworkException) {
                runOnUiThread {
                    LoadingBuilder.dismiss(pageInterface.supportFragmentManager)
                    handleThrowable(e)
                }
            }

        })
    }

    fun copyItem(id: Long) {
        showLoading(getString(R.string.loading), "copy_item")
        NetEngine.newPostTarget().request(ApprovalApi.copyItem(id)).enqueue(object : NetCallBack<DataTypes.ItemMoveResponse> {
            override fun onSuccess(response: DataTypes.ItemMoveResponse) {
                runOnUiThread {
                    val list = response.toItemList()
                    // Unlike moveItem, success converts the response into items and writes them
                    // into the FileFolderService singleton before the dialog closes.
                    FileFolderService.getInstance().updateItems(list)
                    LoadingBuilder.dismiss(pageInterface.supportFragmentManager)
                    view.hideLoading()
                }
            }

            override fun onFailure(e: NetworkException) {
                runOnUiThread {
                    LoadingBuilder.dismiss(pageInterface.supportFragmentManager)
                    handleThrowable(e)
                }
            }

        })
    }

}
