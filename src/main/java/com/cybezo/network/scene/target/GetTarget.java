package com.cybezo.network.scene.target;

import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetUrl;

import java.util.Map;

/**
 * Sends the params as the query of a GET.
 */
public class GetTarget extends Target {

    @Override
    public String execute() throws NetworkException {
        NetUrl url = buildUrl();
        for (Object entry : params.getParams().entrySet()) {
            Map.Entry<String, Object> param = (Map.Entry<String, Object>) entry;
            url.addQuery(param.getKey(), param.getValue());
        }
        return NetEngine.getRequestConvert().convert(url.buildUrl(), buildHeaders());
    }
}
