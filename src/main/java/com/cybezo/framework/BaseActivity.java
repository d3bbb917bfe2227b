package com.cybezo.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.framework.wrapper.CybezoContextWrapper;
import com.cybezo.network.NetworkException;
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl;

/**
 * Base of every screen: a name for logs and dialogs, delayed work cancelled with the screen,
 * toasts and network error handling for the presenters working for it.
 */
public class BaseActivity extends FragmentActivity implements BasePageInterface, OptionDialogManagerImpl {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context originContext;
    private boolean destroyed;

    @Override
    protected void attachBaseContext(Context newBase) {
        originContext = newBase;
        super.attachBaseContext(CybezoContextWrapper.wrapWithLocale(newBase));
    }

    /**
     * The context the activity was created with.
     */
    public Context getOriginContext() {
        return originContext;
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Reloads what the page shows; pages with something to reload override it.
     */
    public void refresh() {
    }

    public boolean isActive() {
        return !destroyed && !isFinishing();
    }

    /**
     * MessageBoxFactory shows the error, or hands an ended session to the application.
     */
    @Override
    public boolean handleException(NetworkException exception) {
        if (exception == null || !isActive()) {
            return false;
        }
        return MessageBoxFactory.handleException(this, exception, null, null);
    }

    /**
     * The callback runs after the exception is handled, whether or not it was. It goes to the
     * message boxes directly, so a page whose handleException falls back to this one ends there.
     */
    public void handleNetworkExceptionWithCallback(NetworkException exception, Runnable callback) {
        if (exception != null && isActive()) {
            MessageBoxFactory.handleException(this, exception, null, null);
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void showToast(String message) {
        showToast(message, ToastType.info);
    }

    @Override
    public void showToast(String message, ToastType type) {
        MessageToast.show(this, message, type);
    }

    /**
     * Screens without an action bar have no manager.
     */
    public ActionLayoutManager getActionLayoutManager() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
