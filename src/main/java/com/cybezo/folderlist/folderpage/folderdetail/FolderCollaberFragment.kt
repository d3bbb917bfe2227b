/*
 * Hosts a tab page for a folder's collaborators. onCreate reads the folder from the arguments,
 * then createView builds a view controller and a view model around it and registers both as
 * lifecycle observers. Menu clicks and the collaborator count in the tab title are passed to the
 * controller. Missing-folder and denied-operation network errors are handled here only while this
 * page is the current tab, each by a dialog that finishes the host activity; other errors go to
 * the base class.
 */
package com.cybezo.folderlist.folderpage.folderdetail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.cybezo.common.MenuItemBean
import com.cybezo.coredata.FileFolderService
import com.cybezo.dialog.SimpleDialogBuilder
import com.cybezo.dialog.bottomsliding.listener.MenuItemOperateInterface
import com.cybezo.framework.BaseFragment
import com.cybezo.framework.tab.TabLayoutManager
import com.cybezo.framework.tab.TabPageInterface
import com.cybezo.model.item.FolderItem
import com.cybezo.network.NetworkException
import com.cybezo.xmut.R

class FolderCollaberFragment : BaseFragment(), MenuItemOperateInterface, TabPageInterface {
    lateinit var viewModel: FolderCollaberViewModel
    lateinit var director: FolderItem
    private var viewController: FolderCollaberViewController? = null

    override fun createView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sticky_recyclerview_loading_layout, null)
        // director must already be set by onCreate, or reading this lateinit property throws.
        viewController = FolderCollaberViewController(this, view, director, this)
        viewModel = FolderCollaberViewModel(this, director)
        viewController?.setViewModel(viewModel)
        lifecycle.addObserver(viewController!!)
        lifecycle.addObserver(viewModel)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is cast to a non-null FolderItem, so missing arguments or a value of another
        // type under "ItemInfo" throw here.
        director = arguments?.getSerializable("ItemInfo") as FolderItem
    }

    override fun getPageName(): String {
        return FolderCollaberFragment::class.java.simpleName
    }

    override fun onNetworkError(e: NetworkException?, r: Runnable?) {
        // For a denied collaboration operation on the visible tab, the given runnable runs on the
        // UI thread in place of base handling; a null runnable or any other error falls through to
        // super.
        if (r != null && e?.exceptionType == NetworkException.NetExcep.collab_operation_denied && TabLayoutManager.isCurrentPage(this)) {
            runOnUiThread(r)
        } else {
            super.onNetworkError(e, r)
        }
    }

    override fun onMenuItemClicked(bean: MenuItemBean?, itemView: View?, data: Any?): Boolean {
        return viewController?.onMenuClicked(bean, itemView, data) ?: false
    }

    override fun handleException(e: NetworkException?): Boolean {
        return if (e?.exceptionType == NetworkException.NetExcep.resource_not_found && TabLayoutManager.isCurrentPage(this)) {
            runOnUiThread(Runnable { showResourceNotFoundDialog() })
            true
        } else if (e?.exceptionType ?: null == NetworkException.NetExcep.collab_operation_denied && TabLayoutManager.isCurrentPage(this)) {
            runOnUiThread(Runnable { showOperationDeniedError() })
            true
        } else {
            super.handleException(e)
        }
    }

    override fun setPageVisible(isVisible: Boolean) {
        TabLayoutManager.notifyPageVisible(this, isVisible)
    }

    override fun getTitle(): CharSequence? {
        val collabersSize = viewController?.getCollabersSize() ?: 0
        // A null controller counts as 0, giving the bare title; with 3 collaborators the title
        // gets " 3" appended.
        return if (collabersSize <= 0) {
            getString(R.string.collaber_title)
        } else {
            getString(R.string.collaber_title) + " " + collabersSize
        }
    }

    private fun showResourceNotFoundDialog() {
        // The dialog cannot be cancelled, so leaving it means pressing the button, which finishes
        // the host activity.
        SimpleDialogBuilder.builder()
                .setMessage(getString(R.string.has_no_permission_or_has_been_deleted))
                .setPositiveText(getString(R.string.know))
                .setCancelable(false)
                .setOnClickListener(DialogInterface.OnClickListener { _, _ -> baseActivity.finish() })
                .build()
                .show(baseActivity.supportFragmentManager, "access_failed_dialog")
    }

    private fun showOperationDeniedError() {
        // Nothing is removed or shown once the fragment is detached.
        if (!isDetached) {
            // the folder is no longer accessible, so drop it from the local store
            FileFolderService.getInstance().removeFolder(director.id)
            // Dismissing this dialog in any way finishes the host activity.
            SimpleDialogBuilder.builder()
                    .setMessage(getString(R.string.exception_action_permission_denied))
                    .setPositiveText(getString(R.string.ok))
                    .setOnDismissListener(DialogInterface.OnDismissListener { baseActivity.finish() })
                    .build()
                    .show(baseActivity.supportFragmentManager, "confirm")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A zero delay queues the refresh to run after this callback returns, not inside it.
            postDelayed(Runnable { viewController?.refresh() }, 0)
        }
        // The view model receives every result, whatever the result code.
        viewModel.onActivityResult(requestCode, resultCode, data)
    }


}
