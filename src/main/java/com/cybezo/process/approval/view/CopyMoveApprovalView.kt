/*
 * Lists the files and folders of a copy or move approval request in a mixed list. isCopy picks
 * whether ApprovalFilePresenter is given the copy or the move file model, and it is passed on to
 * CopyMovePathDelegate. onRefresh asks the presenter to load by review id, and every loading
 * callback redraws through notifyDataChanged(true). getItem and getItemCount read the presenter's
 * items list directly, so the rows always mirror the presenter. Item clicks open a folder location
 * or a file viewer, and expand elements tell the presenter to restore or remove items.
 */
package com.cybezo.process.approval.view

import adapterdelegates.ItemClickListener
import adapterdelegates.ListAdapterDelegate
import android.content.Context
import android.view.View
import com.cybezo.CybezoRedirector
import com.cybezo.filecache.CybezoFileCache
import com.cybezo.folderlist.PermissionsManager
import com.cybezo.folderlist.adapters.element.ExpandElement
import com.cybezo.folderlist.adapters.element.ExpandElementDelegate
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.folderselect.SpaceLocation
import com.cybezo.framework.BaseActivity
import com.cybezo.framework.BaseMixedListDataView
import com.cybezo.framework.BasePageInterface
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.process.approval.delegate.ApprovalItemDelegate
import com.cybezo.process.approval.delegate.CopyMovePathDelegate
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.model.IApprovalFileModel
import com.cybezo.process.approval.presenter.ApprovalFilePresenter
import java.io.Serializable

class CopyMoveApprovalView(private val context: Context,
                           private val modelRepository: ApprovalModelRepository,
                           private val isCopy: Boolean) : BaseMixedListDataView(), IApprovalFileView {
    /**
     * The context must implement BasePageInterface; a later click also casts it to BaseActivity.
     */
    private var filePresenter = ApprovalFilePresenter(context as BasePageInterface, this)

    companion object {
        private val TAG = CopyMoveApprovalView::class.java.simpleName
        val tag: String
            get() = TAG
    }

    init {
        // Initializers run in declaration order, so filePresenter already exists when the
        // delegates built here capture it.
        addAdapterDelegate(adapterDelegates)
        if (isCopy)
            // The chosen model is cast to IApprovalFileModel, which throws ClassCastException if
            // the repository returns another type.
            filePresenter.setModel(modelRepository.copyFileModel as IApprovalFileModel)
        else
            filePresenter.setModel(modelRepository.moveFileModel as IApprovalFileModel)
    }

    override fun getItem(i: Int): Any {
        return filePresenter.items[i]
    }

    override fun addAdapterDelegate(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        val approvalItemDelegate = ApprovalItemDelegate(context, modelRepository.reviewId)
        approvalItemDelegate.setOnItemClickListener(object : ItemClickListener<ApprovalItem> {
            override fun onItemClick(view: View?, value: ApprovalItem, position: Int) {
                // Clicks are ignored on items whose parsed permissions grant nothing.
                if (PermissionsManager.hasNoPermissions(value.item.parsePermissions())) return
                if (value.item.isFolder) {
                    CybezoRedirector.gotoSpaceLocation(context, SpaceLocation(value.item as FolderItem), null)
                } else {
                    // A previewable file opens with a list of every previewable approval item, so
                    // the viewer can move between them. Example: with items A (previewable), B
                    // (not) and C (previewable), clicking A passes [A, C] and clicking B passes
                    // null.
                    val list = if (CybezoFileCache.supportsPreview(value.item)) {
                        ArrayList<FileItem>().apply {
                            filePresenter.approvalItems.forEach {
                                if (CybezoFileCache.supportsPreview(it.item))
                                    add(it.item as FileItem)
                            }
                        }
                    } else
                        null
                    // The context is cast to BaseActivity here, and the review id goes with the
                    // file.
                    CybezoRedirector.openReviewFile(context as BaseActivity, value.item as FileItem, list, modelRepository.reviewId)
                }
            }
        })
        adapterDelegates += approvalItemDelegate
        adapterDelegates += object : ExpandElementDelegate(context) {
            override fun onItemClick(view: View?, element: ExpandElement?, position: Int) {
                // The expand flag on the clicked element decides the call: true restores items
                // through the presenter, false removes them.
                if (element!!.expand)
                    filePresenter.restoreItem()
                else
                    filePresenter.removeItem()
            }

        }
        // Delegates are appended in this order: approval item, expand, path, then title.
        adapterDelegates += CopyMovePathDelegate(context, isCopy)
        adapterDelegates += TitleElementDelegate(context)
    }

    override fun onDataLoaded(items: List<Serializable>) {
        // The passed items are not kept; rows are read back from filePresenter.items.
        notifyDataChanged(true)
    }

    override fun getItemCount(): Int {
        return filePresenter.items.size
    }

    override fun onLoadingStarted() {
        notifyDataChanged(true)
    }

    override fun onLoadingFinished() {
        notifyDataChanged(true)
    }

    override fun onRefresh() {
        // The load is keyed by the repository's review id, and its results arrive through
        // onDataLoaded.
        filePresenter.loadItems(modelRepository.reviewId)
    }
}
