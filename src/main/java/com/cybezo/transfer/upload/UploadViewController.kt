/*
 * Shows upload records in a list and connects the list to the view binder. bindView registers the
 * item delegate with swipe-delete and tap handling. It then sets up the list, the empty page and
 * pull-to-refresh, and subscribes to three binder keys. Each binder update is posted before it
 * touches the adapter or the views. recyclerView, pageContainer and refreshLayout are lateinit and
 * are never assigned in this class, so they must be set before bindView uses them.
 */
package com.cybezo.transfer.upload

import adapterdelegates.ItemClickListener
import adapterdelegates.ListDividerItemDecoration

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.cybezo.common.Blankpage
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener
import com.cybezo.coredata.UploadRecordService
import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.EmptyableListDelegationAdapter
import com.cybezo.framework.mvvm.BaseViewController
import com.cybezo.model.transfer.UploadRecord
import com.cybezo.transfer.delegate.UploadItemDelegate
import com.cybezo.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer
import com.cybezo.xmut.R

import java.io.Serializable

class UploadViewController(pageInterface: BasePageInterface, container: View) : BaseViewController(pageInterface, container) {
    var adapter = EmptyableListDelegationAdapter<Serializable>()
    lateinit var recyclerView: RecyclerView
    lateinit var pageContainer: PageContainer
    lateinit var refreshLayout: CustomRefreshLayout
    override fun bindView(view: View) {
        super.bindView(view)
        adapter.addDelegate(UploadItemDelegate(context).also {
            it.setMenuClickListener(object : OnSwipeMenuClickListener<UploadRecord> {
                override fun onSwipeMenuClicked(view: View?, menuText: String?, record: UploadRecord?, position: Int) {
                    // Deletion happens only when the tapped menu text equals the delete_record
                    // string. The record is removed from the record service by its index first,
                    // then from the adapter's list.
                    if (getString(R.string.delete_record) == menuText && record != null) {
                        UploadRecordService.getInstance().deleteRecord(record.index)
                        adapter.removeItem(record)
                    }

                }
            })
            it.setOnItemClickListener(object : ItemClickListener<UploadRecord> {
                override fun onItemClick(view: View?, record: UploadRecord, position: Int) {
                    // A faulted record is restarted with onStart, and a succeeded one is
                    // previewed. Taps on records in any other state do nothing.
                    if (record.isFault) {
                        record.onStart()
                    } else if (record.isSucceed) {
                        // The record's version key is copied to fileItem only when fileItem has
                        // none, so a key already on fileItem is kept.
                        if (record.file_version_key != null) {
                            val fileItem = record.fileItem
                            if (fileItem.file_version_key == null) {
                                fileItem.file_version_key = record.file_version_key
                            }
                        }
                        viewBinder.executeCommand("preview", record)
                    }
                }
            })
        })
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        recyclerView.adapter = adapter
        // A zero change duration lets notifyItemChanged redraw a row without the change animation.
        recyclerView.getItemAnimator()?.setChangeDuration(0L)
        pageContainer.bindAdapter(adapter)
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithIcon(context, R.drawable.vector_blank_no_file, getString(R.string.no_content)))
        refreshLayout.setOnRefreshListener {
            viewBinder.executeCommand("refresh")
        }
        viewBinder.bind("uploadRecordList") { dataList: List<UploadRecord> ->
            post {
                adapter.setItems(dataList)
            }
        }
        viewBinder.bind("uploadRecordItemChanged") { dataItem: UploadRecord ->
            post {
                // indexOf depends on UploadRecord equality. An update for a record no longer in
                // the list, such as one just deleted, is dropped.
                val index = adapter.getItems().indexOf(dataItem)
                if (index >= 0) {
                    adapter.getItems()[index] = dataItem
                    adapter.notifyItemChanged(index)
                }
            }
        }
        viewBinder.bind("loadingState") { isLoading: Boolean? ->
            post {
                // A null value counts as not loading. While loading, the list is hidden and both
                // the page container and the refresh spinner show progress.
                val loading = isLoading ?: false
                recyclerView.visibility = if (loading) View.GONE else View.VISIBLE
                pageContainer.setIsLoading(loading)
                refreshLayout.isRefreshing = loading
            }
        }
    }

}
