/*
 * Routes a representation step to the GetMediaStateCallback stored under the file in
 * PreviewMediaHelper's callbacks map: success hands over the representation, failed hands over the
 * exception, and requesting or cancelled steps are ignored.
 */
package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.network.repretation.CybezoException;
import com.cybezo.network.repretation.RepretationStateEnum;
import com.cybezo.network.repretation.RepretationStateListener;

/**
 * Hands a ready or failed media representation to the callback registered for the file.
 */
class PreviewMediaHelper$MyRepretationStateListener extends RepretationStateListener {
    PreviewMediaHelper$MyRepretationStateListener() {
        // fileId -1 and no next listener, so this stateChange is the only receiver of each step.
        super(-1, null);
    }

    @Override
    public void stateChange(FileItem item, PreviewType.Category category, RepretationStateEnum stateEnum, DataTypes.Representation representation, CybezoException e) {
        PreviewMediaHelper$GetMediaStateCallback callback = PreviewMediaHelper.instance.callbacks.get(item);
        // A file with no registered callback is ignored.
        if (callback == null) {
            return;
        }
        if (stateEnum == RepretationStateEnum.success) {
            callback.onRepresentation(item, representation);
        } else if (stateEnum == RepretationStateEnum.failed) {
            callback.onFailure(item, e);
        }
    }
}
