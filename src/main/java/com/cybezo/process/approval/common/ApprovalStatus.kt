package com.cybezo.process.approval.common

/**
 * Where an approval stands, as ApprovalUtils.getApprovalStatus reads it.
 */
enum class ApprovalStatus {
    Invalid, Passed, Rejected, Reviewing, Closed
}
