/*
 * Stand-in for the moka MVVM library's ViewModel: the data and commands side of a page, observing
 * the page's lifecycle.
 */
package com.moka.mvvm;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;

public class ViewModel implements LifecycleObserver {
    private final Context context;

    public ViewModel(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
