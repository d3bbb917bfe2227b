/*
 * Mutable request description filled in by a chain of nested builder classes. The builders all
 * wrap the same NetParams instance and return ever narrower types, so callers set host or config,
 * then version, then path and id segments, then GET or POST with its params, and finally the
 * result type. The protected setters are the only writers, and the public getters are read when
 * the request runs. build hands back the very object the builders have been changing.
 */
package com.cybezo.network.scene;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class NetParams<T> {
    private Map<String, Object> params = new HashMap<>();
    /**
     * FormBody does not override equals or hashCode, so this set compares by identity and keeps
     * every added field, even two with the same name.
     */
    private Set<FormBody> formBodies = new HashSet<>();
    private Map<String, Object> headers = new HashMap<>();
    private String api;
    /**
     * Defaults to 1, which gives a "/v1" segment; null, set by noVersion, drops the version
     * segment.
     */
    private Integer version = 1;
    /**
     * Stays GET unless post() is chosen in the chain.
     */
    private Method method = Method.GET;
    private Object body;
    private Class<T> resultType;
    private String baseUrl;
    private Config config;

    public String getFullUrl() {
        StringBuilder builder = new StringBuilder(resolveBaseUrl());
        if (version != null) {
            builder.append("/v").append(version);
        }
        return builder.toString();
    }

    /**
     * Starts the chain: host or config, then version, then path, then method and params, then result
     * type.
     */
    public static UrlBuilder newBuilder() {
        return new UrlBuilder(new NetParams());
    }

    /**
     * Resolution order is an explicit non-empty baseUrl, then the per-request config, then the
     * global NetEngine config, which must have been set or this last step throws
     * NullPointerException.
     */
    public String resolveBaseUrl() {
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        if (config != null) {
            return config.getBaseUrl();
        }
        return NetEngine.getBaseUrl();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    protected NetParams setMethod(Method method) {
        this.method = method;
        return this;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }


    protected NetParams setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    protected NetParams setConfig(Config config) {
        this.config = config;
        return this;
    }

    /**
     * A repeated key replaces the earlier header value.
     */
    protected NetParams putHeader(String key, Object value) {
        this.headers.put(key, value);
        return this;
    }

    protected NetParams setBody(Object body) {
        this.body = body;
        return this;
    }

    protected NetParams setVersion(Integer version) {
        this.version = version;
        return this;
    }

    /**
     * setApi must have stored a non-empty path first. For example, api "/file/info" with part 42
     * becomes "/file/info/42"; part is turned into text by string concatenation, so null gives
     * "/null".
     */
    protected NetParams appendPath(Object part) {
        if (TextUtils.isEmpty(api)) {
            throw new IllegalStateException("api value must set first");
        }
        this.api += "/" + part;
        return this;
    }

    protected NetParams setApi(String api) {
        this.api = api;
        return this;
    }

    protected NetParams<T> setResultType(Class<T> type) {
        this.resultType = type;
        return this;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    protected NetParams putParam(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    public Set<FormBody> getFormBodies() {
        return formBodies;
    }

    protected NetParams addFormBody(String name, Object value) {
        this.formBodies.add(new FormBody(name, value));
        return this;
    }

    public String getApi() {
        return api;
    }

    public Class<T> getResultType() {
        return resultType;
    }

    public enum Method {
        GET, POST
    }

    public Method getMethod() {
        return method;
    }

    public Object getBody() {
        return body;
    }

    public static class FormBody {
        public String name;
        public Object value;

        public FormBody(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Each step returns a narrower builder type, so calls follow a fixed order and the host
     * (setApi) or the config can only come first.
     */
    public static class UrlBuilder extends VersionBuilder {
        public UrlBuilder(NetParams params) {
            super(params);
        }

        /**
         * The host the request goes to, e.g. ServiceConfig.getApiHost().
         */
        public VersionBuilder setApi(String host) {
            // Stores the host as the base URL, which resolveBaseUrl prefers over any config.
            params.setBaseUrl(host);
            return this;
        }

        /**
         * The host comes from config.getBaseUrl().
         */
        public VersionBuilder setConfig(Config config) {
            // This config is used only when no host is set; resolveBaseUrl reads it before falling
            // back to NetEngine.
            params.setConfig(config);
            return this;
        }
    }

    public static class VersionBuilder extends ApiBuilder {
        public VersionBuilder(NetParams params) {
            super(params);
        }

        public ApiBuilder noVersion() {
            // Setting null removes the "/vN" segment from getFullUrl.
            params.setVersion(null);
            return this;
        }

        public ApiBuilder setVersion(int version) {
            params.setVersion(version);
            return this;
        }
    }

    public static class ApiBuilder extends ResBuilder {
        public ApiBuilder(NetParams params) {
            super(params);
        }

        /**
         * The path after the version, e.g. "/file/info".
         */
        public ResBuilder setBaseUrl(String path) {
            // Stores the path that setId later extends, so it must come before setId.
            params.setApi(path);
            return this;
        }
    }

    public static class ResBuilder extends MethodBuilder {
        public ResBuilder(NetParams params) {
            super(params);
        }

        /**
         * Adds a path segment after the path, e.g. the item id.
         */
        public ResBuilder setId(Object part) {
            // Each call appends one more segment, so calls with 5 and then 7 turn "/item" into
            // "/item/5/7".
            params.appendPath(part);
            return this;
        }

    }

    /**
     * Inherits Get.ParamsBuilder, so a caller may skip get() and add params directly while keeping
     * the default GET method.
     */
    public static class MethodBuilder extends Get.ParamsBuilder {
        public MethodBuilder(NetParams params) {
            super(params);
        }

        public Post.ParamsBuilder post() {
            // Switches to a separate Post.ParamsBuilder over the same params, which offers body,
            // headers and form fields.
            params.setMethod(Method.POST);
            return new Post.ParamsBuilder(params);
        }

        public Get.ParamsBuilder get() {
            params.setMethod(Method.GET);
            // Returns this, which is already a Get.ParamsBuilder, so the chain goes on unchanged.
            return this;
        }
    }

    /**
     * Common base that holds the shared NetParams every builder in the chain changes.
     */
    public static class Builder {
        protected NetParams params;

        public Builder(NetParams params) {
            this.params = params;
        }
    }

    public static class Get {
        public static class TypeBuilder extends Builder {
            public TypeBuilder(NetParams params) {
                super(params);
            }

            public <T> ResultBuilder<T> setResultType(Class<T> resultType) {
                return new ResultBuilder<>(params, resultType);
            }
        }

        public static class ParamsBuilder extends TypeBuilder {
            public ParamsBuilder(NetParams params) {
                super(params);
            }

            public ParamsBuilder addParam(String key, Object value) {
                // Stored in the same params map that the POST chain's param method fills.
                params.putParam(key, value);
                return this;
            }

        }

        public static class ResultBuilder<T> extends Builder {
            public ResultBuilder(NetParams<T> params, Class<T> resultType) {
                super(params);
                // Called from setResultType with the raw params, so T is fixed here through
                // unchecked conversion and recorded on the shared object.
                params.setResultType(resultType);
            }

            /**
             * Returns the same object, not a copy, so further calls on an earlier builder in the
             * chain would still change it.
             */
            public NetParams<T> build() {
                return params;
            }
        }
    }

    public static class Post {
        public static class TypeBuilder extends Builder {
            public TypeBuilder(NetParams params) {
                super(params);
            }

            /**
             * Works like the GET variant and records the type on the shared params.
             */
            public <T> ResultBuilder<T> setResultType(Class<T> resultType) {
                return new ResultBuilder<>(params, resultType);
            }
        }

        public static class ParamsBuilder extends TypeBuilder {
            public ParamsBuilder(NetParams params) {
                super(params);
            }

            public ParamsBuilder setBody(Object body) {
                // Replaces any earlier body; it is stored alongside params and form fields rather
                // than instead of them.
                params.setBody(body);
                return this;
            }

            /**
             * A field of the JSON body.
             */
            public ParamsBuilder param(String key, Object value) {
                params.putParam(key, value);
                return this;
            }

            public ParamsBuilder addHeader(String key, Object value) {
                // Headers can be set only in the POST chain; a repeated key replaces the earlier
                // value.
                params.putHeader(key, value);
                return this;
            }

            public ParamsBuilder addFormField(String key, Object value) {
                // Because the set compares by identity, the same name added twice yields two form
                // fields.
                params.addFormBody(key, value);
                return this;
            }


        }

        public static class ResultBuilder<T> extends Builder {
            public ResultBuilder(NetParams<T> params, Class<T> resultType) {
                super(params);
                params.setResultType(resultType);
            }

            public NetParams<T> build() {
                return params;
            }
        }
    }

}
