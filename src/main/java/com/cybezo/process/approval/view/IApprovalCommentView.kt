/*
 * Comment view that can also show a list of users.
 */
package com.cybezo.process.approval.view

import com.cybezo.comments.ICommentView
import com.cybezo.model.user.User

interface IApprovalCommentView : ICommentView {

    fun showUsers(users: List<User>)
}
