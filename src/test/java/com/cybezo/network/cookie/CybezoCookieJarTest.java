/*
 * Checks that CybezoCookieJar keeps cookies saved from a response for a new jar that loads from
 * the same context, and that clear empties that store.
 */
package com.cybezo.network.cookie;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class CybezoCookieJarTest {
    private final HttpUrl url = HttpUrl.get("http://127.0.0.1:8080/v1/user/account_info");

    @Test
    public void keepsCookiesAcrossLoadsUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        CybezoCookieJar jar = new CybezoCookieJar();
        jar.load(context);
        // Both sid cookies share name and domain, so "2" replaces "1"; tmp has no Max-Age, so it
        // is not reloaded.
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "sid=1; Max-Age=600"),
                Cookie.parse(url, "sid=2; Max-Age=600"), Cookie.parse(url, "tmp=1")));

        CybezoCookieJar reloaded = new CybezoCookieJar();
        reloaded.load(context);
        assertEquals(1, reloaded.loadForRequest(url).size());
        assertEquals("2", reloaded.loadForRequest(url).get(0).value());

        reloaded.clear(context);
        // Reloading after clear empties the first jar, which still held cookies in memory, so load
        // replaces what the jar held.
        jar.load(context);
        assertEquals(0, jar.loadForRequest(url).size());
    }
}
