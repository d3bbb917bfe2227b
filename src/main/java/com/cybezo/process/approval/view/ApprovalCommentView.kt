/*
 * Shows a review's comments as a mixed list. ApprovalCommentListPresenter owns the items, and
 * getItem and getItemCount read them directly. onRefresh asks the presenter to load items for the
 * repository's reviewId. The clearComments and addComment callbacks do not touch data; they only
 * call notifyDataChanged(true). Three adapter delegates render the rows. The comment delegate's
 * listeners open the input screen for another user's comment, copy text comments, and open the
 * commenter's contact detail.
 */
package com.cybezo.process.approval.view

import adapterdelegates.ItemClickListener
import adapterdelegates.ListAdapterDelegate
import android.app.Activity
import android.view.View
import com.cybezo.AppDataCache
import com.cybezo.CybezoRedirector
import com.cybezo.baseutils.ThirdPartyRedirect
import com.cybezo.comments.delegate.CommentItemDelegate
import com.cybezo.dialog.toast.MessageToast
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.folderlist.adapters.element.VerticalEmptyDelegate
import com.cybezo.framework.BaseFragment
import com.cybezo.framework.BaseMixedListDataView
import com.cybezo.framework.BasePageInterface
import com.cybezo.model.Comment
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalCommentListPresenter
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter
import com.cybezo.xmut.R

class ApprovalCommentView(private val pageInterface: BasePageInterface, private val modelRepository: ApprovalModelRepository) : BaseMixedListDataView(), IApprovalCommentListView {

    /**
     * Both presenters are declared above init, so they are already built when init registers
     * delegates and sets the model. Moving init above them would leave them null there.
     */
    private val listPresenter: ApprovalCommentListPresenter = ApprovalCommentListPresenter(pageInterface, this)
    private val redirectorPresenter: ApprovalRedirectorPresenter = ApprovalRedirectorPresenter()


    init {
        addAdapterDelegate(adapterDelegates)
        listPresenter.setModel(modelRepository.commentModel)
    }

    override fun getItem(i: Int): Any {
        return listPresenter.items[i]
    }

    override fun addAdapterDelegate(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        adapterDelegates.add(object : CommentItemDelegate(pageInterface.baseActivity) {
            // The delegate gets the current user id from AppDataCache each time it asks.
            override fun getCurrentUserId() = AppDataCache.getCurrentUser().id

            // Delete is disabled for every comment, including the current user's own.
            override fun canDelete(comment: Comment) = false
        }.apply {
            setCommentClickListener(object : ItemClickListener<Comment> {
                override fun onItemClick(view: View, comment: Comment, i: Int) {
                    // Tapping one's own comment does nothing. Any other commenter is passed as the
                    // contact to reply to.
                    if (AppDataCache.getCurrentUser().id != comment.user.id) {
                        // A fragment page starts the input through the fragment, so the result
                        // returns there. Any other page's baseActivity is cast to Activity and
                        // throws if it is not one.
                        if (pageInterface is BaseFragment)
                            redirectorPresenter.startAtInputForFragmentWithContact(pageInterface, modelRepository.reviewId, comment.user)
                        else
                            redirectorPresenter.startApprovalAtInput(pageInterface.baseActivity as Activity, modelRepository.reviewId, comment.user)
                    }
                }
            })
            setCommentMenuListener(object : ItemClickListener<Comment> {
                override fun onItemClick(view: View, comment: Comment, i: Int) {
                    // Voice comments are skipped: nothing is copied and no toast is shown.
                    if (!comment.is_voice) {
                        ThirdPartyRedirect.copyToClipboard(pageInterface.baseActivity, comment.content)
                        MessageToast.show(pageInterface.baseActivity, pageInterface.baseActivity.getString(R.string.review_been_copied))
                    }
                }
            })
            setContactClickListener(object : ItemClickListener<Comment> {
                override fun onItemClick(view: View, comment: Comment, i: Int) {
                    CybezoRedirector.openContactDetail(pageInterface.baseActivity, comment.user)
                }
            })
        })
        adapterDelegates.add(VerticalEmptyDelegate(pageInterface.baseActivity))
        adapterDelegates.add(TitleElementDelegate(pageInterface.baseActivity))
    }

    override fun clearComments() {
        // The comments list lives in the presenter, so this only notifies the list to redraw.
        notifyDataChanged(true)
    }

    override fun addComment(comment: Comment) {
        notifyDataChanged(true)
    }

    public fun addComment2(comment: Comment) {
        // This forwards the comment to the presenter that owns the items, unlike the addComment
        // override above, which only notifies.
        listPresenter.addComment(comment)
    }


    override fun getItemCount() = listPresenter.items.size

    override fun onRefresh() {
        // Reloads comments for the repository's reviewId; the presenter fills items.
        listPresenter.loadItems(modelRepository.reviewId)
    }

    companion object {
        /**
         * tag exposes the simple class name, "ApprovalCommentView".
         */
        private val TAG = ApprovalCommentView::class.java.simpleName

        val tag: String
            get() = TAG
    }
}
