package com.cybezo.model.transfer;

import com.cybezo.model.DataTypes;

/**
 * Answer of an upload: the key the server stored the upload under.
 */
public class UploadResponse extends DataTypes.SimpleResponse {
    public String random_key;
}
