package com.cybezo.network.scene.target;

import android.text.TextUtils;

import com.cybezo.network.Header;
import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetParams;
import com.cybezo.network.scene.NetUrl;
import com.cybezo.network.scene.request.NetRequest;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends the request a NetParams describes, through the engine's RequestConvert, and returns the
 * response body; GetTarget and PostTarget differ in how the params travel.
 */
public abstract class Target {
    protected NetParams params;

    /**
     * Binds the params to this target; nothing is sent until the request runs.
     */
    public <T> NetRequest<T> request(NetParams<T> params) {
        this.params = params;
        return new NetRequest<>(this);
    }

    @SuppressWarnings("unchecked")
    public <T> Class<T> getResultType() {
        return params.getResultType();
    }

    /**
     * @return the body of a 200 answer
     * @throws NetworkException the server's error, or a local one
     */
    public abstract String execute() throws NetworkException;

    /**
     * Host and version from getFullUrl, then the path and its segments, e.g.
     * "http://host/v1/file/info/42".
     */
    protected NetUrl buildUrl() {
        NetUrl url = new NetUrl(params.getFullUrl());
        if (!TextUtils.isEmpty(params.getApi())) {
            url.appendPath(params.getApi());
        }
        return url;
    }

    protected Set<Header> buildHeaders() {
        Set<Header> headers = new LinkedHashSet<>();
        for (Object entry : params.getHeaders().entrySet()) {
            Map.Entry<String, Object> header = (Map.Entry<String, Object>) entry;
            headers.add(new Header(header.getKey(), String.valueOf(header.getValue())));
        }
        return headers;
    }
}
