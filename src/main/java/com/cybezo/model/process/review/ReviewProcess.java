package com.cybezo.model.process.review;

import com.cybezo.model.process.Process;
import com.cybezo.model.user.Contact;

import java.io.Serializable;
import java.util.List;

/**
 * A review process with its steps and the users who may follow it.
 */
public class ReviewProcess extends Process {
    private static final long serialVersionUID = 1L;

    public Review review;
    public List<Contact> visitors;

    public static class Review implements Serializable {
        private static final long serialVersionUID = 1L;

        public long id;
        public List<BaseReviewNode> process_definition_history;
    }
}
