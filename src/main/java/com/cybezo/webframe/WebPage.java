/*
 * A FrameLayout that hosts a configured WebView with a loading overlay on top, and reports page
 * events to an optional listener. Every constructor runs initWebView, which sets up JavaScript,
 * storage, zoom and cache, adds the WebView and then the overlay, and installs two clients.
 * InPageWebViewClient shows the overlay when a page starts and hides it when the page finishes.
 * Both clients read pageLoadStateListener at each callback, so a listener set after construction
 * still receives start, URL, finish and title events. Navigation and data-clearing calls go
 * straight to the WebView.
 */
package com.cybezo.webframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cybezo.webframe.callback.OnPageLoadStateChanged;
import com.cybezo.xmut.R;

import java.util.HashMap;

public class WebPage
        extends FrameLayout {

    /**
     * Overlay shown while a page loads.
     */
    private View loadingView;
    WebView webView;
    /**
     * May be null; every callback checks it before use.
     */
    OnPageLoadStateChanged pageLoadStateListener;

    public WebPage(Context context) {
        this(context, null);
    }

    public WebPage(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }

    public WebPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        Context context = getContext();
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays pages out at their own width and zooms out to fit
        // the view; pinch zoom works while the on-screen zoom buttons stay hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Passwords, form data and the database store are not kept, and the app cache is turned
        // off below.
        webSettings.setSavePassword(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setSaveFormData(false);
        // In the SDK LOAD_DEFAULT is -1, so OR-ing it with LOAD_CACHE_ELSE_NETWORK still yields -1
        // and the mode set is LOAD_DEFAULT.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT | WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, params);
        loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        loadingView.bringToFront();
        // Added after the WebView, so the FrameLayout draws it on top.
        addView(loadingView);
        // Both clients keep this page so they can reach the overlay and the current listener.
        webView.setWebViewClient(new InPageWebViewClient(this));
        webView.setWebChromeClient(new TitleChromeClient(this));
        // 移除系统默认注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * 注入 JavaScript 接口对象。
     *
     * @param obj 调用的接口
     * @param interfaceName 调用的接口方法
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(String interfaceName, Object obj) {
        if (webView != null) {
            // The name comes first here, unlike WebView's own method, which takes the object
            // first; the page's scripts can then reach the object's exposed methods under that
            // name.
            webView.addJavascriptInterface(obj, interfaceName);
        }

    }

    /**
     * 加载指定链接。
     *
     * @param url 请求链接
     * @param header 请求头
     */
    public void loadUrl(String url, HashMap<String, String> header) {
        // The overlay is shown before the request starts, and onPageStarted shows it again for
        // each later navigation.
        showLoadingView();
        webView.loadUrl(url, header);
    }

    /**
     * 判断页面是否可以继续后退。
     *
     * @return 是否可以后退
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * 清除webView的历史缓存与Form表单缓存。
     */
    public void clearWebData() {
        webView.clearHistory();
        webView.clearFormData();
        // Passing true also removes cached files on disk, not just those in memory.
        webView.clearCache(true);
    }

    /**
     * 后退页面
     *
     * @return 是否可以后退
     */
    public boolean goBack() {
        // Returns true only when a back step was made.
        boolean result = webView != null && webView.canGoBack();
        if (result) {
            webView.goBack();
        }
        return result;
    }

    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void setOnPageLoadStateChanged(OnPageLoadStateChanged pageLoadStateListener) {
        this.pageLoadStateListener = pageLoadStateListener;
    }

    /**
     * Loads every link inside the page, and tells the page's listener when loading starts and ends.
     */
    static class InPageWebViewClient extends WebViewClient {
        final WebPage page;

        InPageWebViewClient(WebPage page) {
            this.page = page;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Listener order for each page: onPageStarted, then onPageUrlChanged with the new URL.
            page.showLoadingView();
            if (page.pageLoadStateListener != null) {
                page.pageLoadStateListener.onPageStarted();
                page.pageLoadStateListener.onPageUrlChanged(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the overlay for every finished page, including ones the user navigated to.
            page.hideLoadingView();
            if (page.pageLoadStateListener != null) {
                page.pageLoadStateListener.onPageFinished();
            }
        }
    }

    /**
     * Tells the page's listener the title of the loaded page.
     */
    static class TitleChromeClient extends WebChromeClient {
        final WebPage page;

        TitleChromeClient(WebPage page) {
            this.page = page;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (page.pageLoadStateListener != null) {
                // Forwards each title the WebView reports for the current page.
                page.pageLoadStateListener.onPageTitleChanged(title);
            }
        }
    }
}
