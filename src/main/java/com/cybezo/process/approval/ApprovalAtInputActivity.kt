/*
 * Collects free text for acting on a review: approving it, rejecting it, or posting a comment,
 * depending on the "action" extra in the launch intent. onCreate wires the input field to two
 * watchers, one for the character counter and one for mentions, and creates the two presenters.
 * The action bar's right button sends the text to ReviewOperatorPresenter for pass and reject, or
 * to ApprovalCommentPresenter for comments. The presenters answer through the view callbacks,
 * which set resultOk and leave the screen through onBackPressed. onBackPressed turns resultOk and
 * any returned comment into the activity result.
 */
package com.cybezo.process.approval

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.anim.CybezoAnimationUtils
import com.cybezo.comments.AtTextWatcher
import com.cybezo.comments.TextReplaceSpan
import com.cybezo.framework.BaseActionBarActivity
import com.cybezo.model.Comment
import com.cybezo.model.department.Department
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.process.approval.presenter.ApprovalCommentPresenter
import com.cybezo.process.approval.view.IApprovalCommentView
import com.cybezo.process.review.ReviewAtInputActivity
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewOperatorView
import com.cybezo.dialog.toast.ToastType
import com.cybezo.utils.SystemHelper
import com.cybezo.xmut.R
import java.io.Serializable
import java.util.regex.Pattern

class ApprovalAtInputActivity : BaseActionBarActivity(), IApprovalCommentView, IReviewOperatorView {
    private lateinit var etContent: EditText
    private lateinit var tvLimit: TextView
    private lateinit var tvAt: TextView
    private var reviewId = -1L
    private var targetId = -1L
    private var resultOk = false
    private var hasContact = false
    private lateinit var commentPresenter: ApprovalCommentPresenter
    private lateinit var operatorPresenter: ReviewOperatorPresenter
    private var comment: Comment? = null
    private lateinit var action: String
    private lateinit var atTextWatcher: AtTextWatcher
    /**
     * Keeps the "n/500" counter in step with the text and enables the right action-bar button only
     * while the field holds at least one character.
     */
    private val mWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            val surplus = editable.length
            tvLimit.text = "$surplus/$maxLength"
            val manager = getActionLayoutManager()
            if (editable.isNotEmpty()) {
                manager?.setRightDisabled(false)
            } else {
                manager?.setRightDisabled(true)
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
    }

    // Shows the contact as an "@[id:name]" mention in the hint, rendered as "@name"
    private fun setMentionHint(mentionText: TextView, contact: User) {
        val uid = contact.id
        val name = contact.name
        var hint = StringBuilder(context.getString(R.string.report) + "@")
        hint.append("[").append(uid).append(":").append(name).append("]")
        hint.append("：")
        val spc = SpannableString(hint.toString())
        try {
            val p = Pattern.compile("@\\[(.+?)(\\d*?):(.+?)\\]", Pattern.CASE_INSENSITIVE)
            val m = p.matcher(hint.toString())
            while (m.find()) {
                val uuid = m.group()
                val params = uuid.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val showUuid = "@" + params[1].replace("]", "")
                spc.setSpan(TextReplaceSpan(showUuid), m.start(), m.end(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            mentionText.hint = spc
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null comment counts as a failed submit, so the activity result becomes RESULT_CANCELED.
     */
    override fun onCommentSubmitted(comment1: Comment?) {
        comment = comment1
        resultOk = comment != null
        onBackPressed()
    }

    override fun onCommentUpdated(comment: Comment?) {

    }

    /**
     * Splices mention tokens in at the cursor, keeping the text on both sides. The first token
     * gets no leading "@", so it joins the "@" already before the cursor. Each later token gets
     * its own "@", and every token is followed by a space. Departments use "g-" plus group_id,
     * other groups use "g-" plus id, and users use their plain id. For example, "hi @" with the
     * cursor at 4, user (7, Bo) and department (3, Ops) gives "hi @[7:Bo] @[g-3:Ops] ".
     */
    override fun showUsers(users: List<User>) {
        if (users != null && !users.isEmpty()) {
            val old = etContent.text.toString()
            val index = etContent.selectionStart
            val newText = StringBuilder(old.substring(0, index))
            for (i in 0 until users.size) {
                val user = users[i]
                if (i > 0) newText.append("@")
                if (user is Department) {
                    newText.append("[g-").append(user.group_id).append(":").append(user.name).append("]")
                } else if (!user.is_group()) {
                    newText.append("[").append(user.id).append(":").append(user.name).append("]")
                } else {
                    newText.append("[g-").append(user.id).append(":").append(user.name).append("]")
                }
                newText.append(" ")
            }
            if (index < old.length) newText.append(old.substring(index))
            // The rebuilt string goes through AtTextWatcher.highlightText, and then the cursor
            // moves to the very end of the text, not to the end of the inserted tokens.
            atTextWatcher.highlightText(newText.toString())
            etContent.setSelection(etContent.text.length)
        }
    }

    /**
     * Key under which this screen attaches to and detaches from ReviewOperatorPresenter.
     */
    val pageTag: String
        get() = ApprovalAtInputActivity::class.java.simpleName

    override fun onReviewProcessChanged(success: Boolean, process: ReviewProcess) {
        super.onReviewProcessChanged(success, process)
    }

    override fun onVisitorsChanged(success: Boolean, visitors: ArrayList<Contact>) {
        super.onVisitorsChanged(success, visitors)
    }

    override fun setProgressVisible(visible: Boolean) {}

    /**
     * Pass and reject both end the screen whatever the outcome; the boolean only decides RESULT_OK
     * or RESULT_CANCELED.
     */
    override fun onPassDone(result: Boolean) {
        resultOk = result
        onBackPressed()
    }

    override fun showLoading(progress: Boolean) {
        super.showLoading(progress)
    }

    override fun onRejectDone(result: Boolean) {
        resultOk = result
        onBackPressed()
    }

    override fun finish() {
        super.finish()
        CybezoAnimationUtils.playExitAnimation(this)
    }

    /**
     * Builds the action bar for the current action; every action gets a cancel button on the left.
     * Only pass, reject and comment get a right button. Any other action, including the back
     * action that onCreate gives a hint, gets a title-less bar with no right button.
     */
    override fun setupActionBar(): Boolean {
        val builder = ActionLayoutManager.Params.builder().setLeftText(getString(R.string.cancel)).setLeftClickListener { onBackPressed() }
        when {
            action == actionPass ->
                builder.setTitle(getString(R.string.comment_of_behavior_review)).setRightText(getString(R.string.agreed)).setRightClickListener {
                    if (etContent.text != null) {
                        operatorPresenter.pass(reviewId, targetId, etContent.text.toString())
                    } else {
                        operatorPresenter.pass(reviewId, targetId, "")
                    }
                }
            action == actionReject ->
                builder.setTitle(getString(R.string.comment_of_behavior_review)).setRightText(getString(R.string.reject)).setRightClickListener {
                    if (etContent.text != null) {
                        operatorPresenter.reject(reviewId, targetId, etContent.text.toString())
                    } else {
                        operatorPresenter.reject(reviewId, targetId, "")
                    }
                }
            action == actionComment -> {
                builder.setTitle(getString(R.string.comment)).setRightText(getString(R.string.announce)).setRightClickListener {
                    // Comments are refused while empty, but pass and reject go through with empty
                    // text.
                    if (TextUtils.isEmpty(etContent.text)) {
                        showToast(getString(R.string.please_enter_comment), ToastType.info)
                    } else {
                        // With a contact, the hint's raw string ("@[id:name]：", not its displayed
                        // "@name" form) is put in front of the typed text, so the mention is sent
                        // as markup.
                        if (hasContact && !TextUtils.isEmpty(etContent.hint)) {
                            commentPresenter.sendComment(reviewId, etContent.hint.toString() + etContent.text.toString())
                        } else {
                            commentPresenter.sendComment(reviewId, etContent.text.toString())
                        }

                    }
                }
                // Sets the starting enabled state of the comment button; mWatcher updates it after
                // that as the text changes.
                if (TextUtils.isEmpty(etContent.text)) {
                    builder.setRightDisabled(true)
                } else {
                    builder.setRightDisabled(false)
                }
            }
        }
        getActionLayoutManager()!!.setParams(builder.build())
        return true
    }

    /**
     * Results from the member picker started in onPickFriend arrive here and go on to the comment
     * presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        commentPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Hides the keyboard before leaving. The result is RESULT_OK with an intent that carries
     * "comment" only when the presenter returned one; otherwise it is RESULT_CANCELED.
     */
    override fun onBackPressed() {
        SystemHelper.hideSoftInput(etContent)
        if (resultOk) {
            val intent = Intent()
            if (comment != null) {
                intent.putExtra("comment", comment as Serializable?)
                setResult(Activity.RESULT_OK, intent)
            }
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_at_input)
        val intent = intent
        // A missing "action" extra makes the !! throw. reviewId and targetId fall back to -1, and
        // targetId is never set by either factory in the companion object.
        val contact = intent.getSerializableExtra("contact") as Contact?
        action = intent.getStringExtra("action")!!
        reviewId = intent.getLongExtra("reviewId", -1)
        targetId = intent.getLongExtra("targetId", -1)

        etContent = findViewById<EditText>(R.id.et_content)!!
        tvLimit = findViewById<TextView>(R.id.tv_limit)!!
        tvAt = findViewById<TextView>(R.id.tv_at)!!

        // The picker callback uses commentPresenter, which is assigned at the end of onCreate. It
        // is only reached later, when the user triggers a mention.
        atTextWatcher = object : AtTextWatcher(this@ApprovalAtInputActivity, etContent) {
            override fun onPickFriend(id: Long, currentUserName: String?) {
                commentPresenter.showMemberPicker(this@ApprovalAtInputActivity, reviewId)
            }
        }

        tvLimit.text = "0/$maxLength"
        // LengthFilter stops input at 500 characters, so the counter never goes past 500/500.
        etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        etContent.addTextChangedListener(mWatcher)

        etContent.addTextChangedListener(atTextWatcher)
        when {
            action == actionPass ->
                etContent.hint = getString(R.string.review_pass_hint)
            action == actionReject ->
                etContent.hint = getString(R.string.review_reject_hint)
            action == ReviewAtInputActivity.actionBack ->
                etContent.hint = getString(R.string.review_back_hint)
            action == actionComment ->
                etContent.hint = getString(R.string.report_comment)
        }

        tvAt.setOnClickListener { AtTextWatcher.insertAtSign(etContent) }
        // A contact's mention hint replaces the comment hint set just above.
        if (contact != null) {
            hasContact = true
            setMentionHint(etContent, contact)
        }
        commentPresenter = ApprovalCommentPresenter(this, this)
        operatorPresenter = ReviewOperatorPresenter(this)
        operatorPresenter.attach(pageTag, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        operatorPresenter.detach(pageTag)
    }

    /**
     * Saves the same keys the launch intent uses; onCreate reads these values only from the
     * intent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState?.putString(ARG_ACTION, action)
        outState?.putLong(ARG_REVIEW_ID, reviewId)
        outState?.putLong(ARG_TARGET_ID, targetId)
    }

    companion object {
        val actionPass = "ACTION_PASS"
        val actionReject = "ACTION_REJECT"

        private const val ARG_ACTION = "action"
        val actionComment = "ACTION_COMMENT"
        private const val ARG_REVIEW_ID = "reviewId"
        private const val ARG_TARGET_ID = "targetId"
        private val maxLength = 500


        /**
         * Starts the screen in comment mode, mentioning the given contact in the hint. No targetId
         * is passed.
         */
        fun createIntent(context: Context, reviewId: Long, contact: Contact): Intent {
            val i = Intent(context, ApprovalAtInputActivity::class.java)
            i.putExtra(ARG_ACTION, actionComment)
            i.putExtra(ARG_REVIEW_ID, reviewId)
            i.putExtra("contact", contact)
            return i
        }

        /**
         * Starts the screen for any action string without a contact, so no mention hint and no
         * prefix are used.
         */
        fun createIntentWithAction(context: Context, action: String, reviewId: Long): Intent {
            val i = Intent(context, ApprovalAtInputActivity::class.java)
            i.putExtra(ARG_ACTION, action)
            i.putExtra(ARG_REVIEW_ID, reviewId)
            return i
        }
    }
}
