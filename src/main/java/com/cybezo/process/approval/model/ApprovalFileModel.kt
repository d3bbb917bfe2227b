/*
 * Builds the rows an approval page shows for the files of one copy, move or download approval, and
 * fetches those files from the server. getItems runs the request through TaskBuilder, returns to
 * the UI thread via pageInterface.runOnUiThread, replaces items and calls refreshDisplayList.
 * refreshDisplayList rebuilds displayItems from the two titles, the files, the expand row and, for
 * copy and move, the source and target folders. expandList and collapseList flip the expand row's
 * flag and rebuild the same list. The file list is saved to and restored from a Bundle under a key
 * that includes the type.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.cybezo.folderlist.adapters.element.ExpandElement
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.network.NetworkException
import com.cybezo.network.restful.ApprovalApi
import com.cybezo.network.scene.NetEngine
import com.cybezo.utils.SystemHelper
import com.cybezo.xmut.R
import java.io.Serializable
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

/**
 * type picks the content title text and decides whether folder rows are added; any value other
 * than copyType or moveType is treated as a download.
 */
class ApprovalFileModel(private val context: Context, private val pageInterface: BasePageInterface, private val type: String) : IApprovalFileModel {
    companion object {
        val copyType = "copy"
        val moveType = "move"
        val downloadType = "download"
    }

    private  val MAX_FILES = 3
    /**
     * Only read for the copy and move types, so setModelRepository must run before
     * refreshDisplayList for those, or the lateinit access throws.
     */
    private lateinit var modelRepository: ApprovalModelRepository
    private val detailsTitle = TitleElement(ContextCompat.getColor(context, R.color.page_background_default), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.approval_details), false, SystemHelper.dpToPx(context, 15f))
    /**
     * A single shared row whose expand flag decides how refreshDisplayList fills the list and
     * whose count holds the total number of files.
     */
    private val expandElement: ExpandElement = ExpandElement(false, 0)
    private var contentTitle = if (type == copyType) {
        TitleElement(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.copy_content), false, SystemHelper.dpToPx(context, 15f))
    } else if (type == moveType) {
        TitleElement(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.move_content), false, SystemHelper.dpToPx(context, 15f))
    } else {
        TitleElement(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.download_content), false, SystemHelper.dpToPx(context, 15f))
    }
    private var items = ArrayList<ApprovalItem>()
    /**
     * Mixed adapter rows: TitleElement, ApprovalItem, ExpandElement and a folder list. getItems
     * hands this same instance to its callback, so later rebuilds change what the caller holds.
     */
    private var displayItems = ArrayList<Serializable>()
    private val folderItems: ArrayList<BaseItem> = ArrayList()

    /**
     * Appends the details title, then the content title, and reapplies the expand row's text
     * color; refreshDisplayList clears displayItems before calling this so the titles do not
     * repeat.
     */
    fun addTitles() {
        displayItems.add(detailsTitle)
        displayItems.add(contentTitle)
        expandElement.setTextColor(ContextCompat.getColor(context, R.color.color_4))
    }

    /**
     * Rebuilds displayItems from scratch. With 5 files collapsed, the list is two titles, files 0
     * to 2 and the expand row with count 5. With 2 files it is two titles and both files, with no
     * expand row. Once expanded, all files plus the expand row appear whatever the count.
     */
    private fun refreshDisplayList() {
        if (expandElement.expand) {
            displayItems.clear()
            addTitles()
            displayItems.addAll(items)
            displayItems.add(expandElement)
            expandElement.count = items.size
        } else {
            displayItems.clear()
            addTitles()
            if (items.size > MAX_FILES) {
                displayItems.addAll(items.subList(0, MAX_FILES))
                displayItems.add(expandElement)
                expandElement.count = items.size
            } else {
                displayItems.addAll(items)
            }
        }

        // copy and move approvals also show the source and target folders
        if (type == moveType || type == copyType) {
            // Needs infoModel's process to be loaded or restored first; requireProcess throws when
            // it is null.
            folderItems.clear()
            folderItems.add(modelRepository.infoModel.requireProcess.review.behavior_params.source_folder)
            folderItems.add(modelRepository.infoModel.requireProcess.review.behavior_params.target_folder)
            // The folder pair is added as one ArrayList row at the end of the list.
            displayItems.add(folderItems)
        }
    }

    /**
     * 加载所有文件
     */
    override fun getItems(fileId: Long, callback: ICallback<List<Serializable>>) {
        // process performs the fetch and hands its ResultBundle to onSuccess, which posts to the
        // UI thread before touching items, so the list fields are updated on that thread.
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ApprovalFileListResponse>>() {
            override fun process(processParam: ProcessParam?) = fetchFiles(processParam)

            override fun onSuccess(processParam: ProcessParam?, result: ResultBundle<DataTypes.ApprovalFileListResponse>) {
                pageInterface.runOnUiThread(Runnable {
                    // On failure, items and displayItems keep their previous contents and only the
                    // exception reaches the callback.
                    if (result.isSuccess()) {
                        items.clear()
                        items.addAll(result.data.items)
                        refreshDisplayList()
                        callback.onFinished(displayItems)
                    } else callback.onFailed(result.exception)
                })
            }

            private fun fetchFiles(param: ProcessParam?): ResultBundle<DataTypes.ApprovalFileListResponse> {
                val bundle = ResultBundle<DataTypes.ApprovalFileListResponse>()
                try {
                    bundle.setData(NetEngine.newGetTarget().request(ApprovalApi.getAllApprovalFiles(fileId)).execute())
                } catch (e: NetworkException) {
                    bundle.setException(e)
                }

                return bundle
            }

        })
    }


    override fun expandList() {
        expandElement.expand = true
        refreshDisplayList()
    }

    override fun collapseList() {
        expandElement.expand = false
        refreshDisplayList()
    }

    /**
     * Returns the internal list itself, so the caller sees later replacements made by getItems.
     */
    override fun getFileList(): List<ApprovalItem> {
        return items
    }

    override fun getDisplayList(): List<Serializable> {
        return displayItems
    }

    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        // The type in the key lets the three file models share one Bundle. A missing key returns
        // early and keeps the current items; the cast is unchecked.
        items = (savedInstanceState.getSerializable("files_$type") ?: return) as ArrayList<ApprovalItem>
        // For copy and move this also needs the repository and the info model's process;
        // ApprovalModelRepository restores infoModel before the file models.
        refreshDisplayList()
    }

    fun saveState(outState: Bundle?) {
        // An empty list is not saved, so a later restore finds no key and keeps the model's
        // current items.
        if (items.isEmpty()) return
        outState?.putSerializable("files_$type", items)
    }

    fun setModelRepository(modelRepository: ApprovalModelRepository) {
        this.modelRepository = modelRepository
    }
}
