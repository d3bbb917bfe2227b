package com.cybezo.framework;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.cybezo.dialog.toast.ToastType;
import com.cybezo.network.NetworkException;

/**
 * What a page (an activity or a fragment) offers the presenters and helpers working for it.
 */
public interface BasePageInterface {
    Context getContext();

    BaseActivity getBaseActivity();

    FragmentManager getSupportFragmentManager();

    void runOnUiThread(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillis);

    /**
     * Returns true when the page handled the exception (dialog, toast or redirect).
     */
    boolean handleException(NetworkException exception);

    void showToast(String message, ToastType type);

    void startActivityForResult(Intent intent, int requestCode);
}
