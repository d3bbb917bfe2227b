/*
 * Callbacks for showing or updating an approval process and its loading state. An implementer
 * overrides only the methods it needs.
 */
package com.cybezo.process.approval.view

import com.cybezo.model.process.approval.ApprovalProcess

interface IApprovalInfoView {
    /**
     * Every method defaults to doing nothing.
     */
    fun showProcess(process: ApprovalProcess) {}
    fun updateProcess(process: ApprovalProcess) {}
    fun showLoading() {}
    fun hideLoading() {}
}
