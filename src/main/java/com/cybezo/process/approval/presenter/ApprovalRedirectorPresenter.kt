/*
 * Starts the approval screens. The presenter has no fields of its own; each method builds an
 * Intent and starts it from the given context, fragment or activity. The two plain openers use
 * startActivity. The input openers use startActivityForResult and then apply an open transition to
 * the host activity. Contact-targeted and fragment comment inputs use request code 43, while the
 * reject and pass action inputs use 8, so the caller's onActivityResult must check for the
 * matching code.
 */
package com.cybezo.process.approval.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cybezo.anim.CybezoAnimationUtils
import com.cybezo.framework.BaseFragment
import com.cybezo.framework.mvp.Presenter
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.model.user.Contact
import com.cybezo.process.approval.ApprovalAtInputActivity
import com.cybezo.process.approval.ApprovalProcessActivity
import com.cybezo.process.approval.UserListActivity

class ApprovalRedirectorPresenter : Presenter() {

    fun openApprovalProcess(context: Context, process: ApprovalProcess) {
        // The process goes in under the extra key "process", so ApprovalProcess must be Parcelable
        // or Serializable for this putExtra overload to resolve.
        val intent = Intent(context, ApprovalProcessActivity::class.java)
        intent.putExtra("process", process)
        context.startActivity(intent)
    }

    fun openContactList(context: Context, contacts: List<Contact>) {
        // The contacts are copied into an ArrayList because putExtra has an overload for a
        // Serializable ArrayList but none for the List interface.
        val arrayList = ArrayList<Contact>()
        arrayList.addAll(contacts)
        val intent = Intent(context, UserListActivity::class.java)
        intent.putExtra("ContactsList", arrayList)
        context.startActivity(intent)
    }

    fun startAtInputForFragment(fragment: BaseFragment, reviewId: Long) {
        // Starting through the fragment returns the result to the fragment's onActivityResult.
        // fragment.activity!! throws if the fragment is not attached.
        fragment.startActivityForResult(ApprovalAtInputActivity.createIntentWithAction(fragment.activity!!, ApprovalAtInputActivity.actionComment, reviewId), 43)
        CybezoAnimationUtils.applyOpenTransition(fragment.activity!!)
    }

    fun startAtInputForFragmentWithContact(fragment: BaseFragment, reviewId: Long, contact: Contact) {
        fragment.startActivityForResult(ApprovalAtInputActivity.createIntent(fragment.activity!!, reviewId, contact), 43)
        CybezoAnimationUtils.applyOpenTransition(fragment.activity!!)
    }

    fun startAtInputReply(fragment: BaseFragment, reviewId: Long) {
        // Uses request code 8 rather than 43, so the result is told apart from the
        // contact-targeted inputs.
        fragment.startActivityForResult(ApprovalAtInputActivity.createIntentWithAction(fragment.activity!!, ApprovalAtInputActivity.actionReject, reviewId), 8)
        CybezoAnimationUtils.applyOpenTransition(fragment.activity)
    }

    fun startAtInputMention(fragment: BaseFragment, reviewId: Long) {
        fragment.startActivityForResult(ApprovalAtInputActivity.createIntentWithAction(fragment.activity!!, ApprovalAtInputActivity.actionPass, reviewId), 8)
        CybezoAnimationUtils.applyOpenTransition(fragment.activity!!)
    }

    /**
     * The result returns to this activity's onActivityResult with request code 43.
     */
    fun startApprovalAtInput(activity: Activity, reviewId: Long, contact: Contact) {
        activity.startActivityForResult(ApprovalAtInputActivity.createIntent(activity, reviewId, contact), 43)
        CybezoAnimationUtils.applyOpenTransition(activity)
    }
}
