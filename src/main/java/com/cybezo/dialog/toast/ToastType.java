package com.cybezo.dialog.toast;

/**
 * How a toast looks: a plain notice or an error.
 */
public enum ToastType {
    info, error
}
