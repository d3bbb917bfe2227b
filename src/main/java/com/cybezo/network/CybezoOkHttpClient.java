/*
 * Runs blocking GET and POST calls through one shared OkHttp client and tracks each in-flight call
 * by its URL so it can be cancelled. An interceptor appends every registered `DynamicHeaders` set
 * to each outgoing request. The client is built on first use of `getClient`, and one cookie jar
 * serves it, which `initCookies` loads and `clearCookies` wipes together with the WebView cookies.
 * The header list and call map are plain static collections shared by all callers.
 */
package com.cybezo.network;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cybezo.network.cookie.CybezoCookieJar;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CybezoOkHttpClient {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType OCTET_STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream; charset=utf-8");
    /**
     * The one jar used by the shared client; loading or clearing it affects every later request.
     */
    private final static CybezoCookieJar cookieJar = new CybezoCookieJar();
    private static final String TAG = CybezoOkHttpClient.class.getSimpleName();
    /**
     * Added to through `addDynamicHeaders` and read by the interceptor on each request.
     */
    static ArrayList<DynamicHeaders> dynamicHeaderList = new ArrayList<>();
    /**
     * Keyed by URL, so a second call to the same URL replaces the earlier entry, and `cancelCall`
     * reaches only the newest one.
     */
    protected static HashMap<String, Call> runningCalls = new HashMap<>();
    /**
     * Runs on every request and reads the lists at that moment, so header changes apply to later
     * requests. Headers are appended in registration order and never replace ones already on the
     * request. A set's headers are left off requests whose path holds one of its header names.
     */
    static final Interceptor networkInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            Request.Builder builder = originalRequest.newBuilder();
            if (dynamicHeaderList != null && dynamicHeaderList.size() > 0) {
                for (DynamicHeaders headers : dynamicHeaderList) {
                    // `encodedPath` holds only the path, with no host or query. An exclusion name
                    // that appears only in the query string therefore does not stop the headers.
                    if (headers.isExcluded(originalRequest.url().encodedPath())) {
                        continue;
                    }
                    for (Header header : headers.headers) {
                        builder.addHeader(header.getName(), header.getValue());
                    }
                }
            }
            return chain.proceed(builder.build());
        }
    };


    /**
     * The first call starts the class initialisation of `OkHttpClientBuilder`, which builds the
     * client once.
     */
    public static OkHttpClient getClient() {
        return OkHttpClientBuilder.sharedClient;
    }

    /**
     * Always drops the call from `runningCalls` once the response arrives.
     */
    public static Response get2(String url, Header firstHeader, Header... headers) throws IOException {
        return getKeepingCall(url, true, firstHeader, headers);
    }

    public static Response post2(String url, RequestBody body, Header firstHeader, Header... headers) throws IOException {
        // The URL is both the request tag and the `runningCalls` key, so `cancelCall(url)` can
        // find this call while it runs.
        Request.Builder requestBuilder = new Request.Builder().tag(url).url(url).post(body);
        // `firstHeader` is added whenever it is non-null, without the `isValid` check that
        // `addHeaders` applies.
        if (firstHeader != null)
            requestBuilder.addHeader(firstHeader.getName(), firstHeader.getValue());
        addHeaders(requestBuilder, headers);
        Call call = getClient().newCall(requestBuilder.build());
        runningCalls.put(url, call);
        try {
            return call.execute();
        } finally {
            // Runs on success and on failure, so a finished POST never stays cancellable.
            runningCalls.remove(url);
        }
    }

    /**
     * With `removeFromRunningCalls` false, a successful call stays in the map. A later
     * `cancelCall(url)` can then still cancel it while the body is read, and the caller must
     * remove it that way. On an IOException the entry is always removed before rethrowing.
     */
    public static Response getKeepingCall(String url, boolean removeFromRunningCalls, Header firstHeader, Header... headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().tag(url).url(url).get();
        if (firstHeader != null)
            requestBuilder.addHeader(firstHeader.getName(), firstHeader.getValue());
        addHeaders(requestBuilder, headers);

        Call call = getClient().newCall(requestBuilder.build());
        runningCalls.put(url, call);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            runningCalls.remove(url);
            throw e;
        }
        if (removeFromRunningCalls)
            runningCalls.remove(url);
        return response;
    }

    public static void initCookies(Context context) {
        cookieJar.load(context);
    }

    public static void addDynamicHeaders(DynamicHeaders headers) {
        // Skips a set already registered, using `ArrayList.contains`, so one set is never appended
        // twice per request.
        if (!dynamicHeaderList.contains(headers))
            dynamicHeaderList.add(headers);
    }

    /**
     * The tag is the URL key. The entry is removed even when no call exists or the call was
     * already cancelled.
     */
    public static void cancelCall(String tag) {
        Call call = runningCalls.get(tag);
        if (call != null && !call.isCanceled())
            call.cancel();
        runningCalls.remove(tag);
    }

    @SuppressWarnings("ConstantConditions")
    private static void addHeaders(Request.Builder builder, Header... headers) {
        if (builder != null && headers != null && headers.length > 0) {
            Header header;
            for (int i = 0, headersLength = headers.length; i < headersLength; i++) {
                header = headers[i];
                if (header != null && header.isValid())
                    builder.addHeader(header.getName(), header.getValue());
            }
        }
    }

    private static OkHttpClient.Builder newClientBuilder(boolean retryOnConnectionFailure) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Timeouts come out as read 300 s (300 × 1000 ms), connect 60 s and write 180 s.
        builder.cookieJar(cookieJar)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .readTimeout(300 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(180 * 1000, TimeUnit.MILLISECONDS)
        ;
        return builder;
    }

    /**
     * A nested holder, so the client is built only when `sharedClient` is first touched, using the
     * default proxy selector at that moment. `addInterceptor` registers an application
     * interceptor, which runs once per call rather than once per redirect or retry.
     */
    static class OkHttpClientBuilder {
        static OkHttpClient sharedClient = newClientBuilder(true)
                .proxySelector(ProxySelector.getDefault())
                .addInterceptor(CybezoOkHttpClient.networkInterceptor)
                .build();
    }

    public static void clearCookies(Context context) {
        cookieJar.clear(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21 the asynchronous `CookieManager` methods are used and then flushed. Older
        // versions need the deprecated calls plus a `CookieSyncManager` sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }


}
