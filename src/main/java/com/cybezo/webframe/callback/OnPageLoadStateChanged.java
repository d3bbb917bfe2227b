package com.cybezo.webframe.callback;

/**
 * What a page's loading tells its host.
 */
public interface OnPageLoadStateChanged {
    void onPageStarted();

    void onPageTitleChanged(String title);

    void onPageUrlChanged(String url);

    void onPageFinished();
}
