/*
 * Checks that NetUrl parses a URL with a path and query, then rebuilds it after more path segments
 * and query changes.
 */
package com.cybezo.network.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUrlTest {
    @Test
    public void rebuildsAParsedUrlWithNewPathsAndQueries() {
        NetUrl url = new NetUrl("http://127.0.0.1:8080/api/v1?page=1&size=20")
                .appendPath("folder//info/")
                .appendPath(7)
                .addQuery("page", 2)
                .addQuery("trash", true)
                .addQuery("q", null);
        // Tracing the result: "folder//info/" becomes /folder/info, with the empty segments
        // dropped, and 7 becomes /7. page is replaced in place, 1 becoming 2, while size stays.
        // true is written as 1, and null is written as an empty value in q=.
        assertEquals("http://127.0.0.1:8080/api/v1/folder/info/7?page=2&size=20&trash=1&q=", url.buildUrl());
    }
}
