package com.cybezo.upload;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;

/**
 * What an upload page was opened with: the target location, the files picked and the upload type;
 * any may be null.
 */
public interface UploadArgListener {
    void onParseSuccess(SpaceLocation location, ArrayList<UploadFileBeen> items, UploadType uploadType);

    void onParseFail();
}
