package com.cybezo.model.process.approval;

import java.io.Serializable;

/**
 * The share link an approval asks to create; due_time 0 means no expiry.
 */
public class ApprovalShareParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public String access;
    public boolean disable_download;
    public long due_time;
    public boolean password_protected;
    public String description;
}
