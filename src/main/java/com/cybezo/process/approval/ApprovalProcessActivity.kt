/*
 * Lists the review history of an approval process in a single RecyclerView. Every history node is
 * followed directly by its review users. The process arrives as a serializable "process" intent
 * extra. It is saved back under the same key so a recreated activity rebuilds the same list. Two
 * adapter delegates are registered for the mixed node and user items, and the actor delegate also
 * receives the whole process.
 */
package com.cybezo.process.approval

import adapterdelegates.adapter.ListDelegationAdapter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.framework.BaseActionBarActivity
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.delegate.ApprovalProcessActorDelegate
import com.cybezo.process.approval.delegate.ApprovalProcessSortDelegate
import com.cybezo.xmut.R
import java.io.Serializable

class ApprovalProcessActivity : BaseActionBarActivity() {

    private lateinit var processView: RecyclerView
    private lateinit var processAdapter: ListDelegationAdapter<Serializable>
    private lateinit var process: ApprovalProcess

    override fun getPageName(): String {
        return ApprovalProcessActivity::class.java.simpleName
    }

    override fun setupActionBar(): Boolean {
        val builder = ActionLayoutManager.Params.builder()
            .setTitle(getString(R.string.behavior_review_process))
            .setBackVisible(true)
            .setOnBackClickListener(View.OnClickListener { onBackPressed() })
        actionLayoutManager!!.setParams(builder.build())
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_process)
        if (savedInstanceState == null) {
            // The cast is to a non-null type, so a missing extra throws here.
            process = intent.getSerializableExtra("process") as ApprovalProcess
        } else {
            process = savedInstanceState.getSerializable("process") as ApprovalProcess
        }
        processView = findViewById<RecyclerView>(R.id.recycler_view_process)!!
        processView.layoutManager = object : LinearLayoutManager(context) {}
        processAdapter = ListDelegationAdapter()
        processView.adapter = processAdapter
        // Both delegates are registered before any items are set.
        processAdapter.addDelegate(ApprovalProcessSortDelegate(this))
        processAdapter.addDelegate(ApprovalProcessActorDelegate(this, process))
        val dataList = ArrayList<Serializable>()
        // Each node is followed by its review users
        process.review.process_definition_history.map {
            dataList.add(it)
            dataList.addAll(it.review_users)
        }
        processAdapter.setItems(dataList)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the key that onCreate reads on recreation.
        outState.putSerializable("process", process)
    }
}
