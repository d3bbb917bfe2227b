/*
 * Formats and classifies approval processes for display. Status is read from the process's
 * validity and closed flags, then from the entry at index 1 of process_definition_history. The
 * list row helpers (buildActorNames, updateStatusViews) read that same entry, and every check of
 * the current user compares ids against the user held in AppDataCache. The integer action and
 * behaviour codes are mapped to enums here, so callers never compare raw numbers.
 */
package com.cybezo.process.approval.common

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.cybezo.AppDataCache
import com.cybezo.dialog.LoadingBuilder
import com.cybezo.framework.BaseActivity
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.approval.ApprovalActor
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.model.user.User
import com.cybezo.xmut.R
import com.serverconfig.ServiceConfig

class ApprovalUtils {
    companion object {
        /**
         * Builds a short label from the first actor's name, plus a count suffix when there are
         * several actors. The list must not be empty, because users[0] is read without a check.
         */
        fun buildActorNames(context: Context, users: List<ApprovalActor>): StringBuilder {
            val size = users.size
            val nameBuilder = StringBuilder()
            val showingUser = users[0].user

            // letters, digits and spaces count as 1, other characters as 2
            var nameLength = 0
            // Example: "Alice Smith" reaches width 8 at "m" and width 9 at "i", giving "Alice
            // Sm...". A name of CJK characters fits 4 characters (width 8) before the fifth adds
            // the dots.
            for ((index, char) in showingUser.name.withIndex()) {
                // These checks accept letters from any script that has case, so only characters
                // without case (such as ideographs) and punctuation cost 2.
                if (Character.isLowerCase(char) || Character.isUpperCase(char) || char == ' ' || Character.isDigit(char)) {
                    nameLength++
                } else {
                    nameLength += 2
                }
                if (nameLength <= 8) {
                    nameBuilder.append(char)
                } else {
                    //末尾追加"..."代表名字未显示完
                    if (index < showingUser.name.length) {
                        nameBuilder.append("...")
                        break
                    }
                }
            }
            // The suffix is formatted with the total size, so a list of 3 actors passes 3 rather
            // than 2.
            if (size > 1) {
                nameBuilder.append(context.getString(R.string.omit_someone, size))
            }

            return nameBuilder
        }


        /**
         * Writes the status text and colour for one process, and fills the reviewer label only
         * while review is still open. Every other state blanks the reviewer label, which clears
         * text left over from a reused view.
         */
        fun updateStatusViews(context: Context, tvReviewer: TextView, tvStatus: TextView, process: ApprovalProcess) {
            // Index 1 must exist in the history, or this throws; the same entry drives
            // getApprovalStatus and isPendingReviewer.
            val reviewers = process.review.process_definition_history[1]
            val reviewUsers = reviewers.review_users

            val nameBuilder = ApprovalUtils.buildActorNames(context, reviewUsers)
            val approvalStatus = ApprovalUtils.getApprovalStatus(process)
            when (approvalStatus) {
                ApprovalStatus.Invalid -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.is_invalid)
                    tvStatus.setTextColor(Color.parseColor("#848484"))
                }
                ApprovalStatus.Passed -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.passed)
                    tvStatus.setTextColor(Color.parseColor("#00cf72"))
                }
                ApprovalStatus.Rejected -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.not_pass)
                    tvStatus.setTextColor(Color.parseColor("#ff5555"))
                }
                ApprovalStatus.Reviewing -> {
                    tvReviewer.text = nameBuilder.toString()
                    tvStatus.text = context.getString(R.string.in_behavior_review)
                    // The status turns grey when the process was started by the signed-in user and
                    // orange when it was started by someone else.
                    val isCurrentUser = ApprovalUtils.isCurrentUser(process.user)
                    if (!isCurrentUser) {
                        tvStatus.setTextColor(Color.parseColor("#ff9526"))
                    } else {
                        tvStatus.setTextColor(Color.parseColor("#848484"))
                    }
                }
                ApprovalStatus.Closed -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.is_closed)
                    tvStatus.setTextColor(Color.parseColor("#ff5555"))
                }
            }
        }

        /**
         * Shows a loading dialog through the activity's fragment manager; dismissLoading closes it
         * through the same manager.
         */
        fun showLoading(activityContext: BaseActivity, tag: String) {
            LoadingBuilder.builder().setMessage(activityContext.getString(R.string.loading)).build().show(activityContext.supportFragmentManager)
        }

        fun dismissLoading(activityContext: BaseActivity, tag: String) {
            LoadingBuilder.dismiss(activityContext.supportFragmentManager)
        }

        /**
         * Returns true if any reviewer in history entry 1 has the current user's id and an action
         * that maps to Untreated. Action codes outside 0..2 also count as pending.
         */
        fun isPendingReviewer(process: ApprovalProcess): Boolean {
            val currentUser = AppDataCache.getCurrentUser()
            val reviewers = process.review.process_definition_history[1]
            val reviewUsers = reviewers.review_users
            for (reviewUser in reviewUsers) {
                if (reviewUser.user.id == currentUser.id) {
                    if (ApprovalUtils.toApprovalAction(reviewUser.action) == ApprovalAction.Untreated) {
                        return true
                    }
                }
            }
            return false
        }

        fun isCurrentUser(user: User): Boolean {
            val currentUser = AppDataCache.getCurrentUser()
            return currentUser.id == user.id
        }

        /**
         * The order of checks matters: a process that is both invalid and closed reports Invalid.
         * Only the overall action of entry 1 is checked after that, so code 2 gives Rejected, 0 or
         * any unknown code gives Reviewing, and 1 gives Passed.
         */
        fun getApprovalStatus(process: ApprovalProcess): ApprovalStatus {
            if (!process.is_valid) {
                return ApprovalStatus.Invalid
            }

            if (process.is_closed) {
                return ApprovalStatus.Closed
            }

            val reviewers = process.review.process_definition_history[1]
            val action = toApprovalAction(reviewers.action)
            if (action == ApprovalAction.Reject) {
                return ApprovalStatus.Rejected
            } else if (action == ApprovalAction.Untreated) {
                return ApprovalStatus.Reviewing
            }
            return ApprovalStatus.Passed
        }

        /**
         * Unknown codes fall back to Untreated, which keeps such reviews shown as in progress.
         */
        fun toApprovalAction(action: Int): ApprovalAction {
            when (action) {
                0 -> return ApprovalAction.Untreated
                1 -> return ApprovalAction.Pass
                2 -> return ApprovalAction.Reject
                else -> return ApprovalAction.Untreated
            }
        }

        /**
         * Code 0 and any value outside 1..4 map to Unknow.
         */
        fun toBehaviorType(type: Int): BehaviorType {
            when (type) {
                1 -> return BehaviorType.Move
                2 -> return BehaviorType.Copy
                3 -> return BehaviorType.Share
                4 -> return BehaviorType.Download
                else -> return BehaviorType.Unknow
            }
        }

        /**
         * The file id goes into the path under the file base URL, and the review id goes into the
         * query, e.g. item 42 with review 7 ends in "/42?behavior_review_id=7".
         */
        fun getBehaviorReviewUrl(item: FileItem, reviewId: Long): String {
            return "${ServiceConfig.getFileBaseUrl()}/${item.id}?behavior_review_id=${reviewId}"
        }

    }
}
