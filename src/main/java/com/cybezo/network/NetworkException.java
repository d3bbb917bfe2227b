package com.cybezo.network;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.json.JSON;
import com.cybezo.utils.AppDebug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an ErrorMsg, parsed from a server error body or built from a type. Message text comes from
 * the ErrorMsg or, failing that, from messageMap.
 */
public class NetworkException extends Exception implements Serializable {
    public final static String TAG = "NetworkException";
    private NetworkException$ErrorMsg errorMsg;
    /**
     * Keys are NetExcep constant names. The map is filled by a background thread, so until that
     * thread has run, lookups return null.
     */
    static final HashMap<String, String> messageMap = new HashMap<String, String>();
    private static boolean initialized = false;

    public NetworkException() {
        this(NetworkException$NetExcep.exception_local_unknown);
    }

    public NetworkException(NetworkException$NetExcep exceptionType) {
        errorMsg = new NetworkException$ErrorMsg(exceptionType);
    }

    public NetworkException(NetworkException$NetExcep exceptionType, String message) {
        errorMsg = new NetworkException$ErrorMsg(exceptionType);
        errorMsg.setMessage(message, true);
    }

    /**
     * Any parse failure falls back to using the raw text as the message. A null parse result also
     * falls back, because reading its status_code throws inside the try.
     */
    public NetworkException(String detailMessage) {
        super(detailMessage);
        try {
            errorMsg = JSON.fromJson(detailMessage, NetworkException$ErrorMsg.class);
            AppDebug.d(TAG, " ======>>>>>> exception: status_code " + errorMsg.status_code + " error " + errorMsg.error);
        } catch (Exception e) {
            setMessage(detailMessage);
        }
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        errorMsg = JSON.fromJson(detailMessage, NetworkException$ErrorMsg.class);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    static String lookupMessage(NetworkException$NetExcep excep) {
        // A null type gives "". A type whose text has not been loaded gives null.
        return excep != null ? messageMap.get(excep.name()) : "";
    }

    /**
     * 初始化异常文案
     *
     * @param inited 为true时强制重新初始化
     */
    public static void initExceptionMessage(final Context ctx, final HashMap<String, Integer> idMap, boolean inited) {
        // Loads once unless inited forces a reload. The flag is set before the thread starts, so
        // later calls return at once.
        if (!initialized || inited) {
            AppDebug.log(TAG, "初始化异常报错文案");
            initialized = true;
            if (idMap != null && idMap.size() > 0) {
                final Context context = ctx;
                new Thread() {
                    @Override
                    public void run() {
                        messageMap.clear();
                        for (Map.Entry<String, Integer> entry : idMap.entrySet()) {
                            String excep = entry.getKey();
                            Integer parentId = entry.getValue();
                            // Entries with an empty key or a resource id of zero or less are
                            // skipped.
                            if (!TextUtils.isEmpty(excep) && parentId > 0) {
                                String msg = context.getString(parentId);
                                messageMap.put(excep, msg);
                            }
                        }
                    }
                }.start();
            }

        }
    }

    public NetworkException$NetExcep getExceptionType() {
        return this.errorMsg.getExceptionType();
    }

    @Override
    public String getMessage() {
        String message = errorMsg.getMessage();
        // An empty message falls back to the exception_not_found text.
        if (TextUtils.isEmpty(message)) {
            return lookupMessage(NetworkException$NetExcep.exception_not_found);
        } else {
            return message;
        }
    }

    public int getStatusCode() {
        return errorMsg.status_code;
    }

    public void setMessage(String msg) {
        // The String constructor reaches here when parsing failed, so errorMsg may still be null.
        if (errorMsg == null) {
            errorMsg = new NetworkException$ErrorMsg();
        }
        errorMsg.message = msg;
    }

    @Override
    public String toString() {
        return getStatusCode() + " " + getMessage();
    }
}
