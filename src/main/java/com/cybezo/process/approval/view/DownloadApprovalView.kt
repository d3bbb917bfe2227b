/*
 * Shows the review's download files as a list and lets the user open them. The init block
 * registers three adapter delegates and binds the presenter to the repository's download-file
 * model. Item lookups and counts read the presenter's items. The presenter reports progress
 * through the IApprovalFileView callbacks, and each callback redraws the whole list. A refresh
 * reloads the items by the review id.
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
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalFilePresenter
import java.io.Serializable
import java.util.ArrayList

class DownloadApprovalView(
    private val context: Context,
    private val modelRepository: ApprovalModelRepository
) :
    BaseMixedListDataView(), IApprovalFileView {
    /**
     * The context must also implement BasePageInterface, or this cast throws during construction.
     * The property sits above the init block so that it is set before setModel runs.
     */
    private var presenter = ApprovalFilePresenter(context as BasePageInterface, this)

    init {
        addAdapterDelegate(adapterDelegates)
        presenter.setModel(modelRepository.downloadFileModel)
    }

    /**
     * The position indexes straight into the presenter's items, so it must be below getItemCount.
     */
    override fun getItem(position: Int): Any = presenter.items[position]


    override fun addAdapterDelegate(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        adapterDelegates += ApprovalItemDelegate(context, modelRepository.reviewId).apply {
            setOnItemClickListener(object : ItemClickListener<ApprovalItem> {
                override fun onItemClick(view: View?, item: ApprovalItem, position: Int) {
                    // A click is ignored when the item's parsed permissions count as none.
                    if (!PermissionsManager.hasNoPermissions(item.item.parsePermissions())) {
                        if (item.item.isFolder) {
                            // A folder opens as a space location, and any other item is treated as
                            // a FileItem.
                            CybezoRedirector.gotoSpaceLocation(
                                context,
                                SpaceLocation(item.item as FolderItem), null
                            )
                        } else {
                            // Collect the sibling files only when the clicked file itself is cached
                            var files: ArrayList<FileItem>? = null
                            // When the clicked file isn't cached, files stays null and
                            // openReviewFile gets no sibling list.
                            if (CybezoFileCache.isCached(item.item)) {
                                files = ArrayList()
                                // The siblings keep the order of presenter.approvalItems.
                                presenter.approvalItems.forEach {
                                    if (CybezoFileCache.isCached(it.item)) {
                                        files.add(it.item as FileItem)
                                    }
                                }
                            }
                            // The context must be a BaseActivity here, or the cast throws when the
                            // user clicks.
                            CybezoRedirector.openReviewFile(
                                context as BaseActivity,
                                item.item as FileItem,
                                files,
                                modelRepository.reviewId
                            )
                        }
                    }
                }
            })

        }
        adapterDelegates += object : ExpandElementDelegate(context) {
            override fun onItemClick(view: View?, element: ExpandElement?, position: Int) {
                // The element is asserted non-null. An expanded element calls restoreItem and a
                // collapsed one calls removeItem.
                if (element!!.expand) {
                    presenter.restoreItem()
                } else {
                    presenter.removeItem()
                }
            }
        }
        adapterDelegates += TitleElementDelegate(context)
    }

    /**
     * The passed items are ignored because the list always reads presenter.items.
     */
    override fun onDataLoaded(items: List<Serializable>) {
        notifyDataChanged(true)
    }

    override fun getItemCount(): Int = presenter.items.size
    override fun onLoadingStarted() {
        notifyDataChanged(true)
    }

    override fun onLoadingFinished() {
        notifyDataChanged(true)
    }

    override fun onRefresh() {
        presenter.loadItems(modelRepository.reviewId)
    }

    companion object {
        /**
         * TAG holds the simple class name "DownloadApprovalView", and tag exposes it.
         */
        private val TAG = DownloadApprovalView::class.java.simpleName

        val tag: String
            get() = TAG
    }
}
