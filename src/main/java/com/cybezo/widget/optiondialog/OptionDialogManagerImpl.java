package com.cybezo.widget.optiondialog;

import android.support.v4.app.FragmentManager;

import com.cybezo.dialog.toast.ToastType;

/**
 * What shows a page's option dialogs and toasts: every screen (BaseActivity) is one.
 */
public interface OptionDialogManagerImpl {
    FragmentManager getSupportFragmentManager();

    void showToast(String message, ToastType type);
}
