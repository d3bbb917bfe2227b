package com.cybezo.folderlist.folderpage.folderdetail

import com.cybezo.model.user.Collaber
import com.cybezo.model.user.CollaberListResponse
import com.moka.mvvm.Observable
import com.moka.mvvm.ViewProtocol

/**
 * What the collaborators tab's controller reaches in its view model: the data keys it observes
 * and the commands it runs, by these member names.
 */
interface FolderCollaberViewProtocol : ViewProtocol {
    fun collaberListResponse(): Observable<CollaberListResponse>
    fun loadingState(): Observable<Boolean>

    fun getCollaberList()
    fun gotoCollaberDetail(collaber: Collaber)
    fun gotoCollaberSearch()
    fun gotoInviteCollaber(inviteExternal: Boolean)
}
