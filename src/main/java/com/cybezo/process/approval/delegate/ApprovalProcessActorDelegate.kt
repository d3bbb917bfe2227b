/*
 * Renders each participant of an approval process as a list row with avatar, name, finish time and
 * status. The delegate holds the whole process, so every row is compared with the process starter
 * and with the current user's pending-review state. Tapping the avatar area opens that user's
 * contact detail.
 */
package com.cybezo.process.approval.delegate

import adapterdelegates.ListAdapterDelegate
import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.AppDataCache
import com.cybezo.baseutils.TimeUtils
import com.cybezo.model.process.approval.ApprovalActor
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.common.ApprovalAction
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.xmut.R

class ApprovalProcessActorDelegate(private val context: Context, private val process: ApprovalProcess) : ListAdapterDelegate<Any>() {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_approval_process_actor, parent, false))
    }

    /**
     * The adapter's items are typed Any, so this check keeps other row types away from this
     * delegate.
     */
    override fun isForViewType(item: Any): Boolean {
        return item is ApprovalActor
    }

    override fun onBindViewHolder(item: Any, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any?>) {
        (holder as ViewHolder).bind(item as ApprovalActor)
    }

    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each !! makes a layout that is missing one of these ids fail when the holder is built,
         * not later during binding.
         */
        private val image = view.findViewById<ImageView>(R.id.image)!!
        private val imageText = view.findViewById<TextView>(R.id.image_text)!!
        private val name = view.findViewById<TextView>(R.id.tv_name)!!
        private val status = view.findViewById<TextView>(R.id.tv_status)!!
        private val time = view.findViewById<TextView>(R.id.tv_time)!!
        private val iconArea = view.findViewById<View>(R.id.icon_area)!!

        private fun updateStatus(reviewUser: ApprovalActor, statusView: TextView) {
            // The process starter's row always shows the start label, whatever its action code is.
            if (reviewUser.user.id == process.user.id) {
                statusView.setTextColor(ContextCompat.getColor(context, R.color.color_11))
                statusView.text = context.getString(R.string.start_behavior_review)
            } else {
                val approvalAction = ApprovalUtils.toApprovalAction(reviewUser.action)
                when (approvalAction) {
                    ApprovalAction.Pass -> {
                        statusView.text = context.getString(R.string.agreed)
                        statusView.setTextColor(ContextCompat.getColor(context, R.color.color_11))
                    }
                    ApprovalAction.Reject -> {
                        statusView.text = context.getString(R.string.reject)
                        statusView.setTextColor(ContextCompat.getColor(context, R.color.color_10))
                    }
                    // Both branches show the same text; only the colour differs. It is highlighted
                    // only on the signed-in user's own row, and only while isPendingReviewer finds
                    // that user still pending in history entry 1.
                    ApprovalAction.Untreated -> {
                        val currentUser = AppDataCache.getCurrentUser()
                        val isPendingReviewer = ApprovalUtils.isPendingReviewer(process)
                        if (isPendingReviewer && reviewUser.user.id == currentUser.id) {
                            statusView.text = context.getString(R.string.in_behavior_review)
                            statusView.setTextColor(Color.parseColor("#ff9500"))
                        } else {
                            statusView.text = context.getString(R.string.in_behavior_review)
                            statusView.setTextColor(ContextCompat.getColor(context, R.color.color_4))
                        }
                    }
                }
            }
        }

        fun bind(item: ApprovalActor) {
            // The context is cast to Activity, so this delegate must be created with an Activity,
            // or the tap throws.
            iconArea.setOnClickListener { v -> com.cybezo.CybezoRedirector.openContactDetail(context as android.app.Activity, item.user) }
            com.cybezo.contacts.holder.UserItemHolderTools.bindHeadWithActive(image, imageText, item.user, false)
            name.text = item.user.name

            // A positive finished value means the actor has acted, so the time is shown. Otherwise
            // it is hidden, which also clears a time left on a reused row.
            if (item.finished > 0) {
                time.visibility = View.VISIBLE
                time.text = TimeUtils.formatTime(context.resources, item.finished)
            } else {
                time.visibility = View.GONE
            }
            updateStatus(item, status)
        }
    }
}
