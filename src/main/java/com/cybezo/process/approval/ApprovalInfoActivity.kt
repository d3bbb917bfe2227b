/*
 * Shows the details of one approval review, which is identified by a "review_id" long. onCreate
 * reads the id from the intent, or from saved state after recreation. It then gives the presenter
 * the repository's info model and asks it to load the process. The presenter reports back through
 * showProcess. There an invalid process gets a blocking dialog that closes the screen. A valid one
 * gets either the owner fragment or the receiver fragment in R.id.root, depending on whether the
 * process user is the current user. The review id and the repository state are saved together and
 * restored in onCreate.
 */
package com.cybezo.process.approval

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.dialog.SimpleDialogBuilder
import com.cybezo.framework.BaseActionBarActivity
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.fragment.OwnerApprovalInfoFragment
import com.cybezo.process.approval.fragment.ReceiverApprovalFragment
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.process.approval.view.IApprovalInfoView
import com.cybezo.xmut.R

class ApprovalInfoActivity : BaseActionBarActivity(), IApprovalInfoView {

    /**
     * Cached reference to the owner fragment, looked up by its "ownerFragment" tag so a fragment
     * restored by the fragment manager is reused.
     */
    private var ownerFragment: OwnerApprovalInfoFragment? = null

    private var receiverFragment: ReceiverApprovalFragment? = null

    /**
     * Spinner view that onCreate shows and showProcess hides on the valid path.
     */
    private lateinit var loading: View

    private lateinit var infoPresenter: ApprovalInfoPresenter

    /**
     * Built at the start of onCreate, and its state travels in the same bundle as reviewId.
     */
    lateinit var modelRepository: ApprovalModelRepository

    /**
     * Stays -1 when neither the intent nor the saved bundle holds "review_id", and -1 is then
     * passed on to loadApprovalProcess.
     */
    private var reviewId: Long = -1

    override fun showProcess(process: ApprovalProcess) {
        // The dialog cannot be cancelled or dismissed by touching outside it, so its button is the
        // only way out, and that button finishes the activity.
        if (!process.is_valid) {
            SimpleDialogBuilder.builder()
                .setMessage(getString(R.string.behevior_review_has_been_invalid))
                .setPositiveText(getString(R.string.know))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setOnClickListener(DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }).build().show(supportFragmentManager, "dialog_invalid")
        } else {
            // The current user being the process user selects the owner view, and any other viewer
            // gets the receiver view.
            if (ApprovalUtils.isCurrentUser(process.user)) {
                // Looking the fragment up by tag first avoids stacking a second instance after the
                // activity is recreated.
                ownerFragment = supportFragmentManager.findFragmentByTag("ownerFragment") as OwnerApprovalInfoFragment?
                if (ownerFragment == null) {
                    ownerFragment = OwnerApprovalInfoFragment()
                }
                // commitNow runs the transaction synchronously, so the fragment is attached before
                // setupActionLayout is called on it.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.root, ownerFragment!!, "ownerFragment")
                    .commitNow()
                ownerFragment!!.setupActionLayout(actionLayoutManager)
            } else {
                receiverFragment = supportFragmentManager.findFragmentByTag("receiverFragment") as ReceiverApprovalFragment?
                if (receiverFragment == null) {
                    receiverFragment = ReceiverApprovalFragment()
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.root, receiverFragment!!, "receiverFragment")
                    .commitNow()
                receiverFragment!!.setupActionLayout(actionLayoutManager)
            }
            // Only the valid path hides the spinner, so on an invalid process it stays visible
            // behind the dialog.
            loading.visibility = View.GONE
        }
    }

    override fun updateProcess(process: ApprovalProcess) {
    }

    override fun getPageName(): String = ApprovalInfoActivity::class.java.simpleName

    override fun showLoading() {
        // Uses the interface's default, while the loading view itself is toggled directly in
        // onCreate and showProcess.
        super<IApprovalInfoView>.showLoading()
    }

    override fun setupActionBar(): Boolean {
        val builder = ActionLayoutManager.Params.builder()
            .setTitle(getString(R.string.behavior_review_details))
            .setBackVisible(true)
        // With a null action layout manager the title is silently skipped, but true is still
        // returned.
        actionLayoutManager?.setParams(builder.build())
        return true
    }

    override fun hideLoading() {
        super<IApprovalInfoView>.hideLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate so the repository already exists while the base class sets
        // itself up.
        modelRepository = ApprovalModelRepository(this, this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_info)
        loading = findViewById<View>(R.id.loading)!!
        // A fresh start takes the id from the intent, and a recreation takes it from the bundle
        // and also restores the repository's saved state.
        if (savedInstanceState == null) {
            reviewId = intent.getLongExtra("review_id", -1)
        } else {
            reviewId = savedInstanceState.getLong("review_id", -1)
            modelRepository.restoreState(savedInstanceState)
        }
        // The model must be set before loadApprovalProcess runs.
        infoPresenter = ApprovalInfoPresenter(this, this)
        infoPresenter.setModel(modelRepository.infoModel)
        loading.visibility = View.VISIBLE
        infoPresenter.loadApprovalProcess(reviewId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that onCreate reads back.
        outState.putLong("review_id", reviewId)
        modelRepository.saveState(outState)
    }
}
