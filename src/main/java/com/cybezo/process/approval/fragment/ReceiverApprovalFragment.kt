/*
 * Builds a reviewer's approval detail page as a stack of sections in a mixed list, all reading one
 * model repository owned by the host activity. onAttach must run first, because it takes the
 * repository and points the info presenter at its info model, which view creation then reads.
 * Section order is fixed at creation, and only the request-specific section is chosen by behavior
 * type. Results from the input pages come back through onActivityResult, which either adds one
 * comment in place or reloads the whole process.
 */
package com.cybezo.process.approval.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import adapterdelegates.ListDividerItemDecoration
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.folderlist.adapters.element.DividerElement
import com.cybezo.framework.BaseFragment
import com.cybezo.model.Comment
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.ApprovalInfoActivity
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.common.BehaviorType
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter
import com.cybezo.process.approval.view.ApprovalCommentView
import com.cybezo.process.approval.view.ApprovalInfoHeaderView
import com.cybezo.process.approval.view.ApprovalProcessView
import com.cybezo.process.approval.view.CopyMoveApprovalView
import com.cybezo.process.approval.view.DividerView
import com.cybezo.process.approval.view.DownloadApprovalView
import com.cybezo.process.approval.view.IApprovalInfoView
import com.cybezo.process.approval.view.ShareApprovalView
import com.cybezo.utils.SystemHelper
import com.cybezo.widget.mixedlist.MixedManager
import com.cybezo.widget.mixedlist.MixedRecyclerView
import com.cybezo.xmut.R

/**
 * A reviewer's page of an approval: status, what it asks for, steps and comments; a reviewer who
 * has not acted yet approves or rejects it with a note (request 8), anyone comments (request 43).
 */
class ReceiverApprovalFragment : BaseFragment(), IApprovalInfoView {
    private lateinit var mixedRecyclerView: MixedRecyclerView
    private lateinit var tvReject: TextView
    private lateinit var tvPass: TextView
    private lateinit var modelRepository: ApprovalModelRepository
    private lateinit var infoPresenter: ApprovalInfoPresenter
    private val mixedManager = MixedManager()
    private val redirectorPresenter = ApprovalRedirectorPresenter()

    override fun isActionBarEnabled() = true

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast means this fragment works only inside ApprovalInfoActivity. The repository is
        // shared with the sections built later, so they all see the same data.
        modelRepository = (context as ApprovalInfoActivity).modelRepository
        infoPresenter = ApprovalInfoPresenter(this, this)
        infoPresenter.setModel(modelRepository.infoModel)
    }

    override fun createView(inflater: LayoutInflater, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_receiver_approval_info, null)
        mixedRecyclerView = view.findViewById<MixedRecyclerView>(R.id.recycler_view)!!
        tvReject = view.findViewById<TextView>(R.id.tv_reject)!!
        tvPass = view.findViewById<TextView>(R.id.tv_pass)!!
        // Comment, reject and pass all open input pages through the redirector with the same
        // review id, and their results come back by request code in onActivityResult.
        view.findViewById<View>(R.id.tv_comment)!!.setOnClickListener {
            redirectorPresenter.startAtInputForFragment(this, modelRepository.reviewId)
        }
        tvReject.setOnClickListener { redirectorPresenter.startAtInputReply(this, modelRepository.reviewId) }
        tvPass.setOnClickListener { redirectorPresenter.startAtInputMention(this, modelRepository.reviewId) }
        mixedRecyclerView.addItemDecoration(ListDividerItemDecoration(context!!))
        // Sections are added before the list is bound to the manager. showProcess needs the
        // process already loaded by the presenter, since the !! throws if it is null.
        setupItems()
        mixedRecyclerView.setup(mixedManager)
        showProcess(infoPresenter.approvalProcess!!)
        return view
    }

    override fun setupActionLayout(manager: ActionLayoutManager?) {
        manager?.setParams(ActionLayoutManager.Params.builder()
                .setTitle(getString(R.string.behavior_review_details)).setBackVisible(true).build())
    }

    private fun setupItems() {
        val context = context!!
        mixedManager.addItem(ApprovalInfoHeaderView(context, modelRepository), ApprovalInfoHeaderView.tag)
        // The three dividers get suffixed tags so each one has its own tag in the manager.
        mixedManager.addItem(DividerView(context, DividerElement(SystemHelper.dpToPx(context, 10f), false)), DividerView.tag + "_1")
        // Only this middle section depends on the request: Move and Copy share one view told apart
        // by its flag. An unknown behavior type leaves the section out, which puts two dividers
        // next to each other.
        when (ApprovalUtils.toBehaviorType(infoPresenter.approvalProcess!!.review.behavior_type)) {
            BehaviorType.Move -> mixedManager.addItem(CopyMoveApprovalView(context, modelRepository, false), CopyMoveApprovalView.tag)
            BehaviorType.Copy -> mixedManager.addItem(CopyMoveApprovalView(context, modelRepository, true), CopyMoveApprovalView.tag)
            BehaviorType.Share -> mixedManager.addItem(ShareApprovalView(context, modelRepository), ShareApprovalView.tag)
            BehaviorType.Download -> mixedManager.addItem(DownloadApprovalView(context, modelRepository), DownloadApprovalView.tag)
            BehaviorType.Unknow -> {}
        }
        mixedManager.addItem(DividerView(context, DividerElement(SystemHelper.dpToPx(context, 10f), false)), DividerView.tag + "_2")
        mixedManager.addItem(ApprovalProcessView(context, modelRepository), ApprovalProcessView.tag)
        mixedManager.addItem(DividerView(context, DividerElement(SystemHelper.dpToPx(context, 10f), false)), DividerView.tag + "_3")
        mixedManager.addItem(ApprovalCommentView(this, modelRepository), ApprovalCommentView.tag)
    }

    /**
     * A (re)loaded process: the approve and reject buttons show while the user still has to act,
     * and every section loads again.
     */
    override fun showProcess(process: ApprovalProcess) {
        // A pending reviewer on an open, valid process sees both buttons; if the process is closed
        // or invalid, or isPendingReviewer is false, both are hidden.
        val pending = ApprovalUtils.isPendingReviewer(process) && !process.is_closed && process.is_valid
        tvReject.visibility = if (pending) View.VISIBLE else View.GONE
        tvPass.visibility = if (pending) View.VISIBLE else View.GONE
        mixedRecyclerView.startLoading()
    }

    override fun updateProcess(process: ApprovalProcess) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed input pages change nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            43 -> {
                // A returned comment is appended to the comment section, found by its tag, without
                // reloading. A missing extra is ignored.
                val comment = data?.getSerializableExtra("comment") as Comment?
                if (comment != null) (mixedManager.findItem(ApprovalCommentView.tag) as ApprovalCommentView).addComment2(comment)
            }
            // An approve or reject changes the process state, so the whole process is fetched
            // again by review id.
            8 -> infoPresenter.loadApprovalProcess(modelRepository.reviewId)
        }
    }
}
