/*
 * Sends GET and POST requests through CybezoOkHttpClient with one static auth token shared by all
 * callers, and retries them by recursion. Server errors (5xx) are retried a bounded number of
 * times. Authentication errors are retried after another thread has changed the token, or after a
 * refresh that uses the saved refresh token, and refreshAuthToken runs refreshes one at a time on
 * a lock. Other non-200 answers become a NetworkException parsed from the body, and I/O failures
 * are mapped by toNetworkException. A 200 body is returned still open, and the caller must close
 * it.
 */
package com.cybezo.network.base;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.Header;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import lombok.SneakyThrows;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseHttpCall {

    protected static NetworkException toNetworkException(Exception e) {
        // Connection, DNS, socket and TLS failures all map to exception_know_host. A
        // NetworkException passes through unchanged, and anything else becomes
        // exception_local_unknown.
        if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof SocketException
                || e instanceof SSLException) {
            return new NetworkException(NetworkException.NetExcep.exception_know_host);
        } else if (e instanceof NetworkException) {
            return (NetworkException) e;
        } else {
            return new NetworkException();
        }
    }

    /**
     * Example: serviceCount 0 and 1 each allow one more try and 2 throws service_error, so a
     * server that keeps returning 5xx receives three requests in all.
     */
    private static int maxServiceRetries = 2;

    /**
     * 发送GET请求
     *
     * @param count 已重试次数
     * @param serviceCount 服务端错误后的重试次数
     */
    @SneakyThrows
    private static ResponseBody sendRequest(String apiUrl, int count, int serviceCount, Header... headers) {
        // Read once, so that after an auth failure the code can tell whether the shared token
        // changed while this request was in flight.
        String currentAuth = BaseHttpCall.authToken;
        System.out.println("================================= sendRequest current Auth "
                + (TextUtils.isEmpty(currentAuth) ? currentAuth : "******"));
        ResponseBody responseBody;
        try {
            // No Auth-Token header is sent when no token is set.
            Header auth = !TextUtils.isEmpty(currentAuth) ? new Header("Auth-Token", getAuthToken()) : null;
            Response response = CybezoOkHttpClient.get2(apiUrl, auth, headers);
            if (response == null) {
                throw new NetworkException(NetworkException.NetExcep.unknown);
            }
            responseBody = response.body();
            if (response.code() >= 500) {
                // Closed before the retry so the unused response is released.
                response.close();
                if (serviceCount < maxServiceRetries) {
                    return sendRequest(apiUrl, count + 1, serviceCount + 1, headers);
                } else {
                    throw new NetworkException(NetworkException.NetExcep.service_error);
                }
            } else if (response.code() != 200) {
                // Reading the body with string() consumes it; the parsed error type decides
                // whether to retry.
                NetworkException excep = new NetworkException(responseBody.string());
                // Every retry, whether for 5xx or for auth, bumps count, so auth retries stop once
                // count reaches 5. Auth retries also bump serviceCount, which leaves fewer 5xx
                // retries afterwards.
                if (count < 5) {
                    NetworkException.NetExcep type = excep.getExceptionType();
                    if (type.in(NetworkException.NetExcep.authentication_failed)) {
                        // Retries with the token another thread set after this request read it,
                        // without refreshing again.
                        if (shouldRetryWithNewToken(excep, currentAuth)) {
                            return sendRequest(apiUrl, count + 1, serviceCount + 1, headers);
                        }
                        //认证错误时尝试刷新auth_token
                        if (refreshing && refreshAuthToken()) {
                            return sendRequest(apiUrl, count + 1, serviceCount + 1, headers);
                        }

                    } else if (type.in(NetworkException.NetExcep.auth_token_expired)) {
                        if (refreshAuthToken()) {
                            return sendRequest(apiUrl, count + 1, serviceCount + 1, headers);
                        }
                    }
                    // Any other error type, or a failed refresh, ends with the parsed exception.
                    throw excep;
                } else {
                    throw excep;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw toNetworkException(e);
        }
        return responseBody;
    }

    /**
     * 发送POST请求
     *
     * @param count 已重试次数
     * @param serviceCount 服务端错误后的重试次数
     */
    @SneakyThrows
    private static ResponseBody sendPost(String apiUrl, RequestBody formBody, int count, int serviceCount, Header... headers) {
        // Follows the same flow as sendRequest, but resends the same RequestBody on every retry.
        String currentAuth = BaseHttpCall.authToken;
        System.out.println("================================= sendPost current Auth "
                + (TextUtils.isEmpty(currentAuth) ? currentAuth : "******"));
        ResponseBody responseBody;
        try {
            Header auth = !TextUtils.isEmpty(currentAuth) ? new Header("Auth-Token", getAuthToken()) : null;
            Response response = CybezoOkHttpClient.post2(apiUrl, formBody, auth, headers);
            if (response == null) {
                throw new NetworkException(NetworkException.NetExcep.unknown);
            }
            responseBody = response.body();
            if (response.code() >= 500) {
                response.close();
                if (serviceCount < maxServiceRetries) {
                    return sendPost(apiUrl, formBody, count + 1, serviceCount + 1, headers);
                } else {
                    throw new NetworkException(NetworkException.NetExcep.service_error);
                }
            } else if (response.code() != 200) {
                NetworkException excep = new NetworkException(responseBody.string());
                if (count < 5) {
                    NetworkException.NetExcep type = excep.getExceptionType();
                    if (type.in(NetworkException.NetExcep.authentication_failed)) {
                        if (shouldRetryWithNewToken(excep, currentAuth)) {
                            return sendPost(apiUrl, formBody, count + 1, serviceCount + 1, headers);
                        }
                        // 认证错误时尝试刷新auth_token
                        if (refreshing && refreshAuthToken()) {
                            return sendPost(apiUrl, formBody, count + 1, serviceCount + 1, headers);
                        }

                    } else if (type.in(NetworkException.NetExcep.auth_token_expired)) {
                        if (refreshAuthToken()) {
                            return sendPost(apiUrl, formBody, count + 1, serviceCount + 1, headers);
                        }
                    }
                    throw excep;
                } else {
                    throw excep;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw toNetworkException(e);
        }
        return responseBody;
    }

    protected static ResponseBody post(String apiUrl, RequestBody body, Header... headers) {
        // The public entry points start both retry counters at zero.
        return sendPost(apiUrl, body, 0, 0, headers);
    }

    protected static ResponseBody get(String apiUrl, Header... headers) {
        return sendRequest(apiUrl, 0, 0, headers);
    }

    private static final Object lock = new Object();
    /**
     * True only while a thread is inside refreshAuthToken; the auth-failure path reads it without
     * taking the lock.
     */
    private static boolean refreshing = false;

    /**
     * 认证失败后，尝试用refresh_token重新获取auth_token
     * 尝试获取时加锁
     */
    private static boolean refreshAuthToken() {
        // The lock makes concurrent failures refresh one after another. If a refresh has already
        // saved a later expiry, a thread that waited returns true at once.
        synchronized (lock) {
            refreshing = true;
            try {
                String refreshToken = SettingProvider.getRefreshToken();
                if (TextUtils.isEmpty(refreshToken)) {
                    return false;
                }
                // An expiry still in the future counts as success without contacting the server,
                // and the caller retries with the current token.
                if (SettingProvider.getExpiresAt() > SystemHelper.getCurrentTime()) {
                    return true;
                }

                try {
                    DataTypes.RefreshTokenBundle bundle = (DataTypes.RefreshTokenBundle) NetEngine
                            .request(UserApi.refreshAuthToken(refreshToken)).execute();
                    if (bundle == null) {
                        return false;
                    }

                    // The new tokens are saved first and then installed in memory, so the retry
                    // that follows sends the new auth token.
                    SettingProvider.saveAuthInfo(bundle.auth_token, bundle.refresh_token, bundle.expires_at);
                    NetworkManager.setAuthToken(bundle.auth_token);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            } finally {
                refreshing = false;
            }
        }
    }

    private static boolean shouldRetryWithNewToken(NetworkException excep, String currentAuth) {
        // Example: a request sent with token A fails while another thread has installed B; the
        // shared token is now B, not A, so the request retries with B. A null shared token never
        // triggers a retry.
        return excep.getExceptionType() == NetworkException.NetExcep.authentication_failed && authToken != null
                && !authToken.equals(currentAuth);
    }

    /**
     * Read by every request thread and written through NetworkManager.setAuthToken.
     */
    private static String authToken;

    public static void setAuthToken(String authToken) {
        BaseHttpCall.authToken = authToken;
    }


    public static String getAuthToken() {
        return authToken;
    }
}
