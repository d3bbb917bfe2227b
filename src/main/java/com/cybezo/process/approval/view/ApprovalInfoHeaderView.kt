/*
 * Renders the approval process summary as a header section of a mixed list. ApprovalInfoPresenter
 * holds the loaded process. getItemCount is 0 until the process is non-null and 1 afterwards, with
 * a single view type. When the presenter delivers a process, showProcess posts this section's
 * state to the attached mixed list. The list then binds the row, and ViewHolder reads the process
 * from the presenter and fills the time, name, status, serial-number, reviewer and originator
 * fields.
 */
package com.cybezo.process.approval.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.baseutils.TimeUtils
import com.cybezo.framework.BasePageInterface
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.widget.ViewBinder
import com.cybezo.widget.annotations.ViewBind
import com.cybezo.widget.mixedlist.MixedListInterface
import com.cybezo.widget.mixedlist.MixedListItemInterface
import com.cybezo.xmut.R

class ApprovalInfoHeaderView(private val context: Context, modelRepository: ApprovalModelRepository) : IApprovalInfoView, MixedListItemInterface {

    /**
     * Set by the mixed list through setMixedList. Until then, startLoad posts nothing.
     */
    private var mixedList: MixedListInterface? = null
    private val infoPresenter: ApprovalInfoPresenter

    init {
        // The context must also implement BasePageInterface; otherwise this cast throws
        // ClassCastException.
        infoPresenter = ApprovalInfoPresenter(context as BasePageInterface, this)
        infoPresenter.setModel(modelRepository.infoModel)
    }


    fun getItem(i: Int): Any {
        // Throws if no process is loaded yet, so call this only when getItemCount returns 1.
        return infoPresenter.approvalProcess!!
    }

    override fun onCreateViewHolder(group: ViewGroup?, something: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_approval_info_header, group, false)
        return ViewHolder(this, itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, i: Int, list: MutableList<Any>?) {
        // The cast lets holder be smart-cast to this class's ViewHolder; any other holder type
        // throws here.
        holder as ViewHolder
        val approvalProcess = infoPresenter.approvalProcess
        holder.bind(approvalProcess!!)
    }

    override fun setMixedList(mixedListInterface: MixedListInterface?) {
        this.mixedList = mixedListInterface
    }

    override fun getItemViewType(i: Int) = 0

    override fun getItemCount() = if (infoPresenter.approvalProcess == null) 0 else 1

    override fun getViewTypeCount() = 1

    override fun showProcess(approvalProcess: ApprovalProcess) {
        // The argument is ignored; onBindViewHolder reads the process from the presenter instead.
        startLoad()
    }

    override fun startLoad() {
        // The safe call drops the post when no mixed list is attached yet.
        mixedList?.postItemState(this, true)
    }

    /**
     * Keeps the outer view so it can reach its context for resources and formatting.
     */
    private class ViewHolder(private val view: ApprovalInfoHeaderView, itemView: View) : RecyclerView.ViewHolder(itemView) {

        @ViewBind(R.id.tv_time)
        private lateinit var tvTime: TextView
        @ViewBind(R.id.tv_name)
        private lateinit var tvName: TextView
        @ViewBind(R.id.tv_status)
        private lateinit var tvStatus: TextView
        @ViewBind(R.id.tv_serial_number)
        private lateinit var tvSerialNum: TextView
        @ViewBind(R.id.tv_owner)
        private lateinit var tvOwner: TextView
        @ViewBind(R.id.tv_reviewer)
        private lateinit var tvReviewer: TextView
        @ViewBind(R.id.ll_originator)
        private lateinit var llOriginator: View

        init {
            // Fills the @ViewBind lateinit fields from itemView. bind() would throw
            // UninitializedPropertyAccessException if this had not run first.
            ViewBinder.bind(this, itemView)
        }

        fun bind(approvalProcess: ApprovalProcess) {
            // The originator row is hidden when the process belongs to the current user and shown
            // with the owner's name otherwise.
            if (ApprovalUtils.isCurrentUser(approvalProcess.user)) {
                llOriginator.visibility = View.GONE
            } else {
                llOriginator.visibility = View.VISIBLE
                tvOwner.text = approvalProcess.user.name
            }
            tvName.text = approvalProcess.name
            // ApprovalUtils sets both the reviewer and status text from the process.
            ApprovalUtils.updateStatusViews(view.context, tvReviewer, tvStatus, approvalProcess)
            tvTime.text = TimeUtils.formatTime(view.context.resources, approvalProcess.created)
            // The serial number is shown in its plain toString form.
            tvSerialNum.text = approvalProcess.serial_number.toString()
        }
    }

    companion object {
        private val TAG = ApprovalInfoHeaderView::class.java.simpleName

        val tag: String
            get() = TAG
    }

}
