/*
 * Shows the owner's view of a behavior review: a list of header, behavior-specific content,
 * process and comment sections, plus a bottom button that carries out the approved behavior.
 * onAttach takes the shared ApprovalModelRepository from the host activity and creates the
 * presenters before any view exists. createView builds the list from the info presenter's approval
 * process and starts loading it, and every finished load redraws the bottom button through
 * updateBottom. Presenter callbacks and activity results then reload the approval, refresh the
 * action bar's close menu or change the bottom button's state.
 */
package com.cybezo.process.approval.fragment

import adapterdelegates.ListDividerItemDecoration
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.dialog.SimpleDialogBuilder
import com.cybezo.dialog.SlidingMenuFactory
import com.cybezo.dialog.toast.MessageToast
import com.cybezo.dialog.toast.ToastType
import com.cybezo.folderlist.adapters.element.DividerElement
import com.cybezo.framework.BaseFragment
import com.cybezo.model.Comment
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.ProcessActor
import com.cybezo.model.process.ShareProcess
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.network.NetworkException
import com.cybezo.preview.exportfile.FileDownloadManager
import com.cybezo.process.approval.ApprovalInfoActivity
import com.cybezo.process.approval.common.ApprovalStatus
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.common.BehaviorExecuteType
import com.cybezo.process.approval.common.BehaviorType
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalFilePresenter
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter
import com.cybezo.process.approval.view.ApprovalCommentView
import com.cybezo.process.approval.view.ApprovalInfoHeaderView
import com.cybezo.process.approval.view.ApprovalProcessView
import com.cybezo.process.approval.view.CopyMoveApprovalView
import com.cybezo.process.approval.view.DividerView
import com.cybezo.process.approval.view.DownloadApprovalView
import com.cybezo.process.approval.view.IApprovalFileView
import com.cybezo.process.approval.view.IApprovalInfoView
import com.cybezo.process.approval.view.ShareApprovalView
import com.cybezo.process.share.presenter.ShareOperatorPresenter
import com.cybezo.process.share.view.IShareOperatorView
import com.cybezo.utils.SystemHelper
import com.cybezo.view.CustomRefreshLayout
import com.cybezo.widget.mixedlist.MixedManager
import com.cybezo.widget.mixedlist.MixedRecyclerView
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.xmut.R
import java.io.Serializable

/**
 * Acts as the view for three presenters at once: the info, file and share-operator presenters all
 * receive this fragment as their view.
 */
class OwnerApprovalInfoFragment : BaseFragment(), IApprovalFileView, IApprovalInfoView, IShareOperatorView {
    override fun isActionBarEnabled() = true

    /**
     * Needs onAttach to have run, because the click handlers and setupItems read modelRepository
     * and infoPresenter.
     */
    override fun createView(inflater: LayoutInflater, bundle: Bundle?): View {
        val view = inflater!!.inflate(R.layout.layout_owner_approval_info, null)
        mixedRecyclerView = view.findViewById<MixedRecyclerView>(R.id.recycler_view)!!
        refreshLayout = view.findViewById<CustomRefreshLayout>(R.id.refresh_layout)!!
        loading = view.findViewById<View>(R.id.loading)!!
        tvComment = view.findViewById<TextView>(R.id.tv_comment)!!
        tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)!!
        // Raises the bottom button bar above the list so it casts a shadow over scrolled content.
        ViewCompat.setElevation(view.findViewById<View>(R.id.ll_bottom_view)!!, resources.getDimension(R.dimen.bottom_btn_elevation))

        // Opens the comment input for this review; a comment that comes back is appended in
        // onActivityResult.
        tvComment.setOnClickListener {
            redirectorPresenter.startAtInputForFragment(this, modelRepository.reviewId)
        }

        mixedRecyclerView.addItemDecoration(ListDividerItemDecoration(context!!))
        // Pull-to-refresh ends at once without reloading anything, and load-more is turned off
        // below, so the list loads only through startLoading.
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = false
        }
        refreshLayout.setLoadEnable(false)
        mixedRecyclerView.setMixedRefreshStateListener(object : MixedRecyclerView.MixedRefreshStateListener {
            override fun onRefreshStart() {}

            // Runs whether the load succeeded or failed, since the throwable is ignored; it
            // removes the full-page spinner and rebuilds the bottom button from the now-loaded
            // data.
            override fun onRefreshFinish(throwable: Throwable?) {
                hideLoading2()
                updateBottom()
            }
        })
        // Must come before setup, because setupItems is what assigns the lateinit mixedManager.
        setupItems()
        mixedRecyclerView.setup(mixedManager)
        // The spinner stays up until onRefreshFinish hides it.
        showLoading2()
        mixedRecyclerView.startLoading()
        return view
    }

    lateinit private var mixedRecyclerView: MixedRecyclerView
    lateinit private var mixedManager: MixedManager
    lateinit private var refreshLayout: CustomRefreshLayout
    private lateinit var loading: View
    private lateinit var tvComment: TextView
    private lateinit var tvConfirm: TextView
    /**
     * Built with the fragment, unlike the presenters created in onAttach, because it takes no view
     * or context.
     */
    private val redirectorPresenter = ApprovalRedirectorPresenter()

    lateinit private var infoPresenter: ApprovalInfoPresenter
    lateinit private var filePresenter: ApprovalFilePresenter
    lateinit private var shareOperatorPresenter: ShareOperatorPresenter
    lateinit private var modelRepository: ApprovalModelRepository

    override fun getPageTag() = OwnerApprovalInfoFragment::class.java.simpleName

    /**
     * Always sets the title and back arrow; the "more" menu is added only while the process exists
     * and its status is Reviewing.
     */
    override fun setupActionLayout(manager: ActionLayoutManager?) {
        val builder = ActionLayoutManager.Params.builder()
                .setTitle(getString(R.string.behavior_review_details)).setBackVisible(true)
        if (infoPresenter.approvalProcess != null) {
            val process = infoPresenter.approvalProcess!!
            val status = ApprovalUtils.getApprovalStatus(process)
            if (status == ApprovalStatus.Reviewing) {
                builder.setRightText(getString(R.string.more)).setRightClickListener {
                    val dialog = SlidingMenuFactory(context).createApprovalMenu()
                    // The tapped entry is matched by comparing its text with the localized close
                    // label, so the menu text and this string must stay identical.
                    dialog.setOnMenuItemClickListener { bean, view, i ->
                        if (bean.text == getString(R.string.close_behavior_review)) {
                            val builder = SimpleDialogBuilder.builder().setMessage(getString(R.string.are_you_sure_to_close_behavior_review)).setPositiveText(getString(R.string.close_behavior_review))
                            // Either button dismisses the dialog, but only the positive button
                            // closes the review; the blocking loading shown here is removed in
                            // updateProcess or handleException under the same page tag.
                            builder.setNegativeText(getString(R.string.ask_next)).setOnClickListener { di, which ->
                                di.dismiss()
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ApprovalUtils.showLoading(baseActivity, getPageTag())
                                    infoPresenter.closeApproval(modelRepository.reviewId)
                                }
                            }.build().show(baseActivity.supportFragmentManager, "close_approval_dialog")
                        }
                    }
                    // The host activity must be an OptionDialogManagerImpl for this cast to
                    // succeed.
                    dialog.showDialog(baseActivity as OptionDialogManagerImpl, "OwnerApprovalInfoFragment")
                }
            }
        }
        manager?.setParams(builder.build())
    }

    /**
     * Requires infoPresenter.approvalProcess to be loaded already, since process is dereferenced
     * with a non-null assertion when choosing the content view.
     */
    private fun setupItems() {
        mixedManager = MixedManager()

        val process = infoPresenter.approvalProcess
        val context = context!!
        /*---------------------------header view-------------------------------*/
        val headerView = ApprovalInfoHeaderView(context, modelRepository)
        // Tags identify items for findItem, so every item needs a distinct tag; the four dividers
        // therefore get suffixes _1 to _4.
        mixedManager.addItem(headerView, ApprovalInfoHeaderView.tag)

        /*---------------------------content view-------------------------------*/
        val dividerElement = DividerElement(SystemHelper.dpToPx(context, 10f), false)
        mixedManager.addItem(DividerView(context, dividerElement), DividerView.tag + "_1")
        // Move, Copy and Download each point the file presenter at their own file model; Share and
        // Unknow leave it unset.
        val type = ApprovalUtils.toBehaviorType(process!!.review.behavior_type)
        when (type) {
            BehaviorType.Move -> {
                val moveApprovalView = CopyMoveApprovalView(context, modelRepository, false)
                mixedManager.addItem(moveApprovalView, CopyMoveApprovalView.tag)
                filePresenter.setModel(modelRepository.moveFileModel)
            }
            BehaviorType.Copy -> {
                val copyApprovalView = CopyMoveApprovalView(context, modelRepository, true)
                mixedManager.addItem(copyApprovalView, CopyMoveApprovalView.tag)
                filePresenter.setModel(modelRepository.copyFileModel)
            }
            BehaviorType.Share -> {
                val view = ShareApprovalView(context, modelRepository)
                mixedManager.addItem(view, ShareApprovalView.tag)
            }
            BehaviorType.Download -> {
                val downloadApprovalView = DownloadApprovalView(context, modelRepository)
                mixedManager.addItem(downloadApprovalView, DownloadApprovalView.tag)
                filePresenter.setModel(modelRepository.downloadFileModel)
            }
            BehaviorType.Unknow -> {}
        }


        val dividerElement1 = DividerElement(SystemHelper.dpToPx(context, 10f), false)
        mixedManager.addItem(DividerView(context, dividerElement1), DividerView.tag + "_2")
        /*---------------------------down view-------------------------------*/
        val processView = ApprovalProcessView(context, modelRepository)
        // Built from the fragment rather than the context, unlike the other sections.
        val commentView = ApprovalCommentView(this, modelRepository)
        mixedManager.addItem(processView, ApprovalProcessView.tag)
        val dividerElement2 = DividerElement(SystemHelper.dpToPx(context, 10f), false)
        mixedManager.addItem(DividerView(context, dividerElement2), DividerView.tag + "_3")

        mixedManager.addItem(commentView, ApprovalCommentView.tag)
        // The last divider is 14dp tall, against 10dp for the three dividers above it.
        val dividerElement3 = DividerElement(SystemHelper.dpToPx(context, 14f), false)
        mixedManager.addItem(DividerView(context, dividerElement3), DividerView.tag + "_4")
    }

    override fun showProcess(process: ApprovalProcess) {
        // A newly delivered process restarts the list load so every item redraws from the
        // repository, and the action bar offers "more" only while the approval is pending.
        setupActionLayout(baseActivity.actionLayoutManager)
        mixedRecyclerView.startLoading()
    }

    /**
     * With no pre-invited users the owner still has to choose recipients, so the share menu opens;
     * otherwise the share is already complete and only a toast appears. Both paths mark the
     * behavior executed and redraw the button.
     */
    override fun onShareSuccess(process: ShareProcess?) {
        val approvalProcess = infoPresenter.approvalProcess!!
        if (approvalProcess.review.behavior_params.share_invited_users == null) {
            shareOperatorPresenter.showShareMenu(process)
            infoPresenter.isBehaviorExecuted = true
            updateBottom()
        } else {
            MessageToast.show(context, getString(R.string.share_success), ToastType.info)
            infoPresenter.isBehaviorExecuted = true
            updateBottom()
        }

    }

    /**
     * Removes the blocking loading started for closing the review before the base class decides
     * whether the error was handled.
     */
    override fun handleException(e: NetworkException?): Boolean {
        ApprovalUtils.dismissLoading(baseActivity, getPageTag())
        return super.handleException(e)
    }

    /**
     * These view callbacks are required by the implemented interfaces and do nothing here.
     */
    override fun onDataLoaded(items: List<Serializable>) {
    }

    override fun onLoadingStarted() {
    }

    override fun onLoadingFinished() {
    }

    override fun onProcessBound(process: ShareProcess?) {
    }

    override fun onShareUpdated(processes: MutableList<ProcessActor>?, grantable_actors: MutableList<ProcessActor>?, process: ShareProcess?) {
    }

    /**
     * Called after a presenter action changes the approval; it removes the blocking loading first.
     */
    override fun updateProcess(process: ApprovalProcess) {
        ApprovalUtils.dismissLoading(baseActivity, getPageTag())
        // The page shows the approval as the server now holds it.
        infoPresenter.loadApprovalProcess(modelRepository.reviewId)
    }

    override fun onBehaviorReviewCommitted() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            43 -> {
                // A missing extra or a missing result intent both give null, and then nothing is
                // added.
                val comment = data?.getSerializableExtra("comment") as Comment?
                val viewItem = mixedManager.findItem(ApprovalCommentView.tag)
                // Finds the comment section by its tag and appends the new comment there.
                if (comment != null) (viewItem as ApprovalCommentView).addComment2(comment)
            }
            49 -> {
                // Request code 49 marks the behavior executed and redraws the bottom button.
                infoPresenter.isBehaviorExecuted = true
                updateBottom()
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be ApprovalInfoActivity; the repository it owns is shared with every
        // section view built in setupItems.
        val context = context as ApprovalInfoActivity
        modelRepository = context.modelRepository
        // The presenters are created here, so they exist before createView and setupActionLayout
        // use them.
        infoPresenter = ApprovalInfoPresenter(this, this)
        infoPresenter.setModel(modelRepository.infoModel)

        filePresenter = ApprovalFilePresenter(this, this)
        shareOperatorPresenter = ShareOperatorPresenter(this, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Decides the bottom button's text, colour and click action from the approval status, behavior
     * type and review.is_behavior_executed. Gray buttons only show a toast, and blue buttons start
     * the behavior.
     */
    private fun updateBottom() {
        // Before the process has loaded, the button keeps its current state.
        if (infoPresenter.approvalProcess == null) return
        val process = infoPresenter.approvalProcess!!
        // Any status other than Passed hides the button, so a pending or rejected review offers no
        // action.
        if (ApprovalUtils.getApprovalStatus(process) != ApprovalStatus.Passed) {
            tvConfirm.visibility = View.GONE
            return
        }
        val review = process.review
        // An Unknow type leaves the button visible with whatever text and listener it had before.
        tvConfirm.visibility = View.VISIBLE
        val type = ApprovalUtils.toBehaviorType(process.review.behavior_type)
        when (type) {
            BehaviorType.Move -> {
                // Once executed, the behavior cannot be repeated, so the button turns gray and
                // explains that it works only once.
                if (review.is_behavior_executed) {
                    tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                    tvConfirm.text = getString(R.string.has_moved)
                    tvConfirm.setOnClickListener {
                        baseActivity.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed), ToastType.info)
                    }
                } else {
                    tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
                    tvConfirm.text = getString(R.string.move)
                    tvConfirm.setOnClickListener {
                        infoPresenter.moveItem(modelRepository.reviewId)
                    }
                }

            }
            BehaviorType.Copy -> {
                if (review.is_behavior_executed) {
                    tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                    tvConfirm.text = getString(R.string.has_copied)
                    tvConfirm.setOnClickListener {
                        baseActivity.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed), ToastType.info)
                    }
                } else {
                    tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
                    tvConfirm.text = getString(R.string.copy)
                    tvConfirm.setOnClickListener {
                        infoPresenter.copyItem(modelRepository.reviewId)
                    }
                }

            }
            BehaviorType.Share -> {
                if (review.is_behavior_executed) {
                    tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                    tvConfirm.text = getString(R.string.has_shared)
                    tvConfirm.setOnClickListener {
                        baseActivity.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed), ToastType.info)
                    }
                } else {
                    tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
                    tvConfirm.text = getString(R.string.share)
                    tvConfirm.setOnClickListener {
                        // Loads the share process; completion arrives in onShareSuccess.
                        shareOperatorPresenter.loadShareProcess(modelRepository.reviewId)
                    }
                }
            }

            BehaviorType.Download -> {
                // Only a single-file download is carried out; version downloads and any other
                // execute type get a gray button that only explains they are not supported.
                if (review.behavior_execute_type == BehaviorExecuteType.getFileDownload()) {
                    // Takes the first approval item as the file, so the download file model must
                    // hold at least one item by now.
                    val file = (filePresenter.approvalItems[0] as ApprovalItem).item as FileItem
                    val manager = FileDownloadManager.getInstance()
                    // The local copy is looked up by the file and the review-specific URL, so the
                    // same file downloaded outside this review does not count.
                    val downloaded = manager.isDownloaded(file, ApprovalUtils.getBehaviorReviewUrl(file, modelRepository.reviewId))
                    // Example: executed true and no local copy gives a gray "open" that only
                    // explains the file is gone; executed true with a copy gives a blue "open";
                    // not executed gives "download and open".
                    if (review.is_behavior_executed && downloaded.not()) {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                        tvConfirm.text = getString(R.string.open)
                        tvConfirm.setOnClickListener {
                            baseActivity.showToast(getString(R.string.executed_or_local_file_has_been_deleted), ToastType.info)
                        }
                    } else if (review.is_behavior_executed && downloaded) {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
                        tvConfirm.text = getString(R.string.open)
                        tvConfirm.setOnClickListener {
                            //再次确认
                            if (FileDownloadManager.getInstance().isDownloaded(file,
                                    ApprovalUtils.getBehaviorReviewUrl(file, modelRepository.reviewId))) {
                                infoPresenter.downloadFile(this, file, modelRepository.reviewId)
                            } else {
                                baseActivity.showToast(getString(R.string.executed_or_local_file_has_been_deleted), ToastType.info)
                                // Redrawing now lands in the gray executed-but-deleted state.
                                updateBottom()
                            }
                        }
                    } else {
                        tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_blue)
                        tvConfirm.text = getString(R.string.download_and_open)
                        tvConfirm.setOnClickListener {
                            infoPresenter.downloadFile(this, file, modelRepository.reviewId)
                        }
                    }
                } else if (review.behavior_execute_type == BehaviorExecuteType.getFileVersionDownload()) {
                    tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                    if (review.is_behavior_executed) {
                        tvConfirm.text = getString(R.string.has_download_and_open)
                        tvConfirm.setOnClickListener {
                            baseActivity.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed), ToastType.info)
                        }
                    } else {
                        tvConfirm.text = getString(R.string.download_and_open)
                        tvConfirm.setOnClickListener {
                            baseActivity.showToast(getString(R.string.not_support_download_history_version_item), ToastType.info)
                        }
                    }

                } else {
                    tvConfirm.setBackgroundResource(R.drawable.bg_ripple_default_gray)
                    if (review.is_behavior_executed) {
                        tvConfirm.text = getString(R.string.has_download_and_open)
                        tvConfirm.setOnClickListener {
                            baseActivity.showToast(getString(R.string.could_only_operate_once_after_behavior_review_passed), ToastType.info)
                        }
                    } else {
                        tvConfirm.text = getString(R.string.download_and_open)
                        tvConfirm.setOnClickListener {
                            baseActivity.showToast(getString(R.string.not_support_download_multi_item), ToastType.info)
                        }
                    }
                }
            }
            BehaviorType.Unknow -> {}
        }

    }

    /**
     * Both loading callbacks mark the behavior executed and redraw the button instead of showing a
     * spinner.
     */
    override fun showLoading() {
        infoPresenter.isBehaviorExecuted = true
        updateBottom()
    }

    override fun hideLoading() {
        infoPresenter.isBehaviorExecuted = true
        updateBottom()
    }

    /**
     * These toggle the full-page loading view from the layout, separate from the presenter loading
     * callbacks above.
     */
    private fun showLoading2() {
        loading.visibility = View.VISIBLE
    }

    private fun hideLoading2() {
        loading.visibility = View.GONE
    }
}
