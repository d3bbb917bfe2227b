package com.cybezo.webframe;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads every link inside the page, and tells the page's listener when loading starts and ends.
 */
class WebPage$1 extends WebViewClient {
    final WebPage page;

    WebPage$1(WebPage page) {
        this.page = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        page.showLoadingView();
        if (page.pageLoadStateListener != null) {
            page.pageLoadStateListener.onPageStarted();
            page.pageLoadStateListener.onPageUrlChanged(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        page.hideLoadingView();
        if (page.pageLoadStateListener != null) {
            page.pageLoadStateListener.onPageFinished();
        }
    }
}
