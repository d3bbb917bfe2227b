package com.cybezo.folderlist.folderpage.folderdetail

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.cybezo.common.MenuItemBean
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener
import com.cybezo.folderlist.adapters.element.SearchElementDelegate
import com.cybezo.framework.BaseFragment
import com.cybezo.model.user.CollaberListResponse
import com.cybezo.network.NetworkException
import com.cybezo.network.scene.NetCallBack
import com.moka.mvvm.Observable

/**
 * Pull-to-refresh loads the collaborators again.
 */
class FolderCollaberRefreshListener(val controller: FolderCollaberViewController) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        controller.refresh()
    }
}

/**
 * The add menu's entries (inside or outside member) go to the controller.
 */
class FolderCollaberMenuItemListener(val controller: FolderCollaberViewController) : MenuItemClickListener {
    override fun onMenuItemClick(item: MenuItemBean?, view: View?, position: Int) {
        controller.onMenuClicked(item, view, null)
    }
}

/**
 * The search row opens the collaborator search.
 */
class FolderCollaberSearchClickListener(val controller: FolderCollaberViewController) : SearchElementDelegate.ClickListener {
    override fun onSearchClick() {
        controller.viewBinder.executeCommand("gotoCollaberSearch")
    }
}

/**
 * While the first load runs the page shows its loading state; a finished load ends the refresh.
 */
class FolderCollaberLoadingStateBinding(val controller: FolderCollaberViewController) : Observable.Observer<Boolean> {
    override fun onChanged(value: Boolean?) {
        controller.post(Runnable {
            val loading = value == true
            controller.pageContainer.setIsLoading(loading && controller.adapter.items.isEmpty())
            if (!loading) {
                controller.refreshLayout.isRefreshing = false
                controller.pageContainer.setIsEmpty(controller.adapter.isEmpty)
            }
        })
    }
}

/**
 * A loaded list rebuilds the rows.
 */
class FolderCollaberListResponseBinding(val controller: FolderCollaberViewController) : Observable.Observer<CollaberListResponse> {
    override fun onChanged(value: CollaberListResponse?) {
        controller.post(Runnable { controller.refreshAdapter(value) })
    }
}

/**
 * The collaborators' answer: sets the list, then ends the loading; a failure goes to the page
 * with the retry the caller gave.
 */
class FolderCollaberListCallBack(val viewModel: FolderCollaberViewModel, val errorRunnable: Runnable?) : NetCallBack<CollaberListResponse> {
    override fun onSuccess(result: CollaberListResponse?) {
        viewModel.collaberListRes.set(result)
        viewModel.loadingState.set(false)
    }

    override fun onFailure(exception: NetworkException?) {
        viewModel.loadingState.set(false)
        val page = viewModel.pageInterface
        page.runOnUiThread(Runnable {
            if (page is BaseFragment) page.onNetworkError(exception, errorRunnable) else page.handleException(exception)
        })
    }
}
