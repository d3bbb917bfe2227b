package com.cybezo.network.scene.target;

import com.cybezo.json.JSON;
import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetEngine;

/**
 * Sends a POST: the body object, else the params, as JSON, next to any form fields; the
 * RequestConvert picks JSON, url-encoded form or multipart.
 */
public class PostTarget extends Target {

    @Override
    public String execute() throws NetworkException {
        String json = null;
        if (params.getBody() != null) {
            json = JSON.toJson(params.getBody());
        } else if (!params.getParams().isEmpty()) {
            json = JSON.toJson(params.getParams());
        }
        return NetEngine.getRequestConvert().convert(buildUrl().buildUrl(), json, params.getFormBodies(), buildHeaders());
    }
}
