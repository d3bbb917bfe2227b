package com.cybezo.webframe;

import android.webkit.JavascriptInterface;

import com.cybezo.webframe.callback.OnJsLoadSuccess;

/**
 * The object a page's script reaches under the name the page was given
 * (WebPage.addJavascriptInterface): the script calls onJsLoaded(json) with its result.
 */
public class Webpagecallback {
    private final OnJsLoadSuccess callback;

    public Webpagecallback(OnJsLoadSuccess callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onJsLoaded(String result) {
        callback.onJsLoaded(result);
    }
}
