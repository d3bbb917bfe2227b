/*
 * Keeps a sorted list of upload records for a page and updates it as transfers change. refresh
 * builds the list in a task by merging UploadItemHelper records with those stored by
 * UploadRecordService, then sorts it with sort; onSuccess publishes the list and clears
 * loadingState. After onCreate, stateChangeListener receives each state change and edits the
 * shared list in place. It then republishes either the whole list or just the changed record
 * through uploadRecordItemObservable. onDestroy unregisters the listener that onCreate registered.
 */
package com.cybezo.transfer.upload

import com.cybezo.coredata.UploadRecordService
import com.cybezo.decoder.mediaContainer.MediaFragment
import com.cybezo.folderlist.folderpage.mvp.IJumpPreviewView
import com.cybezo.folderlist.folderpage.mvp.JumpPreviewPresenter
import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.mvvm.BaseViewModel
import com.cybezo.model.item.FileItem
import com.cybezo.model.transfer.UploadRecord
import com.cybezo.network.helper.UploadItemHelper
import com.cybezo.network.helper.listener.OnTransferStateChangeListener
import com.cybezo.sort.Sort
import com.cybezo.utils.AppDebug
import com.moka.mvvm.Observable
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam
import java.util.Collections

class UploadViewModel(pageInterface: BasePageInterface) : BaseViewModel(pageInterface), IJumpPreviewView, UploadViewProtocol {
    /**
     * Set in onCreate; calling preview before that throws, because the property is lateinit.
     */
    lateinit var mJumpPreviewPresenter: JumpPreviewPresenter

    var uploadRecordList: Observable<MutableList<UploadRecord>> = Observable()
    /**
     * Starts true so the view shows loading until the first refresh result arrives.
     */
    var loadingState: Observable<Boolean> = Observable(true)
    var uploadRecordItemObservable: Observable<UploadRecord> = Observable()

    private val stateChangeListener: OnTransferStateChangeListener<UploadRecord> = OnTransferStateChangeListener { bean, _, _ ->
        AppDebug.debug(MediaFragment.tag(), "==========================>>>>>>>>>>>> stateChangeListener ${bean.state}")
        post {
            uploadRecordList.get()?.let {
                // A record not in the current list gives -1 and is ignored; before the first
                // refresh result the list is null, so every change is dropped.
                val index = it.indexOf(bean)
                if (index >= 0) {
                    if (bean.isCanceled) {
                        it.remove(bean)
                        uploadRecordList.notifyChanged()
                    } else {
                        // Entering a waiting, failed or succeeded state can change the record's
                        // rank in sort, so the whole list is re-sorted and republished.
                        if (bean.isFault || bean.isSucceed || bean.isWait) {
                            it[index] = bean
                            Collections.sort(it, sort.asComparator())
                            uploadRecordList.notifyChanged()
                        } else {
                            // Other states are replaced in place and published as a single item,
                            // unless the record is now out of order, when the list is re-sorted.
                            it[index] = bean
                            // The order is broken if the predecessor compares greater than the
                            // record, or the record compares greater than its successor; a record
                            // at either end has only one neighbour to check.
                            if ((index > 0 && sort.compare(it[index - 1], bean) > 0) ||
                                (index < it.size - 1 && sort.compare(bean, it[index + 1]) > 0)) {
                                Collections.sort(it, sort.asComparator())
                                uploadRecordList.notifyChanged()
                            } else {
                                uploadRecordItemObservable.set(bean)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun uploadRecordList(): Observable<MutableList<UploadRecord>> = uploadRecordList

    override fun loadingState(): Observable<Boolean> = loadingState

    override fun uploadRecordItemChanged(): Observable<UploadRecord> = uploadRecordItemObservable

    override fun onCreate() {
        super.onCreate()
        loadingState.set(true)
        refresh()
        mJumpPreviewPresenter = JumpPreviewPresenter(pageInterface, this)
        UploadItemHelper.getUpdater().addListener(stateChangeListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with addListener in onCreate so the updater stops calling back into this view
        // model.
        UploadItemHelper.getUpdater().removeListener(stateChangeListener)
    }

    override fun preview(item: UploadRecord) {
        mJumpPreviewPresenter.jumpToPreview(item.file_id, item.file_version_key)

    }

    override fun refresh() {
        TaskBuilder.getInstance().execute(object : BaseProcessable<MutableList<UploadRecord>>() {
            override fun process(param: ProcessParam): MutableList<UploadRecord> {
                // The list returned here is extended with the stored records and is itself
                // returned; a null result from findAll adds nothing.
                val uploadRecordAlias = UploadItemHelper.getAllRecords()
                val records = UploadRecordService.getInstance().findAll()
                records?.let {
                    uploadRecordAlias.addAll(it)
                }
                Collections.sort(uploadRecordAlias, sort.asComparator())
                return uploadRecordAlias
            }

            override fun onSuccess(param: ProcessParam, result: MutableList<UploadRecord>) {
                loadingState.set(false)
                // Later listener updates act on this new list instance.
                uploadRecordList.set(result)
            }
        })
    }

    override fun gotoPreview(fileItem: FileItem?) {
    }

    /**
     * 对正在上传的、上传失败的、等待上传的记录进行排序
     */
    internal val sort = object : Sort<UploadRecord>() {

        override fun getTime(t: UploadRecord): Long = t.updateTime

        // Lower rank sorts first: in progress, waiting, failed, succeeded, then anything else.
        fun rankOf(r: UploadRecord): Int = when {
            r.isInProgress -> 1
            r.isWait -> 2
            r.isFault -> 3
            r.isSucceed -> 4
            else -> 5
        }

        // Example: an in-progress record (rank 1) against a failed one (rank 3) gives -2, so the
        // in-progress record comes first; two waiting records tie at 0 and are ordered by
        // updateTime through compareByTime with Sort.Order.desc.
        override fun compare(lhs: UploadRecord, rhs: UploadRecord): Int {
            val rankDelta = rankOf(lhs) - rankOf(rhs)
            return if (rankDelta != 0)
                rankDelta
            else
                compareByTime(lhs, rhs, Sort.Order.desc)
        }
    }
}
