package com.cybezo.process.approval.common

/**
 * What a reviewer (or a step) did with an approval: action codes 0, 1 and 2.
 */
enum class ApprovalAction {
    Untreated, Pass, Reject
}
