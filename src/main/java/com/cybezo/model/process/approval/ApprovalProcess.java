package com.cybezo.model.process.approval;

import com.cybezo.model.item.FolderItem;
import com.cybezo.model.process.Process;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * An approval (behavior review): the user asks to move, copy, share or download items
 * (behavior_type 1 to 4) and reviewers pass or reject it.
 */
public class ApprovalProcess extends Process {
    private static final long serialVersionUID = 1L;

    /**
     * Who asked.
     */
    public User user;
    public Review review;

    public static class Review implements Serializable {
        private static final long serialVersionUID = 1L;

        public long id;
        public int behavior_type;
        public String behavior_execute_type;
        public boolean is_behavior_executed;
        public BehaviorParams behavior_params;
        /**
         * The steps; index 0 is the submission, index 1 the review.
         */
        public List<ApprovalNodeInfo> process_definition_history;
    }

    public static class BehaviorParams implements Serializable {
        private static final long serialVersionUID = 1L;

        public FolderItem source_folder;
        public FolderItem target_folder;
        public ApprovalShareParams share_params;
        public List<Contact> share_invited_users;
    }
}
