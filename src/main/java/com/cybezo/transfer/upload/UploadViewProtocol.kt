/*
 * Declares the observables and actions that an upload page binds to; UploadViewModel implements
 * them.
 */
package com.cybezo.transfer.upload

import com.cybezo.model.transfer.UploadRecord
import com.moka.mvvm.Observable
import com.moka.mvvm.ViewProtocol

interface UploadViewProtocol : ViewProtocol {
    companion object {
        /**
         * Each constant repeats the name of the member it labels, so renaming a member means
         * changing its constant too.
         */
        public const val uploadRecordList: String = "uploadRecordList"
        public const val refresh: String = "refresh"
        public const val preview: String = "preview"
        public const val loadingState: String = "loadingState"
        public const val uploadRecordItemChanged: String = "uploadRecordItemChanged"
    }

    fun uploadRecordList(): Observable<MutableList<UploadRecord>>
    fun loadingState(): Observable<Boolean>
    fun uploadRecordItemChanged(): Observable<UploadRecord>

    fun refresh()
    fun preview(item: UploadRecord)

}
