package com.cybezo.model.process.approval;

import com.cybezo.model.user.Contact;

import java.io.Serializable;

/**
 * A reviewer of an approval step with what they did: action 0 untreated, 1 passed, 2 rejected.
 */
public class ApprovalActor implements Serializable {
    private static final long serialVersionUID = 1L;

    public Contact user;
    public int action;
    /**
     * When the reviewer acted, 0 while untreated.
     */
    public long finished;
}
