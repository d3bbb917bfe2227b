package com.cybezo.review.view;

import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.User;

import java.util.List;

/**
 * The review comment page as its presenter sees it. Calls may come off the main thread.
 */
public interface IReviewCommentView {
    /**
     * The first load finished: the list replaces the loading view.
     */
    void showEmptyState();

    /**
     * The review (null when it could not be had) and its comments (null when not fetched).
     */
    void showReviewInfo(DataTypes.ReviewInfoBundle info, List<Comment> reviewComments);

    void onCommentAdded(Comment comment);

    void onCommentDeleted(Comment comment);

    /**
     * Members picked to be mentioned in the comment being written.
     */
    void showReviewers(List<User> reviewers);
}
