/*
 * Stand-in for the moka MVVM library's ViewModel: the data and commands side of a page, observing
 * the page's lifecycle (onCreate and onDestroy follow the page's).
 */
package com.moka.mvvm;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ViewModel implements LifecycleObserver {
    private final Context context;

    public ViewModel(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

    /**
     * Runs the runnable on the main thread.
     */
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
