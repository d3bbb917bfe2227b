/*
 * Keeps cookies in one in-memory list that OkHttp fills through saveFromResponse and reads through
 * loadForRequest, with every public method synchronized on the jar. Each change from
 * saveFromResponse rewrites the saved set. load replaces the list with what was saved, so cookies
 * received before load are dropped.
 */
package com.cybezo.network.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookies the server sets, kept for later requests and, once load has run, saved in the app's
 * preferences so they outlive the process.
 */
public class CybezoCookieJar implements CookieJar {
    private static final String PREFS_NAME = "cybezo_cookies";
    private static final String KEY_COOKIES = "cookies";
    private final List<Cookie> cookies = new ArrayList<>();
    private SharedPreferences preferences;

    /**
     * Reads the saved cookies; later changes are saved too.
     */
    public synchronized void load(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cookies.clear();
        for (String saved : preferences.getStringSet(KEY_COOKIES, new HashSet<String>())) {
            // Each entry is a URL, a newline, then the cookie text, the form save writes; an entry
            // whose URL or cookie fails to parse is skipped.
            int split = saved.indexOf('\n');
            HttpUrl url = HttpUrl.parse(saved.substring(0, split));
            Cookie cookie = url == null ? null : Cookie.parse(url, saved.substring(split + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
    }

    public synchronized void clear(Context context) {
        cookies.clear();
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_COOKIES).apply();
    }

    /**
     * A cookie replaces the one with the same name, domain and path.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        // Cookies are taken in order, so when one response sets the same name, domain and path
        // twice the later one stays.
        for (Cookie cookie : received) {
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            cookies.add(cookie);
        }
        save();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        // Expired cookies are dropped from memory here, but the saved set keeps them until the
        // next save.
        long now = System.currentTimeMillis();
        Iterator<Cookie> iterator = cookies.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            if (cookie.expiresAt() < now) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    private void save() {
        if (preferences == null) {
            return;
        }
        Set<String> saved = new HashSet<>();
        for (Cookie cookie : cookies) {
            // Only persistent cookies are saved; session cookies live in memory until the process
            // ends.
            if (cookie.persistent()) {
                // The URL is rebuilt so load can parse the cookie against a matching host: a
                // secure cookie for domain d and path /a is saved under the https scheme with host
                // d and path /a.
                String url = (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path();
                saved.add(url + "\n" + cookie.toString());
            }
        }
        // The whole saved set is replaced each time, and apply writes it in the background.
        preferences.edit().putStringSet(KEY_COOKIES, saved).apply();
    }
}
