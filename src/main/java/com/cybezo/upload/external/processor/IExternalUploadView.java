package com.cybezo.upload.external.processor;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.network.NetworkException;

/**
 * The page ExternalUploadProsenter reports to: the files went to the location, or the location
 * can't take them.
 */
public interface IExternalUploadView {
    void onUploadFinished(SpaceLocation location);

    void onLocationError(SpaceLocation location, NetworkException e);
}
