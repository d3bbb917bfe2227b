/*
 * Collects the inputs for starting a review and sends them as one submit request. Files arrive
 * through the "ItemLists" intent extra and are wrapped into fileItems. Reviewer nodes and visitors
 * are pushed in by two child fragments through listeners that replace reviewNodes and contacts
 * wholesale. Each change to files or reviewers re-runs canSubmit to toggle the confirm button. The
 * confirm click validates the title, files and nodes before handing a request to the operator
 * presenter, which answers through onReviewStarted or handleException.
 */
package com.cybezo.process.review

import adapterdelegates.ItemClickListener
import android.os.Bundle
import android.view.View
import com.cybezo.AppDataCache
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.anim.CybezoAnimationUtils
import com.cybezo.dialog.toast.ToastType
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.model.user.Contact
import com.cybezo.network.NetworkException
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.delegate.ReviewFileItemDelegate
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewOperatorView
import com.cybezo.process.review.widget.AddReviewVisitorFragment
import com.cybezo.process.review.widget.AddReviewerFragment
import com.cybezo.xmut.R

class ReviewInitActivity : AbsReviewSettingActivity(), IReviewOperatorView {

    override fun getPageName(): String {
        return ReviewInitActivity::class.java.simpleName
    }

    /**
     * Created near the end of onCreate and detached in onDestroy under the same page name it was
     * attached with; the confirm click uses it only after onCreate has finished.
     */
    private lateinit var operatorPresenter: ReviewOperatorPresenter

    /**
     * Holds the current user as the node with order 1, as a single contact carrying only its id;
     * it is built once in onCreate and reused on every submit.
     */
    private lateinit var firstDefinitionNode: ReviewNodeDefinition

    override fun initDelegate() {
        val delegate = ReviewFileItemDelegate(context!!, -1L, false)
        adapter.addDelegate(delegate)
        // Removing a file re-renders the list and re-evaluates the confirm button, so the button
        // state follows the shorter list.
        delegate.setOnRemoveClickListener(ItemClickListener<ReviewFileItem> { view, item, viewType ->
            fileItems.remove(item)
            refreshFileList()
            onFileListUpdated(fileItems)
        })
        delegate.setOnItemClickListener(ItemClickListener<ReviewFileItem> { view, item, viewType ->
            reviewFilePresenter.openPreview(item)
        })
    }

    /**
     * The passed list is ignored; the decision comes from canSubmit alone.
     */
    override fun onFileListUpdated(items: ArrayList<ReviewFileItem>) {
        if (canSubmit()) {
            setConfirmEnabled(true)
        } else {
            setConfirmEnabled(false)
        }
    }

    private val reviewerFragment = AddReviewerFragment()
    private val visitorFragment = AddReviewVisitorFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra leaves fileItems empty, so a later confirm click stops at the no-file
        // toast.
        val list = intent.getSerializableExtra("ItemLists") as ArrayList<ReviewFileItem>?
        if (list != null) {
            val reviewItems = ReviewFileItem.from(list)
            fileItems.addAll(reviewItems)
            // All wrapped items stay in fileItems, but only those whose isYiqixie is false are
            // handed to the file presenter to load.
            reviewFilePresenter.loadFileItems(reviewItems.filter { !it.isYiqixie })
        }
        val users = ArrayList<Contact>()
        //默认添加当前用户
        val contact = Contact()
        contact.id = AppDataCache.getCurrentUser().id
        users.add(contact)
        firstDefinitionNode = ReviewNodeDefinition(1, users)

        titleEditText.hint = getString(R.string.process_title_hint)
        confirmTextView.text = getString(R.string.send_review)
        // The checks run in order (title, files, nodes); the first one that fails shows an info
        // toast and returns, so no loading indicator appears and no request is sent.
        confirmLayout.setOnClickListener {
            description = descriptionTextView.text.toString()
            if (reviewTitle.isEmpty()) {
                showToast(getString(R.string.please_enter_review_title), ToastType.info)
                return@setOnClickListener
            }
            if (fileItems.isEmpty()) {
                showToast(getString(R.string.please_add_at_least_one_file_to_review), ToastType.info)
                return@setOnClickListener
            }
            if (reviewNodes.isEmpty()) {
                showToast(getString(R.string.please_add_at_least_one_node), ToastType.info)
                return@setOnClickListener
            }


            // Dismissed again in onReviewStarted, or in handleException when the item was deleted.
            ReviewUtils.showLoading(this, getPageName())

            // The current user's node goes first in the request only, so the empty check above
            // counts only nodes chosen in the reviewer fragment and a retry sends it once.
            val tasks = arrayListOf(firstDefinitionNode).apply { addAll(reviewNodes) }

            val request = ReviewSubmitRequest.Builder()
                    .name(reviewTitle)
                    .description(description)
                    .itemVersions(fileItems)
                    .tasks(tasks)
                    .visitors(contacts)
                    .build()
            operatorPresenter.startReview(request)
        }

        initDelegate()

        reviewerFragment.setOnAddReviewerListener(object : AddReviewerFragment.OnAddReviewerListener {
            override fun onReviewersChanged(definitions: List<ReviewNodeDefinition>) {
                // The fragment's list replaces the previous nodes instead of being appended, so
                // the request always mirrors the fragment's current selection.
                reviewNodes.clear()
                reviewNodes.addAll(definitions)
                if (canSubmit())
                    setConfirmEnabled(true)
                else
                    setConfirmEnabled(false)
            }
        })
        supportFragmentManager.beginTransaction().replace(R.id.reviewer_container, reviewerFragment).commit()
        visitorFragment.setOnVisitorSelectedChangedListener(object : AddReviewVisitorFragment.OnVisitorSelectedChangedListener {
            override fun onVisitorSelectedChanged(visitors: List<Contact>) {
                // Visitors are replaced wholesale in the same way, and changing them does not
                // touch the confirm button.
                contacts.clear()
                contacts.addAll(visitors)
            }
        })

        supportFragmentManager.beginTransaction().replace(R.id.visitor_container, visitorFragment).commit()
        refreshFileList()
        operatorPresenter = ReviewOperatorPresenter(this)
        operatorPresenter.attach(getPageName(), this)
        // Computed once after setup, so the button starts in the right state when files came in
        // through the intent.
        if (canSubmit()) {
            setConfirmEnabled(true)
        } else {
            setConfirmEnabled(false)
        }
    }

    override fun onReviewStarted(succeed: Boolean) {
        ReviewUtils.dismissLoading(this, getPageName())
        if (succeed) {
            showToast(getString(R.string.init_review_succesful), ToastType.info)
            // On failure the page stays open so the user can resend; on success it leaves through
            // onBackPressed, which plays the exit animation.
            onBackPressed()
        }
    }

    override fun handleException(e: NetworkException): Boolean {
        // Only the deleted-item error is handled here: the loader is dismissed and the page
        // finishes through the callback. Every other type goes to the base handling.
        if (NetworkException.NetExcep.item_is_deleted == e?.exceptionType) {
            ReviewUtils.dismissLoading(this, getPageName())
            handleNetworkExceptionWithCallback(e, Runnable { finish() })
            return true
        } else {
            return super.handleException(e)
        }
    }

    override fun setupActionBar(): Boolean {
        val builder = ActionLayoutManager.Params.builder().setTitle(getString(R.string.send_review))
                .setLeftText(getString(R.string.cancel))
                .setLeftClickListener(View.OnClickListener { onBackPressed() })
        actionLayoutManager!!.setParams(builder.build())
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        operatorPresenter.detach(getPageName())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Placed in onBackPressed, so the cancel button and the success path in onReviewStarted
        // both play it.
        CybezoAnimationUtils.playExitAnimation(this)
    }
}
