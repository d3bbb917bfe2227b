package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.network.repretation.CybezoException;
import com.cybezo.network.repretation.RepretationStateEnum;
import com.cybezo.network.repretation.RepretationStateListener;

/**
 * A representation listener of a preview helper: only a ready representation matters here, the
 * helper's records hear the other steps through OssEventBus.
 */
abstract class PreviewRepretationStateListener extends RepretationStateListener {
    PreviewRepretationStateListener() {
        super(-1, null);
    }

    abstract void onRepresentation(FileItem file, DataTypes.Representation representation);

    @Override
    public void stateChange(FileItem item, PreviewType.Category category, RepretationStateEnum stateEnum, DataTypes.Representation representation, CybezoException e) {
        if (stateEnum == RepretationStateEnum.success) {
            onRepresentation(item, representation);
        }
    }
}
