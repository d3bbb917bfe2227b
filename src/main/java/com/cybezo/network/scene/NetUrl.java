/*
 * Splits a URL into scheme, host, port, path segments and ordered query values, lets callers add
 * segments and queries, and writes it back out as a string. Parsing goes through Android's Uri,
 * and building re-encodes only the query keys and values.
 */
package com.cybezo.network.scene;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetUrl {
    private String scheme;
    private String host;
    /**
     * -1 means no port. Uri.getPort also returns -1 when the port is absent, and buildUrl writes a
     * port only when it is positive.
     */
    private int port = -1;
    private final List<String> pathSegments = new ArrayList<>();
    /**
     * LinkedHashMap keeps queries in insertion order; re-adding a key replaces its value but keeps
     * its first position.
     */
    private final Map<String, Object> queryParams = new LinkedHashMap<>();

    /**
     * Query keys and values are read through Uri, and buildUrl encodes them again when writing
     * them back.
     */
    public NetUrl(String url) {
        Uri uri = Uri.parse(url);
        this.scheme = uri.getScheme();
        this.host = uri.getHost();
        this.port = uri.getPort();

        List<String> segments = uri.getPathSegments();
        if (segments != null) {
            pathSegments.addAll(segments);
        }

        Set<String> names = uri.getQueryParameterNames();
        if (names != null) {
            for (String name : names) {
                queryParams.put(name, uri.getQueryParameter(name));
            }

        }

    }

    public NetUrl() {
    }

    public NetUrl appendPath(Object pathSegment) {
        String path = String.valueOf(pathSegment);
        // Text with slashes is split and empty pieces are dropped, so "/a//b/" adds "a" and "b";
        // text without a slash is added whole, even if it is empty.
        if (path.contains("/")) {
            String[] items = path.split("/");
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    this.pathSegments.add(item);
                }
            }
        } else {
            this.pathSegments.add(String.valueOf(pathSegment));
        }


        return this;
    }

    public NetUrl addQuery(String query, Object value) {
        queryParams.put(query, value);
        return this;
    }

    public String buildUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(scheme).append("://").append(host);
        if (port > 0) {
            builder.append(":").append(port);
        }
        // Path segments are written as stored, without encoding.
        for (String pathSegment : pathSegments) {
            builder.append("/").append(pathSegment);
        }


        if (!queryParams.isEmpty()) {
            boolean head = true;
            builder.append("?");
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                // head is true only for the first entry, so "&" separates later pairs but never
                // comes before the first one.
                if (!head) {
                    builder.append("&");
                }
                builder.append(Uri.encode(entry.getKey())).append("=");
                Object value = entry.getValue();
                // A null value leaves just "key=". A Boolean is written as 1 or 0, so {id=7,
                // on=true} gives "?id=7&on=1".
                if (value != null) {
                    if (value.getClass().equals(boolean.class) || value.getClass().equals(Boolean.class)) {
                        Boolean boolValue = (Boolean) value;
                        builder.append(boolValue ? 1 : 0);
                    } else {
                        builder.append(Uri.encode(String.valueOf(value)));
                    }
                }
                head = false;
            }


        }


        return builder.toString();
    }


}
