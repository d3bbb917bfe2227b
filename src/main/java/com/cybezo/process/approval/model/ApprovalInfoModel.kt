/*
 * Holds the approval process being shown, loads it by id, closes it on the server, and keeps it
 * across a Bundle save and restore. Both network calls run through TaskBuilder and post their
 * result to the UI thread via pageInterface. Only then is process updated and the callback called.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.network.NetworkException
import com.cybezo.network.restful.ApprovalApi
import com.cybezo.network.scene.NetEngine
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

class ApprovalInfoModel(private val context: Context, private val pageInterface: BasePageInterface) {
    //当前审批内容
    var process: ApprovalProcess? = null

    /**
     * Non-null view of process; throws if read before a successful load, or after a restore that
     * found nothing stored.
     */
    val requireProcess: ApprovalProcess
        get() = process!!


    fun loadApprovalProcess(processId: Long, callback: ICallback<ApprovalProcess>) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ApprovalInfoResponse>>() {
            override fun process(processParam: ProcessParam?) = fetchProcess(processParam)

            override fun onSuccess(processParam: ProcessParam?, result: ResultBundle<DataTypes.ApprovalInfoResponse>) {
                pageInterface.runOnUiThread(Runnable {
                    if (result.isSuccess()) {
                        // process is assigned before the callback runs, so requireProcess inside
                        // the callback already returns the new value.
                        process = result.data.process
                        callback.onFinished(requireProcess)
                    } else callback.onFailed(result.exception)
                })
            }

            private fun fetchProcess(param: ProcessParam?): ResultBundle<DataTypes.ApprovalInfoResponse> {
                val bundle = ResultBundle<DataTypes.ApprovalInfoResponse>()
                try {
                    val result = NetEngine.newGetTarget().request(ApprovalApi.getApprovalInfo(processId)).execute()
                    bundle.setData(result)
                } catch (e: NetworkException) {
                    bundle.setException(e)
                }

                return bundle
            }
        })
    }

    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        // Overwrites process even when the key is absent, in which case it becomes null.
        process = savedInstanceState.getSerializable("process") as ApprovalProcess?
    }

    /**
     * Sends the close request; the callback receives the same process object with is_closed
     * updated.
     */
    fun closeApproval(processId: Long, callback: ICallback<ApprovalProcess>) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {
            override fun process(processParam: ProcessParam?) = fetchCloseResult(processParam)

            override fun onSuccess(processParam: ProcessParam?, result: ResultBundle<DataTypes.SimpleResponse>) {
                pageInterface.runOnUiThread(Runnable {
                    if (result.isSuccess()) {
                        // is_closed takes the server's success flag, so a response with success
                        // false leaves the process marked open. This also requires a loaded
                        // process.
                        requireProcess.is_closed = result.data.success
                        callback.onFinished(requireProcess)
                    } else callback.onFailed(result.exception)
                })
            }

            private fun fetchCloseResult(param: ProcessParam?): ResultBundle<DataTypes.SimpleResponse> {
                val bundle = ResultBundle<DataTypes.SimpleResponse>()
                try {
                    // Unlike the load, this request uses a POST target.
                    val result = NetEngine.newPostTarget().request(ApprovalApi.closeApproval(processId)).execute()
                    bundle.setData(result)
                } catch (e: NetworkException) {
                    bundle.setException(e)
                }

                return bundle
            }
        })

    }

    fun saveState(outState: Bundle?) {
        // Stores process even when it is null.
        outState?.putSerializable("process", process)
    }

}
