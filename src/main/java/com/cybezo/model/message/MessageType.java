package com.cybezo.model.message;

/**
 * Message types as the server names them; all stands for every type.
 */
public enum MessageType {
    all, review, behavior_review, share_link, comment, collab, follow, process_collection, process_collection_notice
}
