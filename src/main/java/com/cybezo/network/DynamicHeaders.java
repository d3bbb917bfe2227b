/*
 * A named set of headers plus a list of path fragments. The HTTP client's interceptor adds the
 * headers to each request except those whose path contains one of the fragments.
 */
package com.cybezo.network;

import android.text.TextUtils;

import java.util.ArrayList;

public class DynamicHeaders {
    public ArrayList<String> headerNames = new ArrayList<>();
    public ArrayList<Header> headers = new ArrayList<>();

    public void clearHeaderNames() {
        headerNames.clear();
    }

    public void addHeaderName(String name) {
        // Ignores null or empty names and names already listed.
        if (!TextUtils.isEmpty(name) && !headerNames.contains(name)) {
            headerNames.add(name);
        }
    }

    /**
     * True when the path holds one of the header names; such requests go without these headers.
     */
    public boolean isExcluded(String path) {
        for (String name : headerNames) {
            // A case-sensitive substring test: the name "share" excludes "/api/share/list" but not
            // "/api/Share/list".
            if (path.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public void addHeader(String name, String value) {
        Header header = new Header(name, value);
        // Duplicates are judged by `Header.equals`, so whether a same-name header with another
        // value gets added depends on that method.
        if (!headers.contains(header)) {
            headers.add(header);
        }
    }

    public void removeHeader(String name) {
        // Matches names case-insensitively and removes every matching header. The index advances
        // only when nothing is removed, because a removal shifts the next element into slot `i`.
        if (!TextUtils.isEmpty(name)) {
            int i = 0;
            while (headers.size() > 0 && i < headers.size()) {
                Header header = headers.get(i);
                if (name.equalsIgnoreCase(header.getName())) {
                    headers.remove(header);
                } else {
                    i++;
                }
            }
        }
    }
}
