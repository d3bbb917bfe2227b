/*
 * Presenter for sending approval comments and picking members, built on CommentPresenter.
 * sendComment shows a loading dialog and posts through ReviewApi.createComment. Results come back
 * on the main thread to IApprovalCommentView, and the dialog is dismissed whether the request
 * succeeds or fails. onActivityResult passes users picked through EditMemberPresenter to the view
 * and otherwise defers to the base class.
 */
package com.cybezo.process.approval.presenter

import android.app.Activity
import android.content.Intent
import com.cybezo.comments.CommentPresenter
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter
import com.cybezo.dialog.LoadingBuilder
import com.cybezo.framework.BasePageInterface
import com.cybezo.model.DataTypes
import com.cybezo.network.NetworkException
import com.cybezo.network.restful.ReviewApi
import com.cybezo.network.scene.NetEngine
import com.cybezo.process.approval.view.IApprovalCommentView
import com.cybezo.xmut.R
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ApprovalCommentPresenter(pageInterface: BasePageInterface, commentView: IApprovalCommentView) : CommentPresenter(pageInterface) {

    private val commentView: IApprovalCommentView = commentView
    fun sendComment(approval_id: Long, content: String) {
        // The loading dialog also acts as a guard: while it is shown, another call sends nothing,
        // which blocks double submission from repeated taps.
        if (!LoadingBuilder.isShown(getPageInterface().supportFragmentManager)) {
            LoadingBuilder.builder().
                    setMessage(getString(R.string.sending)).
                    build().show(getPageInterface().supportFragmentManager)
            NetEngine.request(ReviewApi.createComment(approval_id, content)).
                    toObservable().
                    observeOn(AndroidSchedulers.mainThread()).
                    doOnTerminate {
                        LoadingBuilder.dismiss(getPageInterface().supportFragmentManager)
                    }.
                    subscribe(object : Observer<DataTypes.CreateCommentResponse> {

                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        // The view receives the response even when some receivers were filtered
                        // out; the no-permission dialog then lists those receivers and groups.
                        override fun onNext(response: DataTypes.CreateCommentResponse) {
                            commentView.onCommentSubmitted(response)
                            if (response.hasAccessException()) {
                                showNoPermissionDialog(response.filtered_out_message_receivers,
                                        response.filtered_out_message_groups)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Only NetworkException goes to handleError; any other throwable is
                            // only printed.
                            if (e is NetworkException) {
                                handleError(e)
                            } else {
                                e.printStackTrace()
                            }
                        }

                    })
        }

    }

    fun showMemberPicker(pageInterface: BasePageInterface, approval_id: Long) {
        EditMemberPresenter.show(pageInterface, approval_id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true only when data is present, the picker yields a non-empty user list and
        // resultCode is RESULT_OK. requestCode is not checked, so any result like that is treated
        // as a member pick.
        data?.let {

            EditMemberPresenter.getSelectedUsers(data.extras)?.let {
                if (it.isNotEmpty() && resultCode == Activity.RESULT_OK) {
                    commentView.showUsers(it)
                    return true
                }
            }
        }
        return super.onActivityResult(requestCode, resultCode, data)
    }

}
