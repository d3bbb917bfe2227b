package com.cybezo.network.repretation;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.PreviewType;

/**
 * A state change of the representation request of one file and kind, as posted on OssEventBus.
 */
public class RepretationStateEvent {
    public final long fileId;
    public final PreviewType.Category category;
    public final RepretationStateEnum state;
    public final DataTypes.Representation representation;
    public final CybezoException exception;
    /**
     * The file version key the event was posted under.
     */
    public String fileVersionKey;

    public RepretationStateEvent(long fileId, PreviewType.Category category, RepretationStateEnum state, DataTypes.Representation representation, CybezoException exception) {
        this.fileId = fileId;
        this.category = category;
        this.state = state;
        this.representation = representation;
        this.exception = exception;
    }
}
