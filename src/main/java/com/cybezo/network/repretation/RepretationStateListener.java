/*
 * Base of a chain of representation listeners. Each public on* method maps one request step to a
 * RepretationStateEnum value, and change delivers it to this listener's stateChange and then
 * recursively along next. So every listener in a chain built through the constructor hears each
 * step, from the head to the tail.
 */
package com.cybezo.network.repretation;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.network.NetworkException;

/**
 * Hears the steps of a representation request of the file fileId; every step goes to stateChange
 * and then to the next listener, if one is given.
 */
public abstract class RepretationStateListener {
    /**
     * Only stored here; the helper listeners in this package pass -1.
     */
    protected final long fileId;
    private final RepretationStateListener next;

    public RepretationStateListener(long fileId, RepretationStateListener next) {
        this.fileId = fileId;
        this.next = next;
    }

    public abstract void stateChange(FileItem item, PreviewType.Category category, RepretationStateEnum stateEnum, DataTypes.Representation representation, CybezoException e);

    private void change(FileItem item, PreviewType.Category category, RepretationStateEnum stateEnum, DataTypes.Representation representation, CybezoException e) {
        stateChange(item, category, stateEnum, representation, e);
        // Passing the same arguments on keeps each listener in the chain seeing the identical
        // step.
        if (next != null) {
            next.change(item, category, stateEnum, representation, e);
        }
    }

    /**
     * num is not passed to stateChange; a requesting step carries no exception.
     */
    public void onRequesting(FileItem item, PreviewType.Category category, DataTypes.Representation representation, int num) {
        change(item, category, RepretationStateEnum.requesting, representation, null);
    }

    public void onSuccess(FileItem item, PreviewType.Category category, DataTypes.Representation representation) {
        change(item, category, RepretationStateEnum.success, representation, null);
    }

    /**
     * e may be null: the representation then tells why.
     */
    public void onFailed(FileItem item, PreviewType.Category category, DataTypes.Representation representation, NetworkException e) {
        // Wrapped so stateChange always receives a CybezoException whose cause is the
        // NetworkException; a null e stays null.
        change(item, category, RepretationStateEnum.failed, representation, e == null ? null : new CybezoException(e));
    }

    public void onCancelled(FileItem item, PreviewType.Category category, DataTypes.Representation representation) {
        // A cancelled step carries no exception.
        change(item, category, RepretationStateEnum.cancelled, representation, null);
    }
}
