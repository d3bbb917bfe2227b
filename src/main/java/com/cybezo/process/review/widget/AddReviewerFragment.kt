/*
 * Shows review nodes in a line-wrapping list and lets the user add reviewers through a contact
 * picker. onCreate reads the node definitions from the arguments, builds the adapter and
 * presenter, and wires the delegates; createView then attaches that adapter, so onCreate has to
 * run first. Tapping the action item opens a single-or-multiple choice menu, and both choices open
 * the picker through EditMemberPresenter. The chosen users come back in onMembersEdited. Each add
 * or removal reports the adapter's nodes to the listener and recomputes whether adding stays
 * enabled.
 */
package com.cybezo.process.review.widget

import adapterdelegates.ItemClickListener
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cybezo.common.MenuItemBean
import com.cybezo.contacts.addcontact.ContactSelectParams
import com.cybezo.contacts.addcontact.common.AddMemberActionDelegate
import com.cybezo.contacts.addcontact.common.AddMemberUserDelegate
import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter
import com.cybezo.dialog.SlidingMenuFactory
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener
import com.cybezo.dialog.toast.ToastType
import com.cybezo.folderlist.adapters.element.CommonElementDelegate
import com.cybezo.framework.BaseFragment
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.user.User
import com.cybezo.utils.SystemHelper
import com.cybezo.widget.layoutmanager.LinebreakLayoutManager
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.widget.view.FixedRectDecoration
import com.cybezo.widget.view.HeightBasedChildRecyclerView
import com.cybezo.xmut.R

class AddReviewerFragment : BaseFragment(), AddMemberContainerInterface {

    /**
     * Stays null when the arguments carry no definitions; the adapter is then built empty.
     */
    private var reviewNodeDefinitions: ArrayList<ReviewNodeDefinition>? = null
    private lateinit var adapter: AddReviewerAdapter
    private lateinit var editMemberPresenter: EditMemberPresenter
    /**
     * Null means reviewer changes are not reported to anyone.
     */
    private var listener: OnAddReviewerListener? = null

    /**
     * Registers the three delegates on the adapter, so the adapter must already be assigned;
     * onCreate calls this right after creating it.
     */
    private fun initDelegates() {
        val memberDelegate = AddMemberUserDelegate(context!!)
        val itemDelegate = AddMemberActionDelegate(context!!)

        adapter.addDelegate(memberDelegate)
        adapter.addDelegate(CommonElementDelegate(context, R.layout.layout_arrow_right))
        adapter.addDelegate(itemDelegate)
        memberDelegate.setOnItemClickListener(ReviewMemberClickListener(this))
        itemDelegate.setOnItemClickListener(object : ItemClickListener<MenuItemBean> {

            override fun onItemClick(view: View?, t: MenuItemBean?, position: Int) {
                // The limit is checked before the menu opens, so no picker starts once the node
                // count is full.
                if (canAddReviewer()) {
                    //多人会审 or 单人会审
                    SlidingMenuFactory(context).createReviewTypeDialog().apply {
                        setOnMenuItemClickListener(object : MenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItemBean?, view: View?, position: Int) {
                                // The choice is matched on the item's displayed text against
                                // string resources. Text matching neither label does nothing, and
                                // a null item throws.
                                when (item!!.text) {
                                    this@AddReviewerFragment.getString(R.string.single_review) -> {
                                        // Single review: the picker accepts one user, with
                                        // departments selectable and an upper limit of
                                        // defaultCount (20).
                                        EditMemberPresenter.editMembers(
                                            this@AddReviewerFragment, null, null, ContactSelectParams.builder()
                                                .selectUsers(true)
                                                .setAllowMultiple(false)
                                                .selectGroups(false)
                                                .selectDepartments(true)
                                                .setUpperLimit(defaultCount)
                                                .build()
                                        )
                                    }
                                    this@AddReviewerFragment.getString(R.string.muliti_review) -> {
                                        // Multiple review: the same picker settings, except that
                                        // several users may be chosen.
                                        EditMemberPresenter.editMembers(
                                            this@AddReviewerFragment, null, null, ContactSelectParams.builder()
                                                .selectUsers(true)
                                                .setAllowMultiple(true)
                                                .selectGroups(false)
                                                .selectDepartments(true)
                                                .setUpperLimit(defaultCount)
                                                .build()
                                        )
                                    }
                                }
                            }
                        })
                    }.showDialog(dialogManager() as OptionDialogManagerImpl, "OwnerReviewInfoMoreDialog")
                } else {
                    // At the limit, a toast replaces the menu.
                    dialogManager().showToast(getString(R.string.node_selected_has_reached_to_upper_limit), ToastType.info)
                }

            }


        })
    }

    /**
     * 是否能添加审批人
     */
    private fun canAddReviewer(): Boolean {
        // Counts nodes, not users. With 49 nodes one more add is allowed; at 50 it is refused.
        return adapter.reviewNodes().size < maxReviewers
    }

    override fun createView(inflater: LayoutInflater?, bundle: Bundle?): View? {
        val view = HeightBasedChildRecyclerView(context)
        view.adapter = adapter
        view.layoutManager = LinebreakLayoutManager()
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = resources.getDimensionPixelOffset(R.dimen.item_default_left_margin)
        view.setPadding(padding, 0, padding, 0)
        //获取调整过后的分割线高度
        val rectHeight = SystemHelper.dpToPx(context, 18f).toInt()
        // The 18dp height is halved with integer division, so an odd pixel height loses one pixel.
        view.addItemDecoration(FixedRectDecoration(0, rectHeight / 2, 0, rectHeight / 2))
        // Refreshes the adapter so any definitions loaded in onCreate show as soon as the view
        // exists.
        adapter.refresh()
        return view
    }

    override fun getPageTag(): String {
        return AddReviewerFragment::class.java.simpleName
    }

    override fun onMembersLoading() {
    }

    override fun onMembersLoaded() {
    }

    /**
     * Receives the users picked in the contact picker.
     */
    override fun onMembersEdited(list: ArrayList<User>?, isRtxPermissionError: Boolean) {
        if (list != null) {
            // One user passes 2 and several pass 3 to addReviewers. An empty list adds nothing,
            // but the listener is still notified.
            when {
                list.size == 1 -> adapter.addReviewers(list, 2)
                list.size > 1 -> adapter.addReviewers(list, 3)
            }
            listener?.onReviewersChanged(adapter.reviewNodes())
        }
        // Runs even when the list is null, so the add state is refreshed after every picker
        // result.
        adapter.setAddEnabled(canAddReviewer())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the presenter, which started the picker from this fragment.
        editMemberPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or key yields null rather than an exception.
        reviewNodeDefinitions = arguments?.getSerializable("REVIEW_NODE_DEFINITIONS") as ArrayList<ReviewNodeDefinition>?
        adapter = reviewNodeDefinitions?.run { AddReviewerAdapter(this) } ?: AddReviewerAdapter()
        editMemberPresenter = EditMemberPresenter(this, this)
        initDelegates()

    }

    /**
     * Takes a reviewer out of its step.
     */
    fun removeReviewer(user: User) {
        // Removal can drop the count below maxReviewers, so the add state is recomputed
        // afterwards.
        adapter.removeReviewer(user)
        listener?.onReviewersChanged(adapter.reviewNodes())
        adapter.setAddEnabled(canAddReviewer())
    }

    interface OnAddReviewerListener {
        /**
         * Receives the whole node list after each change, not just the difference.
         */
        fun onReviewersChanged(definitions: List<ReviewNodeDefinition>)
    }

    /**
     * 设置监听器
     */
    fun setOnAddReviewerListener(listener: OnAddReviewerListener) {
        this.listener = listener
    }

    companion object {
        /**
         * defaultCount limits how many users one picker session may select, while maxReviewers
         * limits the number of nodes.
         */
        private val defaultCount = 20
        private val maxReviewers = 50
    }

}
