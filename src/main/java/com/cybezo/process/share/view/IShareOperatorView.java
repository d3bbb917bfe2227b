package com.cybezo.process.share.view;

import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;

import java.util.List;

/**
 * A page that sends, edits or closes a share, told by ShareOperatorPresenter how it went.
 */
public interface IShareOperatorView {
    /**
     * The share was created; process is the server's.
     */
    void onShareSuccess(ShareProcess process);

    /**
     * The share was updated: the actors it added and removed, and the process as it now is.
     */
    void onShareUpdated(List<ProcessActor> addedActors, List<ProcessActor> deletedActors, ShareProcess process);

    void onProcessBound(ShareProcess process);

    /**
     * The share waits for a behaviour review instead of being created.
     */
    void onBehaviorReviewCommitted();

    /**
     * The share was closed; only pages that close shares need it.
     */
    default void onShareProcessClosed(ShareProcess process) {
    }
}
