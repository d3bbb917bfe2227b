/*
 * Keeps the review comments of an approval item and flattens them into a display list. The list
 * has a title element first, then either the comments or an empty placeholder. loadComments
 * fetches comments on a background task, then replaces them on the UI thread and rebuilds the
 * list. addComment and restoreState also rebuild it. saveState and restoreState carry the comments
 * across a Bundle under the "comments" key.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.folderlist.adapters.element.VerticalEmptyDelegate
import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.mvp.ResultBundle
import com.cybezo.model.Comment
import com.cybezo.model.DataTypes
import com.cybezo.network.NetworkException
import com.cybezo.network.restful.ApprovalApi
import com.cybezo.network.scene.NetEngine
import com.cybezo.utils.SystemHelper
import com.cybezo.xmut.R
import java.io.Serializable
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

class ApprovalCommentModel(private val context: Context, private val pageInterface: BasePageInterface) {

    private var titleElement: TitleElement = TitleElement(ContextCompat.getColor(context, R.color.page_background_default), ContextCompat.getColor(context, R.color.color_2),
            context.getString(R.string.behavior_review_comment), false, SystemHelper.dpToPx(context, 15f))
    private var emptyElement: VerticalEmptyDelegate.Element = VerticalEmptyDelegate.Element()
    private var comments: ArrayList<Comment> = ArrayList()
    private var items = ArrayList<Serializable>()
    /**
     * Returns the live backing list, not a copy, so callers see every rebuild. It stays empty
     * until a load, addComment or restore, since init never calls rebuildItems.
     */
    val items_: List<Serializable>
        get() = items

    init {
        emptyElement.setContent(context.getString(R.string.empty_comment))
    }

    /**
     * Clearing first keeps repeated calls from duplicating entries. Example: zero comments give
     * [title, empty]; three give [title, c1, c2, c3].
     */
    private fun rebuildItems() {
        items.clear()
        items.add(titleElement)
        if (comments.isEmpty()) {
            items.add(emptyElement)
        } else {
            items.addAll(comments)
        }
    }

    fun loadComments(itemId: Long, callback: ICallback<List<Serializable>>) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ReviewInfoComments>>() {
            override fun process(processParam: ProcessParam?): ResultBundle<DataTypes.ReviewInfoComments> {
                val result = ResultBundle<DataTypes.ReviewInfoComments>()
                try {
                    // This runs in process, off the UI thread. Only NetworkException is captured
                    // into the result; any other exception escapes this block.
                    val reviewInfo = NetEngine.newGetTarget().request(ApprovalApi.getReviewComments(itemId)).execute()
                    result.setData(reviewInfo)
                } catch (e: NetworkException) {
                    result.setException(e)

                }
                return result
            }

            override fun onSuccess(processParam: ProcessParam?, result: ResultBundle<DataTypes.ReviewInfoComments>) {
                // Shared state and callbacks are touched only inside this UI-thread block, not on
                // the worker thread that ran process.
                pageInterface.runOnUiThread {
                    if (result.isSuccess) {
                        // A reload replaces the list, so comments added locally through addComment
                        // are dropped unless the server returns them.
                        comments.clear()
                        comments.addAll(result.data.review_comments)
                        rebuildItems()
                        // The callback gets the same list object exposed by items_.
                        callback.onFinished(items)
                    } else {
                        val ex = result.exception
                        // On failure, comments and items keep their previous contents.
                        callback.onFailed(ex)
                    }
                }
            }

        })
    }

    fun saveState(outState: Bundle?) {
        // An empty list is not saved, so restoreState then finds null and leaves the model
        // untouched.
        if (comments.isNotEmpty() && outState != null) {
            outState.putSerializable("comments", comments)
        }
    }

    fun addComment(comment: Comment) {
        // Appends at the end; the rebuild also removes the empty placeholder when this is the
        // first comment.
        comments.add(comment)
        rebuildItems()
    }

    fun restoreState(savedInstanceState: Bundle?) {
        val commentsArrayList: ArrayList<Comment>?
        if (savedInstanceState != null) {
            commentsArrayList = savedInstanceState.getSerializable("comments") as ArrayList<Comment>?
            if (commentsArrayList != null) {
                // Adopts the restored list object itself as the backing comment list.
                comments = commentsArrayList
                rebuildItems()
            }
        }
    }
}
