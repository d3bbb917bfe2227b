/*
 * Renders each approval node as a numbered step row in a delegate-based list adapter.
 * onCreateViewHolder inflates the row and hands it to a nested ViewHolder. On bind, that holder
 * sets the step number, the action label and whether the connector line above the row is shown. It
 * reads the outer delegate's context to resolve the label strings.
 */
package com.cybezo.process.approval.delegate

import adapterdelegates.ListAdapterDelegate
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.model.process.approval.ApprovalNodeInfo
import com.cybezo.xmut.R

class ApprovalProcessSortDelegate(private val context: Context) : ListAdapterDelegate<ApprovalNodeInfo>() {

    /**
     * Claims every ApprovalNodeInfo; the unchecked cast in onBindViewHolder depends on this check
     * having routed the item here.
     */
    override fun isForViewType(item: Any): Boolean {
        return item is ApprovalNodeInfo
    }

    override fun onBindViewHolder(item: Any, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any?>) {
        (holder as ViewHolder).bind(item as ApprovalNodeInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_approval_process_sort, parent, false)
        return ViewHolder(this, view)
    }

    private class ViewHolder(private val delegate: ApprovalProcessSortDelegate, view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout lacking any of these ids fail as soon as the holder is created,
         * rather than later during bind.
         */
        private val lineTop: View = view.findViewById<View>(R.id.line_top)!!
        private val sortText: TextView = view.findViewById<TextView>(R.id.tv_sort)!!
        private val actionText: TextView = view.findViewById<TextView>(R.id.tv_action)!!
        fun bind(item: ApprovalNodeInfo) {
            item.apply {
                // Branch order matters: definition_sort 1 always gives step "1", whatever the
                // reviewer count. Every other node shows "2", with the single label only for
                // exactly one reviewer; sort 3 with two reviewers, or with zero, takes the multi
                // branch.
                when {
                    definition_sort == 1 -> {
                        // Each branch sets visibility explicitly because a recycled holder keeps
                        // whatever visibility its previous item left.
                        lineTop.visibility = View.GONE
                        sortText.text = "1"
                        actionText.text = delegate.context.getString(R.string.commit_behavior_review)
                    }
                    review_users.size == 1 -> {
                        lineTop.visibility = View.VISIBLE
                        sortText.text = "2"
                        actionText.text = delegate.context.getString(R.string.single_behavior_review)
                    }
                    else -> {
                        lineTop.visibility = View.VISIBLE
                        sortText.text = "2"
                        actionText.text = delegate.context.getString(R.string.multi_behavior_review)
                    }
                }
            }
        }
    }


}
