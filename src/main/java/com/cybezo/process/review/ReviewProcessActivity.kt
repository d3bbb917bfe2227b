/*
 * Shows a review process's node history as a list and, in view mode, its visitors as a grid; in
 * edit mode the user picks an earlier node to send the review back to. onCreate reads the process
 * and action from the intent or the saved state, then builds the adapters before wiring views,
 * delegates and elements. A node click stores its definition_sort in selectedSort. The action
 * bar's Select button maps that sort to a definition_id and passes it to the redirector presenter.
 * An OK result for request code 8 closes this screen with RESULT_OK.
 */
package com.cybezo.process.review

import adapterdelegates.ItemClickListener
import adapterdelegates.adapter.ListDelegationAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.anim.CybezoAnimationUtils
import com.cybezo.dialog.toast.ToastType
import com.cybezo.framework.BaseActionBarActivity
import com.cybezo.model.process.review.BaseReviewNode
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.delegate.ReviewProcessNodeDelegate
import com.cybezo.process.review.delegate.ReviewVisitorDelegate
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.utils.SystemHelper
import com.cybezo.widget.ScreenParams
import com.cybezo.widget.view.GridSpacingItemDecoration
import com.cybezo.xmut.R
import java.io.Serializable

class ReviewProcessActivity : BaseActionBarActivity() {
    companion object {
        /**
         * Values for the "action" extra; most branches treat anything other than VIEW as edit, but
         * setupActionBar builds the edit bar only for an exact EDIT match.
         */
        var EDIT = "edit"
        var VIEW = "view"
    }

    private lateinit var reviewProcess: ReviewProcess
    private lateinit var nodes: List<BaseReviewNode>
    private lateinit var processView: RecyclerView
    private lateinit var visitorView: RecyclerView

    private lateinit var processAdapter: ListDelegationAdapter<ReviewProcessNodeDelegate.Element>
    private lateinit var visitorAdapter: ListDelegationAdapter<Serializable>
    private lateinit var redirectorPresenter: ReviewRedirectorPresenter


    private var visitors = ArrayList<Serializable>()
    private val processElements = ArrayList<ReviewProcessNodeDelegate.Element>()
    private var action = VIEW
    /**
     * definition_sort of the chosen node in edit mode; -1 means nothing chosen yet and keeps the
     * Select button disabled.
     */
    private var selectedSort: Int = -1

    override fun getPageName(): String = ReviewProcessActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_process)
        // On a fresh start the process and action come from the intent; after recreation they come
        // from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            reviewProcess = intent.getSerializableExtra("process") as ReviewProcess
            action = intent.getStringExtra("action")!!
        } else {
            reviewProcess = savedInstanceState.getSerializable("process") as ReviewProcess
            action = savedInstanceState.getString("action")!!
        }
        // A null visitor list leaves visitors empty, which hides the visitor label below.
        reviewProcess.visitors?.let { visitors.addAll(it) }
        nodes = reviewProcess.review.process_definition_history
        processView = findViewById<RecyclerView>(R.id.recycler_view_process)!!
        visitorView = findViewById<RecyclerView>(R.id.recycler_view_visitor)!!
        val tvVisitor = findViewById<View>(R.id.tv_visitor)!!
        // The visitor heading shows only in view mode with at least one visitor.
        if (visitors.isEmpty() || action != VIEW) {
            tvVisitor.visibility = View.GONE
        } else {
            tvVisitor.visibility = View.VISIBLE
        }
        processAdapter = ListDelegationAdapter()
        visitorAdapter = ListDelegationAdapter()
        redirectorPresenter = ReviewRedirectorPresenter()
        // The adapters above must exist before initView assigns them to the RecyclerViews;
        // initElements fills processElements before it is handed to the adapter.
        initView()
        initDelegate()
        initElements()
        processAdapter.setItems(processElements)
        if (action == VIEW) {
            visitorAdapter.setItems(visitors)
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putSerializable("process", reviewProcess)
        outState?.putString("action", action)
    }

    private fun initView() {
        processView.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        processView.adapter = processAdapter
        // The visitor grid is set up only in view mode; in edit mode visitorView keeps no layout
        // manager or adapter.
        if (action == VIEW) {
            val itemVerSpacing = resources.getDimensionPixelOffset(R.dimen.add_member_item_height_spacing)
            val itemHorSpacing = SystemHelper.dpToPx(context, 20f)
            val itemWidth = SystemHelper.dpToPx(context, 36f)
            val containViewWidth = ScreenParams(this).getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.item_default_left_margin) * 2
            // Fit as many fixed-width items per row as the width allows, then spread the remainder as spacing
            val cloumns = (containViewWidth + itemHorSpacing) / (itemHorSpacing + itemWidth)
            // Example: width 1000, spacing 60 and item 108 px give (1000 + 60) / 168 = 6 columns
            // and (1000 - 648) / 5 = 70 px between items.
            val spacing = (containViewWidth - itemWidth * cloumns) / (cloumns - 1)
            visitorView.layoutManager = object : GridLayoutManager(context, cloumns) {
                override fun canScrollVertically(): Boolean = false
            }
            visitorView.addItemDecoration(GridSpacingItemDecoration(cloumns, spacing, itemVerSpacing, false))
            visitorView.adapter = visitorAdapter
        }

    }

    private fun initDelegate() {
        // View mode uses read-only delegates; edit mode adds a click listener that handles node
        // selection.
        if (action == VIEW) {
            processAdapter.addDelegate(ReviewProcessNodeDelegate(context, reviewProcess, VIEW))
            visitorAdapter.addDelegate(ReviewVisitorDelegate(context))
        } else {
            val delegate = ReviewProcessNodeDelegate(context, reviewProcess, EDIT)
            processAdapter.addDelegate(delegate)
            delegate.setOnItemClickListener(object : ItemClickListener<ReviewProcessNodeDelegate.Element> {
                override fun onItemClick(view: View?, item: ReviewProcessNodeDelegate.Element, position: Int) {
                    // The first selection rebuilds the action bar so the Select button switches
                    // from disabled to enabled.
                    if (selectedSort < 0) {
                        selectedSort = item.node.definition_sort
                        setupActionBar()
                    }
                    selectedSort = item.node.definition_sort
                    // Every element whose sort matches the clicked one is marked selected and all
                    // others are cleared, so the highlight follows the latest click.
                    processElements.forEach { it.selected = it.node.definition_sort == item.node.definition_sort }
                    processAdapter.notifyDataChanged()
                }
            })

        }
    }

    private fun initElements() {
        if (action == VIEW) {
            processElements.addAll(ReviewProcessNodeDelegate.Element.fromNodes(nodes))
        } else {
            // Edit mode offers only the nodes in the history before the current node, as the
            // choices for sending back.
            val info = ReviewUtils.getCurrentNode(reviewProcess)
            val history = reviewProcess.review.process_definition_history
            val sublist = history.subList(0, history.indexOf(info))
            processElements.addAll(ReviewProcessNodeDelegate.Element.fromNodes(sublist))
        }
    }

    override fun setupActionBar(): Boolean {
        if (action == EDIT) {
            val params = ActionLayoutManager.Params.builder().setTitle(getString(R.string.select_back_node)).setLeftText(getString(R.string.cancel)).setLeftClickListener(View.OnClickListener {
                onBackPressed()
            }).setRightText(getString(R.string.select)).setRightClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Ignored until a node is chosen.
                    if (selectedSort < 0) return
                    // Stays -1 if no node in the history has the selected sort.
                    var definitionId: Long = -1
                    for (node in nodes) {
                        if (node.definition_sort == selectedSort) {
                            definitionId = node.definition_id
                            break
                        }
                    }
                    // Asks the presenter to move the current node to the chosen definition.
                    redirectorPresenter.redirect(this@ReviewProcessActivity, ReviewUtils.getCurrentNode(reviewProcess).id, definitionId)
                }
            }).setRightDisabled(!(selectedSort >= 0)).disabledClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showToast(getString(R.string.please_select_back_node), ToastType.info)
                }
            })
            getActionLayoutManager()!!.setParams(params.build())
        } else {
            val params = ActionLayoutManager.Params.builder()
                    .setTitle(getString(R.string.review_process))
                    .setBackVisible(true)
                    .setLeftClickListener(View.OnClickListener { onBackPressed() })
            getActionLayoutManager()!!.setParams(params.build())
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 8 closes this screen with OK; any other OK result is
        // ignored, and a non-OK result sets CANCELED but leaves the screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
    }

    override fun onBackPressed() {
        // finish runs first, and the closing animation then depends on the mode: view mode uses
        // the close transition, edit mode slides out to the bottom.
        finish()
        if (action == VIEW) {
            CybezoAnimationUtils.applyCloseTransition(this@ReviewProcessActivity)
        } else {
            CybezoAnimationUtils.slideOutToBottom(this@ReviewProcessActivity)
        }
    }

}
