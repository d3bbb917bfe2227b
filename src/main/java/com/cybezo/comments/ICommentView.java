package com.cybezo.comments;

import com.cybezo.model.Comment;

/**
 * A page that sends comments: told of the comment the server made, or of one it changed.
 */
public interface ICommentView {
    void onCommentSubmitted(Comment comment);

    void onCommentUpdated(Comment comment);
}
