/*
 * Keeps the two app-wide header sets that the HTTP client's interceptor adds to requests: default
 * headers (client info, product id, User-Agent) and share-link headers. It also offers
 * string-returning GET and POST helpers. `initialize` has to run before requests go out. It builds
 * the user agent, loads cookies, sets the client-info header, registers the default set and then
 * the share set, and finally adds the product id and User-Agent. Because of that registration
 * order, default headers come before share headers on each request.
 */
package com.cybezo.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cybezo.AppDataCache;
import com.cybezo.json.JSON;
import com.cybezo.network.base.BaseHttpCall;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.serverconfig.ServiceConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class NetUtils extends BaseHttpCall {
    public static String deviceId;
    public static DynamicHeaders shareHeaders = new DynamicHeaders();
    public static DynamicHeaders defaultHeaders = new DynamicHeaders();
    public static String userAgent = "OS:Android;";
    public static String clientInfo;

    /**
     * `headers` must be non-null because it is converted to an array. A null body gives a null
     * result. The body is closed in `finally`, and IO failures are rethrown as `NetworkException`.
     */
    public static String getString(String url, Set<Header> headers) throws NetworkException {
        String result = null;
        ResponseBody responseBody = null;
        try {
            responseBody = get(url, headers.toArray(new Header[]{}));
            if (responseBody != null) {
                result = responseBody.string();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw toNetworkException(e);
        }
        finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
        return result;
    }



    /**
     * Same flow as `getString`, but sends `body` by POST.
     */
    public static String postString(String url, RequestBody body, Set<Header> headers) throws NetworkException {
        String result = null;
        ResponseBody responseBody = null;
        try {
            responseBody = post(url, body, headers.toArray(new Header[]{}));
            if (responseBody != null) {
                result = responseBody.string();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw toNetworkException(e);
        }
        finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
        return result;
    }

    public static void refreshAuthToken() {
        // The product id header is added only when the configured id is non-empty.
        if (!TextUtils.isEmpty(ServiceConfig.getProductId())) {
            defaultHeaders.addHeader("X-Custom-ProductId", ServiceConfig.getProductId());
        }
        // Uses `userAgent` as it is at call time, which is why `initialize` builds it before
        // calling this.
        defaultHeaders.addHeader("User-Agent", userAgent);
    }

    public static void initialize(Context context) {
        StringBuilder sb = new StringBuilder();
        // Builds a string such as "OS:Android;VERSION:<version
        // name>;VERSION.SDK_INT:<level>;ID:<build id>;".
        sb.append("OS:").append("Android").append(";");
        sb.append("VERSION:").append(SystemHelper.getVersionName(context)).append(";");
        sb.append("VERSION.SDK_INT:").append(Build.VERSION.SDK_INT).append(";");
        sb.append("ID:").append(Build.ID).append(";");
        userAgent = sb.toString();

        CybezoOkHttpClient.initCookies(context);
        updateClientInfo(context);
        // Default headers are registered first, so on each request they are appended before the
        // share headers.
        CybezoOkHttpClient.addDynamicHeaders(defaultHeaders);
        CybezoOkHttpClient.addDynamicHeaders(shareHeaders);
        refreshAuthToken();
    }

    public static void addHeaderName(String headerName) {
        // Any request whose path contains this name is sent without the share-link headers.
        shareHeaders.addHeaderName(headerName);
    }

    public static void setShareLinkCredentials(String shareToken, String verificationCode) {
        // Both headers go onto every later request not excluded by a header name, until
        // `clearShareLinkCredentials` runs.
        shareHeaders.addHeader("Share-Link-Token", shareToken);
        shareHeaders.addHeader("Share-Link-Verification-Code", verificationCode);
    }

    public static void clearShareLinkCredentials() {
        shareHeaders.removeHeader("Share-Link-Token");
        shareHeaders.removeHeader("Share-Link-Verification-Code");
    }

    public static void updateClientInfo(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("versionNumber", SystemHelper.getVersionName(context));
        params.put("deviceType", "Android");
        params.put("systemVersion", "Android " + Build.VERSION.RELEASE);
        params.put("scale", context.getResources().getDisplayMetrics().density);
        try {
            // `appName` and `deviceName` are URL-encoded as UTF-8. If encoding throws, those two
            // keys are left out and the header is still built.
            params.put("appName", URLEncoder.encode(SystemHelper.getAppName(context), "utf-8"));
            params.put("deviceName", URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("version_check_enabled", false);
        String variable = "language";
        String key = SettingProvider.localeToTag(AppDataCache.getLocale());
        params.put(variable, key);
        deviceId = SystemHelper.getDeviceId(context);
        // The `Device-ID` key is included only when a device id could be read.
        if (deviceId != null) {
            params.put("Device-ID", deviceId);
        }
        // The map is a `HashMap`, so the key order in the JSON is not fixed.
        clientInfo = JSON.toJson(params);
        if (clientInfo != null) {
            // Removing first replaces any older client-info value instead of leaving it beside the
            // new one.
            defaultHeaders.removeHeader("cybezo-client-info");
            defaultHeaders.addHeader("cybezo-client-info", clientInfo);
        }
    }

    public static List<Header> getHeaders() {
        // Returns the live list, so changes to it affect the next requests that carry share
        // headers.
        return shareHeaders.headers;
    }

    public static void clearShareHeaderNames() {
        // With no names left, share headers go onto requests for every path.
        shareHeaders.clearHeaderNames();
    }
}
