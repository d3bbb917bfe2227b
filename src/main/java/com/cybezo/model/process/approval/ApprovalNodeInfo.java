package com.cybezo.model.process.approval;

import com.cybezo.model.process.review.BaseReviewNode;

import java.util.List;

/**
 * A step of an approval with its reviewers and the step's outcome (action as in ApprovalActor).
 */
public class ApprovalNodeInfo extends BaseReviewNode {
    private static final long serialVersionUID = 1L;

    public int action;
    public List<ApprovalActor> review_users;
}
