/*
 * Holds the collaborator list state for one folder and handles navigation from that list. onCreate
 * raises the loading flag and requests collab info for director.id, handing the result to
 * FolderCollaberListCallBack with this view model. The controller observes collaberListRes and
 * loadingState through the protocol getters. Each navigation method passes the viewer's own entry,
 * found in the last response, to CybezoRedirector; that entry is null while no response is held.
 */
package com.cybezo.folderlist.folderpage.folderdetail

import android.app.Activity
import android.content.Intent
import com.cybezo.AppDataCache
import com.cybezo.CybezoRedirector
import com.cybezo.dialog.toast.MessageToast
import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.mvvm.BaseViewModel
import com.cybezo.model.item.FolderItem
import com.cybezo.model.user.Collaber
import com.cybezo.model.user.CollaberListResponse
import com.cybezo.network.restful.FileFolderApi
import com.cybezo.network.scene.NetEngine
import com.cybezo.xmut.R
import com.moka.mvvm.Observable

/**
 * The protocol methods are reached by name from the controller's viewBinder commands, such as
 * "getCollaberList" and "gotoInviteCollaber".
 */
class FolderCollaberViewModel(pageInterface: BasePageInterface, internal val director: FolderItem) : BaseViewModel(pageInterface), FolderCollaberViewProtocol {
    val collaberListRes = Observable<CollaberListResponse>()
    val loadingState = Observable(true)

    override fun getCollaberList() {
        getCollaberList(null)
    }

    /**
     * The no-argument overload passes null for errorRunnable. onActivityResult passes a back-press
     * runnable.
     */
    fun getCollaberList(errorRunnable: Runnable?) {
        NetEngine.newGetTarget()
                .request(FileFolderApi.getCollabInfoOnItem(director.id, null))
                .enqueue(FolderCollaberListCallBack(this, errorRunnable))
    }

    /**
     * A group or department from another enterprise gets a no-permission toast instead of a detail
     * page. Users, and groups or departments from the viewer's own enterprise, open the detail
     * page. The last argument is true when the collaborator is not in the owner's enterprise.
     */
    override fun gotoCollaberDetail(collaber: Collaber) {
        val userInfo = AppDataCache.getCurrentUser()
        val isGroupOrDepartment = collaber.isGroup || collaber.isDepartment
        if (isGroupOrDepartment && collaber.enterprise_id != userInfo.enterprise_id) {
            MessageToast.show(context, getString(R.string.no_permission_detail))
        } else {
            CybezoRedirector.gotoCollaberDetail(pageInterface, collaber, collaberListRes.get()?.findSelf(), director, !collaber.same_enterprise_with_owner)
        }
    }

    override fun gotoCollaberSearch() {
        CybezoRedirector.gotoCollaberSearch(pageInterface.getBaseActivity(), director, collaberListRes.get()?.findSelf())
    }

    override fun gotoInviteCollaber(inviteExternal: Boolean) {
        if (inviteExternal) {
            CybezoRedirector.gotoInviteExternalCollaber(pageInterface, director, collaberListRes.get()?.findSelf())
        } else {
            CybezoRedirector.gotoInviteInternalCollaber(pageInterface, director, collaberListRes.get()?.findSelf())
        }
    }

    override fun collaberListResponse(): Observable<CollaberListResponse> {
        return collaberListRes
    }

    override fun loadingState(): Observable<Boolean> {
        return loadingState
    }

    /**
     * Any request code that returns RESULT_OK triggers a reload. The runnable handed over as
     * errorRunnable presses back on the activity if one is still attached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            getCollaberList(Runnable {
                val activity = pageInterface.getBaseActivity()
                activity?.onBackPressed()
            })
        }
    }

    /**
     * The loading flag is set before the request starts, so the bound view begins in its loading
     * state.
     */
    override fun onCreate() {
        super.onCreate()
        loadingState.set(true)
        getCollaberList()
    }
}
