package com.cybezo.framework.dataObtainer;

import android.content.Context;

import com.cybezo.framework.BasePageInterface;
import com.cybezo.network.NetworkException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a page's data off the UI thread: the cached data first when asked, then the fresh data,
 * each handed to onDataObtained on the loading thread (subclasses post view work to the UI).
 */
public abstract class TaskDataObtainer {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    protected final BasePageInterface pageInterface;

    public TaskDataObtainer(BasePageInterface pageInterface) {
        this.pageInterface = pageInterface;
    }

    public Context getContext() {
        return pageInterface.getContext();
    }

    /**
     * @param fresh     load the data through obtainData
     * @param withCache first show what obtainCacheData gives, when it gives anything
     */
    public void obtain(final boolean fresh, final boolean withCache) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (withCache) {
                    Object cache = obtainCacheData();
                    if (cache != null) {
                        onDataObtained(true, cache);
                    }
                }
                if (fresh) {
                    onDataObtained(false, obtainData());
                }
            }
        });
    }

    public void handleError(NetworkException e) {
        pageInterface.handleException(e);
    }

    public abstract Object obtainCacheData();

    public abstract Object obtainData();

    public abstract void onDataObtained(boolean isCache, Object data);
}
