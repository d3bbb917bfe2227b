package com.cybezo.copymove;

import com.cybezo.folderselect.SpaceLocation;

/**
 * Told how a copy, move or save the processor ran ended; each page overrides what it shows.
 */
public interface OnCopyMovUpdateListener {
    default void onCopySuccess(SpaceLocation location, String[] targetsId) {
    }

    default void onMoveSuccess(SpaceLocation location, String[] targetsId) {
    }

    /**
     * The copy waits for a behaviour review.
     */
    default void onCopyCommitted(boolean vip) {
    }

    default void onMoveCommitted(boolean vip) {
    }

    default void onCopyFailed(Exception exception) {
    }

    default void onMoveFailed(Exception exception) {
    }

    default void onCopyMoveError(Exception exception) {
    }

    default void onMoveError(Exception exception) {
    }

    /**
     * The save (a copy of received shared items) is done.
     */
    default void onCopyMoveSuccess(SpaceLocation target, String[] src) {
    }

    default void onCopyMoveStart(SpaceLocation target, String[] src) {
    }

    default void onCopyMoveWarning(Exception exception) {
    }

    default void onCopyMoveCancel(Exception exception) {
    }

    /**
     * The save failed; exception is the server's refusal.
     */
    default void showCopyMoveError(Exception exception) {
    }
}
