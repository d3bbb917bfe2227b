/*
 * Callbacks through which the presenter reports file loading and its results.
 */
package com.cybezo.process.approval.view

import java.io.Serializable

interface IApprovalFileView {
    fun onDataLoaded(items: List<Serializable>)
    fun onLoadingStarted()
    fun onLoadingFinished()
}
