package com.cybezo.process.approval.model

import com.cybezo.model.process.approval.ApprovalItem
import java.io.Serializable

/**
 * The files of an approval and the rows shown for them (titles, files, expand row, paths).
 */
interface IApprovalFileModel {
    fun getItems(fileId: Long, callback: ICallback<List<Serializable>>)

    fun expandList()

    fun collapseList()

    fun getFileList(): List<ApprovalItem>

    fun getDisplayList(): List<Serializable>
}
