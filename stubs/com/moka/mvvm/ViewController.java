/*
 * Stand-in for the moka MVVM library's ViewController: the view side of a page. setViewModel
 * makes the binder (the generated <Name>BinderImpl beside a <Name>Controller, else a plain
 * ViewBinder), lets it find the views, calls bindView and then the binder's data binding; onCreate
 * follows the page's lifecycle.
 */
package com.moka.mvvm;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ViewController implements LifecycleObserver {
    private final Context context;
    private final View container;
    private ViewBinder viewBinder;

    public ViewController(Context context, View container) {
        this.context = context;
        this.container = container;
    }

    public Context getContext() {
        return context;
    }

    public ViewBinder getViewBinder() {
        return viewBinder;
    }

    public void setViewModel(ViewModel viewModel) {
        viewBinder = createBinder();
        viewBinder.setViewModel(viewModel);
        viewBinder.initView(container);
        bindView(container);
        viewBinder.dataBind();
        viewBinder.dataBindObserver();
    }

    public void bindView(View view) {
    }

    /**
     * Follows the page's onCreate, as the view model's does.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private ViewBinder createBinder() {
        String name = getClass().getName();
        if (name.endsWith("Controller")) {
            String binderName = name.substring(0, name.length() - "Controller".length()) + "BinderImpl";
            try {
                Class<?> type = Class.forName(binderName);
                return (ViewBinder) type.getConstructor(getClass()).newInstance(this);
            } catch (ClassNotFoundException e) {
                // No generated binder: the plain one binds by member names alone.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return new ViewBinder();
    }
}
