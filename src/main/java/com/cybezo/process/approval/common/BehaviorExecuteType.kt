/*
 * Holds string keys for download execution types and exposes them through companion getters, so
 * callers need no instance.
 */
package com.cybezo.process.approval.common

class BehaviorExecuteType {
    companion object {
        private var fileDownload = "file_download"
        private var fileVersionDownload = "file_version_download"
        private val packDownload = "pack_download"

        fun getFileDownload(): String {
            return fileDownload
        }

        fun getFileVersionDownload(): String {
            return fileVersionDownload
        }
    }
}
