package com.cybezo.webframe;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Tells the page's listener the title of the loaded page.
 */
class WebPage$2 extends WebChromeClient {
    final WebPage page;

    WebPage$2(WebPage page) {
        this.page = page;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (page.pageLoadStateListener != null) {
            page.pageLoadStateListener.onPageTitleChanged(title);
        }
    }
}
