/*
 * Shows, as a single row of a mixed list, the item being shared in a share approval: its
 * thumbnail, name, version and size, the share message, a summary of the share settings, the share
 * type and the invited users. The init block gives two presenters their models from the
 * repository. startLoad asks the file presenter to load items for the review id, and onDataLoaded
 * then tells the mixed list to refresh this row. The row appears only when the info presenter
 * holds a process and at least one file item has loaded. bind reads that process and the first
 * item.
 */
package com.cybezo.process.approval.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.CybezoRedirector
import com.cybezo.baseutils.TimeUtils
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools
import com.cybezo.folderselect.SpaceLocation
import com.cybezo.framework.BaseActivity
import com.cybezo.framework.BasePageInterface
import com.cybezo.model.access.Access
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.model.process.approval.ApprovalShareParams
import com.cybezo.model.user.Contact
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalFilePresenter
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter
import com.cybezo.utils.Utils
import com.cybezo.widget.clickspan.CybezoClickableSpan
import com.cybezo.widget.clickspan.SpanClickListener
import com.cybezo.widget.mixedlist.MixedListInterface
import com.cybezo.widget.mixedlist.MixedListItemInterface
import com.cybezo.widget.view.ExpandTextView
import com.cybezo.xmut.R
import java.io.Serializable

/**
 * Desc:共享审批主内容视图（对应 layout/layout_approval_share）
 *
 */
class ShareApprovalView(private val context: Context,
                         private val modelRepository: ApprovalModelRepository)
    : IApprovalFileView, IApprovalInfoView, MixedListItemInterface {
    /**
     * The context is cast here and in the file presenter, so constructing this view with a context
     * that is not a BasePageInterface throws ClassCastException at once.
     */
    private val infoPresenter: ApprovalInfoPresenter = ApprovalInfoPresenter(context as BasePageInterface, this)
    private val redirectorPresenter: ApprovalRedirectorPresenter = ApprovalRedirectorPresenter()
    private val filePresenter: ApprovalFilePresenter = ApprovalFilePresenter(context as BasePageInterface, this)

    /**
     * Stays null until setMixedList is called, and onDataLoaded dereferences it with !!, so the
     * owner must attach the list before any load finishes.
     */
    private var mixedList: MixedListInterface? = null

    override fun setMixedList(mixedList: MixedListInterface?) {
        this.mixedList = mixedList
    }

    /**
     * Runs after the presenter properties above are initialised, because Kotlin runs initialisers
     * and init blocks in declaration order.
     */
    init {
        infoPresenter.setModel(modelRepository.infoModel)
        filePresenter.setModel(modelRepository.downloadFileModel)
    }

    /**
     * The loaded items are ignored here; posting the state makes the list ask getItemCount and
     * bind again, and those read the presenters directly.
     */
    override fun onDataLoaded(items: List<Serializable>) {
        mixedList!!.postItemState(this, true)
    }

    override fun onLoadingStarted() {
    }

    override fun onLoadingFinished() {
    }

    /**
     * Uses IApprovalInfoView's default implementation explicitly, through the super<...>
     * qualifier.
     */
    override fun showLoading() {
        super<IApprovalInfoView>.showLoading()
    }

    override fun hideLoading() {
        super<IApprovalInfoView>.hideLoading()
    }

    /**
     * The type argument is unused. This throws NullPointerException if no process has arrived yet;
     * callers reach it only through bind, which runs after getItemCount has confirmed the process
     * is non-null.
     */
    fun getApprovalProcess(type: Int): ApprovalProcess= infoPresenter.approvalProcess!!

    override fun showProcess(process: ApprovalProcess) {
    }

    /**
     * Routes updates to the interface's default showProcess, while this class's own showProcess
     * override does nothing.
     */
    override fun updateProcess(process: ApprovalProcess) {
        super<IApprovalInfoView>.showProcess(process)
    }

    override fun startLoad() {
        filePresenter.loadItems(modelRepository.reviewId)
    }


    /**
     * Joins three parts with "/": download permission, expiry and password state. A due_time of 0
     * means valid forever, a future due time shows the remaining gap, and a past one shows
     * expired. For example, a downloadable share with no expiry and no password gives
     * downloadable/valid_forever/has_not_set_pwd, each taken from its string resource.
     */
    private fun buildShareSettingText(context: Context, shareParams: ApprovalShareParams): String {
        val str = StringBuilder()

        if (!shareParams.disable_download) {
            str.append(context.getString(R.string.downloadable))
        } else {
            str.append(context.getString(R.string.disabledownload))
        }

        if (0L == shareParams.due_time) {
            str.append("/").append(context.getString(R.string.valid_forever))
        } else if (Utils.isBeforeNow(Utils.toDate(shareParams.due_time)).not()) {
            // trim { it <= ' ' } strips spaces and control characters from both ends before the
            // gap is placed in the expiry text.
            val duTime = TimeUtils.formatTimeGap2(context.resources, Utils.toDate(shareParams.due_time))
            str.append("/").append(context.getString(R.string.expire_by_days, duTime.trim { it <= ' ' }))
        } else {
            str.append("/").append(context.getString(R.string.expired))
        }

        if (shareParams.password_protected) {
            str.append("/").append(context.getString(R.string.has_set_pwd))
        } else {
            str.append("/").append(context.getString(R.string.has_not_set_pwd))
        }

        return str.toString()
    }

    /**
     * Letters, digits and spaces cost 1 and any other character costs 2, within a budget of 8. The
     * first character that pushes the count past 8 is dropped, along with the rest, and "..." is
     * added. "Alexander" becomes "Alexande...", a name made of five CJK ideographs keeps four of
     * them plus "...", and a name costing exactly 8 is kept whole.
     */
    private fun abbreviateName(name: String): String {
        var length = 0
        val nameBuilder = StringBuilder()
        for ((i, n) in name.withIndex()) {
            if (Character.isLowerCase(n) or Character.isUpperCase(n) or (n == ' ') or Character.isDigit(n)) {
                length++
            } else {
                length += 2
            }

            if (length <= 8) {
                nameBuilder.append(n)
                continue
            }
            if (i < name.length) {
                nameBuilder.append("...")
            }
            break
        }
        return nameBuilder.toString()
    }

    /**
     * A single contact is shown with its full name. Several contacts are abbreviated, separated by
     * commas and truncated to one line after layout. Each name is a clickable span that opens that
     * contact's details, so the context must be an Activity.
     */
    fun setShareUsers(context: Context, tv: TextView, contacts: List<Contact>) {
        val span = SpannableStringBuilder()

        // 只有一个,就直接设置span即可
        if (contacts.size == 1) {
            val name = contacts[0].name
            val s = SpannableString(name)
            val cybezoClickableSpan = CybezoClickableSpan(contacts[0])
            cybezoClickableSpan.setListener(object : SpanClickListener<Contact> {
                override fun onClick(widget: View, data: Contact) {
                    CybezoRedirector.openContactDetail(context as Activity, data)
                }
            })
            s.setSpan(cybezoClickableSpan, 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.append(s)
            tv.text = span
            // LinkMovementMethod is what lets taps reach the clickable spans, and the transparent
            // highlight hides the pressed background.
            tv.movementMethod = LinkMovementMethod.getInstance()
            tv.highlightColor = Color.TRANSPARENT
            return
        }

        // 判断所有使用者中的从前开始的位置的索引
        val index = IntArray(contacts.size)
        index[0] = 0
        for ((i, contact) in contacts.withIndex()) {
            val name = contact.name
            val name1 = abbreviateName(name)
            val s = SpannableString(name1)
            val cybezoClickableSpan = CybezoClickableSpan(contact)
            cybezoClickableSpan.setListener(object : SpanClickListener<Contact> {
                override fun onClick(widget: View, data: Contact) {
                    CybezoRedirector.openContactDetail(context as Activity, data)
                }
            })
            s.setSpan(cybezoClickableSpan, 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (i == contacts.size - 1) {
                span.append(s)
            } else {
                val comma = context.getString(R.string.comma)
                span.append(s).append(comma)
                index[i + 1] = span.length
            }
        }

        // Posting defers the measurement until the TextView has been laid out; before that, its
        // width would still be 0.
        tv.post(object : Runnable {
            override fun run() {
                // 根据TextView的宽度计算可供使用的空间
                val layoutWidth = tv.width - tv.paddingLeft - tv.paddingRight

                // A StaticLayout measured with the view's own paint and usable width shows whether
                // the joined names fit on one line without the text being set first.
                val layout = StaticLayout(span, tv.paint, layoutWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)

                // 如果仅有一行，则直接显示所有内容，否则显示省略文本
                if (layout.lineCount > 1) {
                    // The omit text carries the count of all contacts, not of the hidden ones, and
                    // its span opens the full contact list.
                    val omitText = context.getString(R.string.omit_someone, contacts.size)
                    val omitSpannableString = SpannableString(" $omitText")
                    val color = Color.parseColor("#69a0ff")
                    val tmp = CybezoClickableSpan(contacts, color)
                    tmp.setListener(object : SpanClickListener<List<Contact>> {
                        override fun onClick(widget: View, data: List<Contact>) {
                            redirectorPresenter.openContactList(context, data)
                        }
                    })
                    omitSpannableString.setSpan(tmp, 0, omitSpannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The first line's end is pulled back by the length of the omit text plus 2,
                    // and clamped at 0. For example, a line end of 30 and an omit string of length
                    // 8 give 20.
                    val omitIndex = (layout.getLineEnd(0) - omitSpannableString.length - 2).coerceAtLeast(0)

                    // 找到省略位置所在联系人的起始位置，找不到时直接从省略位置截断
                    var deleteStart = omitIndex
                    // Cuts at the start of the name that straddles omitIndex. Only contacts before
                    // the last one are checked. Example: starts [0,6,13,20] and omitIndex 9 give
                    // deleteStart 6. With no match the cut falls mid-name at omitIndex.
                    for ((i, ind) in index.withIndex()) {
                        if (i < index.size - 1 && ind < omitIndex && omitIndex < index[i + 1]) {
                            deleteStart = ind
                            break
                        }
                    }
                    // 将所有的span替换为还有一个空格的省略文本
                    span.delete(deleteStart, span.length).append(omitSpannableString)
                }

                tv.text = span
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.highlightColor = Color.TRANSPARENT
            }
        })
    }

    /**
     * There is a single view type, so every holder inflates the same share layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_approval_share, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, load: MutableList<Any>?) {
        (holder as ViewHolder).bind(getApprovalProcess(0))
    }

    override fun getViewTypeCount(): Int = 1

    override fun getItemViewType(position: Int): Int = 0

    /**
     * onBindViewHolder runs only for counted rows, so this check is what keeps the !! in
     * getApprovalProcess and approvalItems[0] in bind from failing.
     */
    override fun getItemCount(): Int {
        // 当且仅当 ApprovalProcess 和 ApprovalItem 均不为空时，才展示附件视图（目前附件视图仅展示首个文件）
        return if (infoPresenter.approvalProcess != null && filePresenter.approvalItems.isNotEmpty()) 1 else 0
    }

    /**
     * An inner class, so the holder can reach the presenters, the context and the repository of
     * the enclosing view.
     */
    private inner class ViewHolder(view: View)
        : RecyclerView.ViewHolder(view) {

        /**
         * Each lookup ends in !!, so creating a holder fails at once if the inflated layout lacks
         * any of these ids.
         */
        private val gotoView: View = view.findViewById<View>(R.id.ll_goto)!!
        private val thumbView: ImageView = view.findViewById<ImageView>(R.id.iv_thumb)!!
        private val nameView: TextView = view.findViewById<TextView>(R.id.tv_name)!!
        private val versionView: TextView = view.findViewById<TextView>(R.id.tv_version)!!
        private val sizeView: TextView = view.findViewById<TextView>(R.id.tv_size)!!
        private val shareMsgLayout: View = view.findViewById<View>(R.id.ll_share_msg)!!
        private val shareMsgView: ExpandTextView = view.findViewById<ExpandTextView>(R.id.tv_share_msg)!!
        private val shareSettingView: TextView = view.findViewById<TextView>(R.id.tv_share_setting)!!
        private val shareTypeView: TextView = view.findViewById<TextView>(R.id.tv_share_type)!!
        private val shareUsersView: TextView = view.findViewById<TextView>(R.id.tv_share_users)!!

        /**
         * The item is read at click time, not at bind time. A folder opens its space location; a
         * file opens in review mode with the review id, which needs a BaseActivity context.
         */
        init {
            gotoView.setOnClickListener {
                val item = filePresenter.approvalItems[0] as ApprovalItem
                if (item.item.isFolder) {
                    CybezoRedirector.gotoSpaceLocation(context,
                            SpaceLocation(item.item as FolderItem),
                            null)
                } else {
                    CybezoRedirector.openReviewFile(context as BaseActivity,
                            item.item as FileItem,
                            null,
                            modelRepository.reviewId)
                }
            }
        }

        fun bind(approvalProcess: ApprovalProcess) {
            val item = filePresenter.approvalItems[0] as ApprovalItem
            ItemHolderTools.loadThumbnail(context, item.item, thumbView)
            ItemHolderTools.setItemName(context, item.item, nameView)
            ItemHolderTools.setItemSize(context, item.item, sizeView)
            // Folders always show the newest label. A file with version 3 shows "V3", and a file
            // with version 0 or below falls back to the newest label.
            if (item.item.isFolder) {
                versionView.text = context.getString(R.string.newest)
            } else if (item.version > 0) {
                versionView.text = "V${item.version}"
            } else {
                versionView.text = context.getString(R.string.newest)
            }
            val shareParams = approvalProcess.review.behavior_params.share_params

            // 以下为"共享"读取相关
            if (TextUtils.isEmpty(shareParams.description)) {
                shareMsgLayout.visibility = View.GONE
            } else {
                shareMsgLayout.visibility = View.VISIBLE
                shareMsgView.text = shareParams.description
            }
            shareSettingView.text = buildShareSettingText(context, shareParams)
            // Only collaborator access lists invited users; every other access value is shown as a
            // link share with the user line hidden.
            if (shareParams.access == Access.collaborators.value) {
                shareTypeView.text = context.getString(R.string.share_to_colleague)
                shareUsersView.visibility = View.VISIBLE
                val reviewers = approvalProcess.review.behavior_params.share_invited_users
                setShareUsers(context, shareUsersView, reviewers)
            } else {
                shareTypeView.text = context.getString(R.string.share_by_link)
                shareUsersView.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Holds the class's simple name, which the tag getter exposes without a holder instance.
         */
        private val TAG = ShareApprovalView::class.java.simpleName

        val tag: String
            get() = TAG
    }
}
