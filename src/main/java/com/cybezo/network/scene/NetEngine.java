/*
 * Static hub holding one process-wide Config and a shared fixed thread pool. The getters for base
 * URL, JSON converter and request converter all read the stored Config, so setConfig must run
 * before any of them, or they throw NullPointerException. request picks a POST or GET target from
 * the params' method and returns that target's NetRequest.
 */
package com.cybezo.network.scene;

import com.cybezo.network.scene.request.NetRequest;
import com.cybezo.network.scene.target.GetTarget;
import com.cybezo.network.scene.target.PostTarget;
import com.cybezo.network.scene.target.Target;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NetEngine {
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size is the processor count clamped to 3..6: 2 cores give 3 threads, and 8 cores give
     * 6.
     */
    private static final int poolSize = Math.max(3, Math.min(processorCount,6));
    private static final Executor executor = Executors.newFixedThreadPool(poolSize);
    private static Config config;

    public static <T> NetRequest<T> request(NetParams<T> params){
        // Any method other than POST, including the GET default, goes to a GetTarget.
        if (params.getMethod() == NetParams.Method.POST) {
            return new PostTarget().request(params);
        } else {
            return new GetTarget().request(params);
        }
    }

    @Deprecated
    public static Target newPostTarget() {
        return new PostTarget();
    }

    public static void setConfig(Config config) {
        NetEngine.config = config;
    }

    @Deprecated
    public static Target newGetTarget() {
        return new GetTarget();
    }

    public static Config getConfig() {
        return config;
    }

    public static JSONConvert getJsonConvert() {
        return config.getJsonConvert();
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static RequestConvert getRequestConvert() {
        return config.getRequestConvert();
    }

    public static String getBaseUrl() {
        return config.getBaseUrl();
    }

}
