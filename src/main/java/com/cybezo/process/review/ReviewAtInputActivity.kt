/*
 * Screen for writing the text that goes with a review pass, reject or send-back, or a new review
 * comment, chosen by the "action" extra. onCreate reads the extras and sets up the EditText with a
 * length cap, a counter watcher and an @-mention watcher, then creates both presenters.
 * setupActionBar binds the right button to the matching presenter call, so it needs action,
 * etContent and the presenters already set. Presenter callbacks store resultOk (and comment) and
 * then call onBackPressed, which turns that state into the activity result. showReviewers handles
 * the member picker opened by the @ watcher and inserts the chosen users as bracketed mention
 * tokens at the cursor.
 */
package com.cybezo.process.review

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.anim.CybezoAnimationUtils
import com.cybezo.comments.AtTextWatcher
import com.cybezo.comments.TextReplaceSpan
import com.cybezo.framework.BaseActionBarActivity
import com.cybezo.model.Comment
import com.cybezo.model.DataTypes
import com.cybezo.model.department.Department
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.dialog.toast.ToastType
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewOperatorView
import com.cybezo.review.ReviewCommentPresenter
import com.cybezo.review.view.IReviewCommentView
import com.cybezo.utils.SystemHelper
import com.cybezo.xmut.R
import java.util.regex.Pattern

class ReviewAtInputActivity : BaseActionBarActivity(), IReviewOperatorView, IReviewCommentView {

    /**
     * Expected to equal one of the four companion constants; any other value leaves the default
     * hint and gives the right button no click listener.
     */
    private lateinit var action: String
    /**
     * Stays -1 when the extra is missing, and is then passed unchanged to the presenters.
     */
    private var reviewId: Long = -1
    private var targetId: Long = -1

    private lateinit var etContent: EditText
    private lateinit var tvLimit: TextView
    private lateinit var tvAt: TextView

    private lateinit var commentPresenter: ReviewCommentPresenter
    private lateinit var operatorPresenter: ReviewOperatorPresenter
    private lateinit var atTextWatcher: AtTextWatcher

    /**
     * Set only through onCommentResult; onBackPressed attaches it to the result intent when
     * non-null.
     */
    private var comment: Comment? = null
    private var resultOk: Boolean = false
    /**
     * True only when a contact extra was passed; the comment action then prepends the hint's
     * mention to the typed text.
     */
    private var hasContact: Boolean = false

    companion object {
        val actionPass = "ACTION_PASS"
        val actionReject = "ACTION_REJECT"
        val actionBack = "ACTION_BACK"
        val actionComment = "ACTION_COMMENT"
        /**
         * Enforced by the LengthFilter in onCreate and shown as the denominator of the counter.
         */
        private val maxLength = 500
    }

    private val mWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        // Updates the counter on every edit (e.g. 12 chars gives "12/500") and enables the right
        // button only while the text is non-empty, for every action.
        override fun afterTextChanged(editable: Editable) {
            val length = editable.length
            tvLimit.text = "$length/$maxLength"

            val manager = getActionLayoutManager()
            if (editable.length > 0) {
                manager?.setRightDisabled(false)
            } else {
                manager?.setRightDisabled(true)
            }
        }
    }

    private fun setAtSpanHint(view: TextView, user: User) {
        val atHintString = StringBuilder(context.getString(R.string.report) + "@")
        atHintString.append("[").append(user.id).append(":").append(user.name).append("]")
        atHintString.append("：")
        val atSignStr = atHintString.toString()
        val atSpanText = SpannableString(atSignStr)
        try {
            val pattern = Pattern.compile("@\\[(.+?)(\\d*?):(.+?)\\]", Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(atSignStr)
            while (matcher.find()) {
                val group = matcher.group()
                val split = group.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val origin = "@" + split[1].replace("]", "")
                atSpanText.setSpan(TextReplaceSpan(origin), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // The hint is set only if the span loop completes; an exception is printed and leaves
            // the earlier hint in place.
            view.hint = atSpanText
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * A null comment makes resultOk false, so closing reports RESULT_CANCELED.
     */
    fun onCommentResult(comment: Comment?) {
        this.comment = comment
        this.resultOk = comment != null
        onBackPressed()
    }

    override fun onCommentAdded(comment: Comment?) {
        onCommentResult(comment)
    }

    override fun onCommentDeleted(comment: Comment?) {
    }

    override fun showReviewInfo(bundle: DataTypes.ReviewInfoBundle?, comments: List<Comment>?) {

    }

    /**
     * Rebuilds the whole text as prefix-before-cursor + tokens + suffix. The first token gets no
     * '@' of its own, so it depends on the text before the cursor to supply one; later tokens are
     * prefixed with '@'. Example: "hi @" with the cursor at 4, user 7 "Bob" and group 3 "Dev"
     * gives "hi @[7:Bob] @[g-3:Dev] ".
     */
    override fun showReviewers(reviewers: List<User>?) {
        if (reviewers == null || reviewers.isEmpty()) {
            return
        }
        val _text = etContent.text.toString()

        val selectionStart = etContent.selectionStart
        val prefix = _text.substring(0, selectionStart)

        val builder = StringBuilder(prefix)
        val count = reviewers.size
        for (index in 0 until count) {
            val user = reviewers[index]
            var tmpAt: String
            // Department is tested first because it is also a User; its token uses group_id rather
            // than id, with the same "g-" prefix as groups.
            if (user is Department) {//部门
                tmpAt = "[g-" + user.group_id + ":" + user.name + "]"
            } else if (!user.is_group) { //普通用户
                tmpAt = "[" + user.id + ":" + user.name + "]"
            } else {// 群组
                tmpAt = "[g-" + user.id + ":" + user.name + "]"
            }
            if (index > 0) {
                tmpAt = "@" + tmpAt
            }
            builder.append(tmpAt).append(" ")
        }

        // The suffix is appended only when the cursor is not already at the end.
        if (selectionStart < _text.length) {
            val suffix = _text.substring(selectionStart)
            builder.append(suffix)
        }
        atTextWatcher.highlightText(builder.toString())

        // Places the cursor at the end of the whole text, after any suffix, not just after the
        // inserted tokens.
        etContent.setSelection(etContent.text.length)
    }


    override fun onReviewProcessChanged(success: Boolean, process: ReviewProcess) {
        super.onReviewProcessChanged(success, process)
    }

    override fun onVisitorsChanged(success: Boolean, visitors: ArrayList<Contact>) {
        super.onVisitorsChanged(success, visitors)
    }

    /**
     * A false result still closes the screen, but with RESULT_CANCELED.
     */
    override fun onPassDone(result: Boolean) {
        this.resultOk = result
        onBackPressed()
    }

    override fun onRejectDone(result: Boolean) {
        this.resultOk = result
        onBackPressed()
    }

    override fun showLoading(progress: Boolean) {
        super.showLoading(progress)
    }

    override fun onBackDone(resultOk: Boolean) {
        this.resultOk = resultOk
        onBackPressed()
    }

    override fun getPageName(): String {
        return ReviewAtInputActivity::class.java.simpleName
    }

    override fun setProgressVisible(visible: Boolean) {
        super.setProgressVisible(visible)
    }

    override fun showEmptyState() {
        ReviewUtils.showEmptyState(this, pageName)
    }

    override fun finish() {
        super.finish()
        // Played after super.finish so the exit transition applies to this closing activity.
        CybezoAnimationUtils.playExitAnimation(this)
    }

    /**
     * The click listeners read etContent when clicked, so they always send the text current at
     * that moment.
     */
    override fun setupActionBar(): Boolean {
        val builder = ActionLayoutManager.Params.builder().setLeftText(getString(R.string.cancel))
                .setLeftClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onBackPressed()
                    }
                })
        if (action == actionPass) {
            builder.setTitle(getString(R.string.comment_of_review)).setRightText(getString(R.string.agreed))
                    .setRightClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            operatorPresenter.pass(reviewId, targetId, etContent.text.toString())
                        }
                    })
        } else if (action == actionReject) {
            builder.setTitle(getString(R.string.comment_of_review)).setRightText(getString(R.string.reject))
                    .setRightClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            operatorPresenter.reject(reviewId, targetId, etContent.text.toString())
                        }
                    })
        } else if (action == actionBack) {
            builder.setTitle(getString(R.string.comment_of_review)).setRightText(getString(R.string.back))
                    .setRightClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            operatorPresenter.back(reviewId, targetId, etContent.text.toString())
                        }
                    })
        } else if (action == actionComment) {
            builder.setTitle(getString(R.string.comment)).setRightText(getString(R.string.announce))
                    .setRightClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (TextUtils.isEmpty(etContent.text)) {
                                this@ReviewAtInputActivity.showToast(getString(R.string.please_enter_comment), ToastType.info)
                            } else {
                                // the @-mention of the passed contact lives in the hint and is prepended to the text
                                val content = if (hasContact && !TextUtils.isEmpty(etContent.hint)) {
                                    // hint.toString() keeps only the characters, not the span, so
                                    // the server receives e.g. report-text + "@[42:Ann]：" + the
                                    // typed text.
                                    etContent.hint.toString() + etContent.text.toString()
                                } else {
                                    etContent.text.toString()
                                }
                                // Success comes back through onCommentAdded, which closes the
                                // screen.
                                commentPresenter.sendComment(reviewId, content, null, 0)
                            }
                        }
                    })
            // Only the comment action sets an initial enabled state here; for the others, mWatcher
            // sets it after the first edit.
            if (TextUtils.isEmpty(etContent.text)) {
                builder.setRightDisabled(true)
            } else {
                builder.setRightDisabled(false)
            }
        }
        // The !! throws if the base activity supplies no action layout manager.
        getActionLayoutManager()!!.setParams(builder.build())

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The member picker is launched through commentPresenter.openMemberPickerFromPage, so its
        // result is routed back to the same presenter.
        commentPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The keyboard is hidden before the result is set, whether the screen closes by Cancel,
        // system back or a presenter callback.
        SystemHelper.hideSoftInput(etContent)

        if (resultOk) {
            val intent = Intent()
            // The "comment" extra is attached only for a successful comment; pass, reject and
            // send-back return RESULT_OK with an empty intent.
            if (comment != null) {
                intent.putExtra("comment", comment)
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
        // Optional; when present, its mention becomes the hint instead of the action hint.
        val contact: Contact? = intent.getSerializableExtra("contact") as Contact?
        this.action = intent.getStringExtra("action")!!
        this.reviewId = intent.getLongExtra("reviewId", -1)
        this.targetId = intent.getLongExtra("targetId", -1)

        etContent = findViewById<EditText>(R.id.et_content)!!
        tvLimit = findViewById<TextView>(R.id.tv_limit)!!
        tvAt = findViewById<TextView>(R.id.tv_at)!!
        // Ignores the id and name it receives and opens the member picker for the whole review.
        atTextWatcher = object : AtTextWatcher(this, etContent) {
            override fun onPickFriend(id: Long, currentUserName: String?) {
                commentPresenter.openMemberPickerFromPage(this@ReviewAtInputActivity, reviewId)
            }
        }

        tvLimit.text = "0/$maxLength"
        // Input beyond 500 characters is refused by the filter, so the counter never shows more
        // than "500/500".
        etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        etContent.addTextChangedListener(mWatcher)
        // mWatcher is registered first, so the counter and button state are updated before the
        // mention watcher runs on each edit.
        etContent.addTextChangedListener(atTextWatcher)

        if (action == actionPass) {
            etContent.hint = getString(R.string.review_pass_hint)
        } else if (action == actionReject) {
            etContent.hint = getString(R.string.review_reject_hint)
        } else if (action == actionBack) {
            etContent.hint = getString(R.string.review_back_hint)
        } else if (action == actionComment) {
            etContent.hint = getString(R.string.report_comment)
        }

        tvAt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AtTextWatcher.insertAtSign(etContent)
            }
        })
        // Runs after the action hint is set, so the contact mention replaces it; the contact is
        // passed where a User is expected.
        if (contact != null) {
            hasContact = true
            setAtSpanHint(etContent, contact)
        }

        // The presenters are created last, but the listeners set above only reach them on a later
        // click or callback.
        commentPresenter = ReviewCommentPresenter(this, this)
        operatorPresenter = ReviewOperatorPresenter(this)
        // Attached under pageName, the same key used by detach in onDestroy.
        operatorPresenter.attach(pageName, this)
    }


    override fun onDestroy() {
        super.onDestroy()
        operatorPresenter.detach(pageName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same keys that onCreate reads from the launching intent's extras.
        outState?.putString("action", action)
        outState?.putLong("reviewId", reviewId)
        outState?.putLong("targetId", targetId)
    }
}
