package com.cybezo.model.process.review;

import com.cybezo.model.user.Contact;

import java.io.Serializable;
import java.util.List;

/**
 * One step of a review process; steps run in definition_sort order, the first being the
 * submission.
 */
public class BaseReviewNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public long definition_id;
    public int definition_sort;
    /**
     * 1 the submission, 2 review by one user, 3 review by several (each of them passes).
     */
    public int type;
    public int status;
    public List<Contact> users;

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_PASSED = 2;
    public static final int STATUS_REJECTED = 3;
    public static final int STATUS_RETURNED = 4;
}
