package com.cybezo.model.process.review;

import java.io.Serializable;

/**
 * One step of a review process; steps run in definition_sort order, the first being the
 * submission.
 */
public class BaseReviewNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public long definition_id;
    public int definition_sort;
}
