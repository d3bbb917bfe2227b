/*
 * Renders one summary row for an approval process inside a mixed list. The row appears only once
 * ApprovalInfoPresenter holds a process: getItemCount is 0 until then, and showProcess calls
 * startLoad to post this item's state to the list. ViewHolder fills two lines from the process's
 * definition history, and a click on the row hands the current process to
 * ApprovalRedirectorPresenter. The row signals the list only after setMixedList has supplied one;
 * before that, startLoad does nothing.
 */
package com.cybezo.process.approval.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.framework.BasePageInterface
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter
import com.cybezo.widget.ViewBinder
import com.cybezo.widget.annotations.ViewBind
import com.cybezo.widget.mixedlist.MixedListInterface
import com.cybezo.widget.mixedlist.MixedListItemInterface
import com.cybezo.xmut.R

class ApprovalProcessView(private val context: Context, modelRepository: ApprovalModelRepository) : IApprovalInfoView, MixedListItemInterface {

    private var mixedList: MixedListInterface? = null
    /**
     * The context must also implement BasePageInterface, or construction fails with a
     * ClassCastException.
     */
    private var infoPresenter = ApprovalInfoPresenter(context as BasePageInterface, this)
    private var redirectorPresenter = ApprovalRedirectorPresenter()

    init {
        // The model is set in init so the presenter has its source before any load is asked for.
        infoPresenter.setModel(modelRepository.infoModel)
    }

    companion object {
        private val TAG = ApprovalProcessView::class.java.simpleName
        /**
         * Returns the class's simple name, "ApprovalProcessView".
         */
        val tag: String
            get() = TAG
    }

    /**
     * Inner so the holder can reach the outer context and both presenters.
     */
    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @ViewBind(R.id.ll_root)
        private lateinit var llRoot: View
        @ViewBind(R.id.tv_current)
        private lateinit var tvCurr: TextView
        @ViewBind(R.id.tv_prev)
        private lateinit var tvPrev: TextView
        @ViewBind(R.id.tv_current_status)
        private lateinit var tvCurrStatus: TextView
        @ViewBind(R.id.tv_prev_status)
        private lateinit var tvPrevStatus: TextView

        init {
            // This must run before llRoot is touched: the fields are lateinit and stay unset until
            // ViewBinder fills them.
            ViewBinder.bind(this, view)
            // The process is read when the click happens, not when the row is bound, and the !!
            // throws if the presenter holds none.
            llRoot.setOnClickListener { redirectorPresenter.openApprovalProcess(context, infoPresenter.approvalProcess!!) }
        }

        // The first history entry is shown as the previous node, the second as the current one
        fun bind(approvalProcess: ApprovalProcess) {
            // Indexes 0 and 1 require at least two history entries, otherwise get throws
            // IndexOutOfBoundsException.
            val pre = approvalProcess.review.process_definition_history[0]
            val recent = approvalProcess.review.process_definition_history[1]

            tvPrev.text = pre.definition_sort.toString()
            val prevStatus = ApprovalUtils.buildActorNames(context, pre.review_users)
            // Only the previous status gets a space and the R.string.init text after the actor
            // names; the current status shows the names alone.
            prevStatus.append(" ").append(context.getString(R.string.init))
            tvPrevStatus.text = prevStatus.toString()

            tvCurr.text = recent.definition_sort.toString()
            val currStatus = ApprovalUtils.buildActorNames(context, recent.review_users)
            tvCurrStatus.text = currStatus.toString()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_approval_process, parent, false)
        return ViewHolder(view)
    }

    /**
     * The index is ignored because this item never has more than one row.
     */
    fun getItem(i: Int): Any {
        return infoPresenter.approvalProcess!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, i: Int, list: List<Any>?) {
        // Holders always come from onCreateViewHolder above, so the cast matches.
        holder as ViewHolder
        holder.bind(infoPresenter.approvalProcess!!)
    }

    override fun showProcess(process: ApprovalProcess) {
        // The argument is not stored; bind reads the process back from infoPresenter, and this
        // call only tells the list that the item is ready.
        startLoad()
    }

    override fun setMixedList(mixedList: MixedListInterface?) {
        this.mixedList = mixedList
    }

    override fun getItemViewType(i: Int): Int {
        return 0
    }

    override fun getItemCount(): Int {
        // The list shows nothing for this item until the presenter has a process.
        return if (infoPresenter.approvalProcess == null) 0 else 1
    }

    override fun startLoad() {
        // Safe-call: nothing happens if setMixedList has not been called yet.
        mixedList?.postItemState(this, true)
    }

    override fun getViewTypeCount(): Int {
        return 1
    }
}
