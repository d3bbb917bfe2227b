package com.cybezo.webframe.callback;

import android.content.Context;

/**
 * A page result handler that knows the page it works for.
 */
public abstract class OnJsLoadSuccessWithContext implements OnJsLoadSuccess {
    private final Context context;

    public OnJsLoadSuccessWithContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
