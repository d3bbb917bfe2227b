/*
 * Supplies the network layer's configuration: the base URL from ServiceConfig, a JSON parser for
 * responses, and a converter that turns a request description into an actual GET or POST through
 * NetUtils. NetRequestConvert decides the POST body shape. It sends raw JSON, a URL-encoded form,
 * or a multipart form when a JSON body and form fields are both present or any field holds a File.
 * One converter of each kind is created per NetConfig and returned by the getters.
 */
package com.cybezo.network.restful;

import android.text.TextUtils;

import com.cybezo.json.JSON;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.Header;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.Config;
import com.cybezo.network.scene.JSONConvert;
import com.cybezo.network.scene.NetParams;
import com.cybezo.network.scene.RequestConvert;
import com.serverconfig.ServiceConfig;

import java.io.File;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

public class NetConfig extends Config {

    /**
     * Built once with this config and shared by every caller of getJsonConvert.
     */
    private final JSONConvert jsonConvert = new DefaultJsonConvert(this);
    private final RequestConvert requestConvert = new NetRequestConvert();

    @Override
    public String getBaseUrl() {
        // Read from ServiceConfig on every call rather than stored in this object.
        return ServiceConfig.getBaseUrl();
    }

    @Override
    public JSONConvert getJsonConvert() {
        return jsonConvert;
    }

    @Override
    public RequestConvert getRequestConvert() {
        return requestConvert;
    }

    /**
     * Turns response text into the requested class via JSON.fromJson.
     */
    public static class DefaultJsonConvert implements JSONConvert {
        final NetConfig config;

        public DefaultJsonConvert(NetConfig config) {
            this.config = config;
        }

        @Override
        public <T> T parse(String string, Class<T> type) {
            return JSON.fromJson(string, type);
        }
    }

    public static class NetRequestConvert implements RequestConvert {

        @Override
        public String convert(String requestUrl, String jsonBody, Set<NetParams.FormBody> formBodies, Set<Header> header) throws NetworkException {
            // An empty or null jsonBody leaves body null, so the form fields alone decide the
            // format.
            okhttp3.RequestBody body = TextUtils.isEmpty(jsonBody) ? null : okhttp3.RequestBody.create(CybezoOkHttpClient.JSON_MEDIA_TYPE, jsonBody);
            if (formBodies != null && !formBodies.isEmpty()) {
                // a json body or any file parameter forces a multipart request
                boolean useMultipart = body != null;
                {
                    // Without a JSON body, a single File among the form values is enough to switch
                    // to multipart; the loop stops at the first one found.
                    if (!useMultipart) {
                        for (NetParams.FormBody formBody : formBodies) {
                            useMultipart |= formBody.value instanceof File;
                            if (useMultipart) break;
                        }
                    }
                }
                if (useMultipart) {
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    // The JSON body goes in as the first, unnamed part, ahead of the form fields.
                    if (body != null) {
                        builder.addPart(body);
                    }
                    for (NetParams.FormBody formBody : formBodies) {
                        if (formBody.value instanceof File) {
                            builder.addFormDataPart(formBody.name, ((File) formBody.value).getName(), okhttp3.RequestBody.create(CybezoOkHttpClient.OCTET_STREAM_MEDIA_TYPE, (File) formBody.value));
                        } else {
                            // Non-file values are sent as text via String.valueOf, so a null value
                            // becomes the text "null".
                            builder.addFormDataPart(formBody.name, String.valueOf(formBody.value));
                        }
                    }
                    // FORM makes the whole body multipart/form-data.
                    builder.setType(MultipartBody.FORM);
                    body = builder.build();
                } else {
                    FormBody.Builder builder2 = new FormBody.Builder();
                    for (NetParams.FormBody formBody : formBodies) {
                        builder2.add(formBody.name, String.valueOf(formBody.value));
                    }
                    body = builder2.build();
                }
            }
            // With no JSON and no form fields the POST still carries an empty JSON-typed body, so
            // postString never receives a null body.
            body = body == null ? okhttp3.RequestBody.create(CybezoOkHttpClient.JSON_MEDIA_TYPE, "") : body;
            return NetUtils.postString(requestUrl, body, header);
        }

        @Override
        public String convert(String requestUrl, Set<Header> header) throws NetworkException {
            return NetUtils.getString(requestUrl, header);
        }
    }
}
