/*
 * Callbacks a view implements to receive approval comments or to reset them.
 */
package com.cybezo.process.approval.view

import com.cybezo.model.Comment

interface IApprovalCommentListView {
    fun addComment(comment: Comment)
    fun clearComments()
}
