package com.cybezo.process.review.view

import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.Contact

/**
 * A page acting on a review: told how starting it, passing, rejecting or sending it back went.
 * Each page overrides the answers it waits for.
 */
interface IReviewOperatorView {
    fun onReviewStarted(succeed: Boolean) {}

    fun onReviewProcessChanged(success: Boolean, process: ReviewProcess) {}

    fun onVisitorsChanged(success: Boolean, visitors: ArrayList<Contact>) {}

    fun onPassDone(result: Boolean) {}

    fun onRejectDone(result: Boolean) {}

    fun onBackDone(resultOk: Boolean) {}

    fun showLoading(progress: Boolean) {}

    fun setProgressVisible(visible: Boolean) {}
}
