package com.serverconfig;

import com.cybezo.network.scene.Config;
import com.cybezo.network.scene.NetEngine;

/**
 * Every host the app talks to. They all derive from one server address, read from the system
 * property "cybezo.server.url" (for example "http://127.0.0.1:8080"), which the app's start or a
 * test sets; nothing here names a fixed address.
 */
public class ServiceConfig {
    public static final String SERVER_URL_PROPERTY = "cybezo.server.url";
    public static final String PRODUCT_ID_PROPERTY = "cybezo.product.id";

    /**
     * The server address without a trailing slash; null while the property is unset.
     */
    public static String getBaseUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String getApiHost() {
        return getBaseUrl();
    }

    public static String getSsoHost() {
        return getBaseUrl();
    }

    /**
     * With a trailing slash, as callers append paths like "mobile/auth/register".
     */
    public static String getServerUrl() {
        return getBaseUrl() + "/";
    }

    /**
     * The versioned API root, e.g. "http://host/v1".
     */
    public static String getServerUrl(int version) {
        return getBaseUrl() + "/v" + version;
    }

    public static String getLoginUrl() {
        return getBaseUrl() + "/mobile/auth/login";
    }

    /**
     * Web page of a file, followed by "/{id}".
     */
    public static String getFileBaseUrl() {
        return getBaseUrl() + "/file";
    }

    /**
     * Content of a file, followed by "/{id}".
     */
    public static String getFileDownloadUrl() {
        return getServerUrl(1) + "/file/download";
    }

    /**
     * Sent as X-Custom-ProductId when set.
     */
    public static String getProductId() {
        return System.getProperty(PRODUCT_ID_PROPERTY);
    }

    /**
     * The config the engine was given at the app's start.
     */
    public static Config getNetConfig() {
        return NetEngine.getConfig();
    }
}
