package com.cybezo.copymove;

import com.cybezo.folderselect.SpaceLocation;

/**
 * Told how a copy or move the processor ran ended.
 */
public interface OnCopyMovUpdateListener {
    void onCopySuccess(SpaceLocation location, String[] targetsId);

    void onMoveSuccess(SpaceLocation location, String[] targetsId);

    /**
     * The copy waits for a behaviour review.
     */
    void onCopyCommitted(boolean vip);

    void onMoveCommitted(boolean vip);

    void onCopyFailed(Exception exception);

    void onMoveFailed(Exception exception);

    void onCopyMoveError(Exception exception);

    void onMoveError(Exception exception);
}
