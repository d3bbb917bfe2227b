package com.cybezo.webframe.callback;

/**
 * A page's script hands its result (JSON) to the app through Webpagecallback. Called on the
 * WebView's JavaScript bridge thread.
 */
public interface OnJsLoadSuccess {
    void onJsLoaded(String result);
}
