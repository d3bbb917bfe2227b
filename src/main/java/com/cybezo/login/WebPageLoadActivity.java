/*
 * Shows a server web flow in a WebPage, chosen by the "request_code" intent extra: login,
 * register, email update, phone update or QR login, while unknown codes close the activity at
 * once. Each loader builds the URL, registers a JavaScript bridge callback under one interface
 * name and loads the page, adding headers where the flow needs them. The login and register
 * callbacks parse a login response, save the tokens, fetch the account info, cache the user and
 * unread count, and then close. Network errors close the activity. The stored request code also
 * steers the action bar, back handling and the exit animation.
 */
package com.cybezo.login;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.framework.wrapper.CybezoContextWrapper;
import com.cybezo.json.JSON;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.storage.StorageProvider;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.webframe.WebPage;
import com.cybezo.webframe.Webpagecallback;
import com.cybezo.webframe.callback.OnJsLoadSuccessWithContext;
import com.cybezo.webframe.callback.OnPageLoadStateChanged;
import com.cybezo.workbench.message.manager.MessageUnReadManager;
import com.cybezo.xmut.R;
import com.serverconfig.ServiceConfig;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Description：</p>
 * 网页加载类
 */
public class WebPageLoadActivity extends BaseActionBarActivity {
    /**
     * Created in onCreate and used as the content view, so the other methods assume onCreate has
     * run. Several of them still null-check it.
     */
    WebPage webPage;

    /**
     * Read from the "request_code" extra; a missing extra gives 0, which falls into the default
     * branch and closes.
     */
    private int requestCode;

    private Resources resources;

    /**
     * Called from the bridge callbacks, so the finish is posted to the UI thread.
     */
    protected void onLoginSucceeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    protected void onLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webPage = new WebPage(this);
        setContentView(webPage);
        // Title changes refresh the bar through updateTitle; URL changes pass the URL straight to
        // updateActionBar.
        webPage.setOnPageLoadStateChanged(new OnPageLoadStateChanged() {
            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageTitleChanged(String title) {
                // Empty titles are ignored so the bar keeps its last text.
                if (!TextUtils.isEmpty(title)) {
                    updateTitle();
                }
            }


            @Override
            public void onPageUrlChanged(String url) {
                updateActionBar(url);
            }

            @Override
            public void onPageFinished() {

            }
        });
        requestCode = getIntent().getIntExtra("request_code", 0);
        // 10001 loads login, 10002 register, 10003 email update, 10004 phone update and 10005 QR
        // login; any other code finishes.
        switch (requestCode) {
            case 10001:
                loadLoginPage();
                break;
            case 10002:
                loadRegisterPage();
                break;
            case 10003:
                loadEmailUpdatePage();
                break;
            case 10004:
                loadPhoneUpdatePage();
                break;
            case 10005:
                loadQrLoginPage();
                break;
            default:
                supportFinishAfterTransition();
                break;
        }
    }


    private void loadRegisterPage() {
        // The register URL carries api_key in the query. The client info is added as a URL-encoded
        // query parameter only when it is non-null; for example, "a b" is appended as "a+b".
        StringBuilder registerUrl = new StringBuilder(ServiceConfig.getServerUrl() + "mobile/auth/register?api_key=" + NetworkManager.appKey);
        if (NetUtils.clientInfo != null)
            registerUrl.append("&cybezo-client-info").append("=" + URLEncoder.encode(NetUtils.clientInfo));
        webPage.addJavascriptInterface("fangcloud", new Webpagecallback(new OnJsLoadSuccessWithContext(this) {

            @Override
            public void onJsLoaded(String result) {
                try {
                    DataTypes.LoginResponse response = JSON.fromJson(result, DataTypes.LoginResponse.class);
                    // A response counts only when it is non-null, its success flag is set and
                    // auth_token is non-empty; otherwise nothing happens and the page stays open.
                    if (response != null && response.success && !TextUtils.isEmpty(response.auth_token)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Context ctx = getContext();
                                // Only the toast runs on the UI thread; the steps below continue
                                // on the callback's thread.
                                MessageToast.show(ctx, ctx.getString(R.string.registry_success));
                            }
                        });
                        // The token is stored, then the auth info is saved, and only after that is
                        // the account request executed, inline in this callback.
                        NetworkManager.setAuthToken(response.auth_token);
                        SettingProvider.saveAuthInfo(response.auth_token, response.refresh_token, response.expires_at);
                        UserInfo info = (UserInfo) NetEngine.request(UserApi.getAccountInfo()).execute();
                        AppDataCache.setCurrentUser(info);
                        MessageUnReadManager.getInstance().updateUnReadCount(info.getUnread_message_count());
                        onLoginSucceeded();
                    }

                } catch (Exception e) {
                    // A NetworkException from the request is passed on unchanged. Any other
                    // exception, including a parse failure or a null account result, is reported
                    // as a JSON-parse error, and either way the activity closes.
                    if (e instanceof NetworkException)
                        handleException((NetworkException) e);
                    else
                        handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));

                }
            }
        }));
        webPage.loadUrl(registerUrl.toString(), null);
    }

    private void loadLoginPage() {
        CybezoOkHttpClient.clearCookies(this);
        StringBuilder loginUrl = new StringBuilder(ServiceConfig.getLoginUrl() + "?api_key=" + NetworkManager.appKey);
        // The last login name from "app_config" prefills the page; it is added only when one was
        // stored before.
        String lastLogin = StorageProvider.getStorage("app_config").getString2("login");
        if (lastLogin != null) {
            loginUrl.append("&login=" + URLEncoder.encode(lastLogin));
        }
        webPage.addJavascriptInterface("fangcloud", new Webpagecallback(new OnJsLoadSuccessWithContext(this) {
            @Override
            public void onJsLoaded(String result) {
                try {
                    DataTypes.LoginResponse response = JSON.fromJson(result, DataTypes.LoginResponse.class);
                    if (response != null && response.success && !TextUtils.isEmpty(response.auth_token)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Context ctx = getContext();
                                MessageToast.show(ctx, ctx.getString(R.string.login_success));
                            }
                        });
                        NetworkManager.setAuthToken(response.auth_token);
                        SettingProvider.saveAuthInfo(response.auth_token, response.refresh_token, response.expires_at);
                        UserInfo info = (UserInfo) NetEngine.request(UserApi.getAccountInfo()).execute();
                        AppDataCache.setCurrentUser(info);
                        MessageUnReadManager.getInstance().updateUnReadCount(info.getUnread_message_count());
                        // Remembers the phone number for phone logins and the email otherwise, for
                        // the next visit to the login page.
                        StorageProvider.getStorage("app_config").putString2("login", info.isLoginByPhone() ? info.getPhone() : info.getEmail());
                        onLoginSucceeded();
                    }
                } catch (Exception e) {
                    if (e instanceof NetworkException)
                        handleException((NetworkException) e);
                    else
                        handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
                }
            }
        }));
        // Unlike the register flow, login sends the product id and client info as headers rather
        // than as query parameters.
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("X-Custom-ProductId", ServiceConfig.getProductId());
        header.put("cybezo-client-info", NetUtils.clientInfo);
        webPage.loadUrl(loginUrl.toString(), header);
    }


    /**
     * 加载修改邮箱界面
     */
    private void loadEmailUpdatePage() {
        UserInfo info = (UserInfo) getIntent().getSerializableExtra("user");
        StringBuilder urlBuilder = new StringBuilder(ServiceConfig.getServerUrl() + "mobile/user_settings/update_email");
        // A verified or empty email gives just "?". Otherwise "?email=<encoded>&" is added, so the
        // client-info parameter can follow. With no client info, the URL ends in that "?" or "&".
        if (info.is_email_verified() || TextUtils.isEmpty(info.getEmail())) {
            urlBuilder.append("?");
        } else {
            urlBuilder
                    .append("?email=").append(URLEncoder.encode(info.getEmail()))
                    .append("&");
        }
        if (NetUtils.clientInfo != null)
            urlBuilder.append("cybezo-client-info").append("=" + URLEncoder.encode(NetUtils.clientInfo));
        // Unlike the phone flow, the email callback also receives the user read from the intent.
        webPage.addJavascriptInterface("fangcloud", new Webpagecallback(new EmailUpdateCallback(this, info)));
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // The update pages receive the current token as an Auth-Token header, not in the URL.
        headerMap.put("Auth-Token", NetworkManager.getAuthToken());
        webPage.loadUrl(urlBuilder.toString(), headerMap);
    }

    /**
     * 加载修改手机号界面
     */
    private void loadPhoneUpdatePage() {
        UserInfo info = (UserInfo) getIntent().getSerializableExtra("user");
        StringBuilder urlBuilder = new StringBuilder(ServiceConfig.getServerUrl() + "mobile/user_settings/update_phone");
        // Same layout as the email URL, keyed on phone verification and the phone number.
        if (info.is_phone_verified() || TextUtils.isEmpty(info.getPhone())) {
            urlBuilder.append("?");
        } else {
            urlBuilder
                    .append("?phone=").append(URLEncoder.encode(info.getPhone()))
                    .append("&");
        }
        if (NetUtils.clientInfo != null)
            urlBuilder.append("cybezo-client-info").append("=" + URLEncoder.encode(NetUtils.clientInfo));
        webPage.addJavascriptInterface("fangcloud", new Webpagecallback(new PhoneUpdateCallback(this)));
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Auth-Token", NetworkManager.getAuthToken());
        webPage.loadUrl(urlBuilder.toString(), headerMap);
    }

    private void loadQrLoginPage() {
        String pcQRLoginUrl = getIntent().getStringExtra("qr_login_url");
        // The QR URL comes from the intent and is loaded with the Auth-Token header, so it is
        // loaded only when isServerUrl accepts its host; otherwise the activity closes.
        if (!isServerUrl(pcQRLoginUrl)) {
            supportFinishAfterTransition();
            return;
        }
        webPage.addJavascriptInterface("fangcloud", new Webpagecallback(new PCQRLoginCallback(this)));
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Custom-ProductId", ServiceConfig.getProductId());
        headerMap.put("cybezo-client-info", NetUtils.clientInfo);
        headerMap.put("Auth-Token", NetworkManager.getAuthToken());
        webPage.loadUrl(pcQRLoginUrl, headerMap);
    }

    /**
     * Only hides the soft keyboard shown over the page.
     */
    private void releaseWebPage() {
        if (webPage != null)
            SystemHelper.hideSoftInput(webPage);
    }

    /**
     * Accepts only http or https URLs that have a non-empty host and no user-info part, where the
     * host equals, ignoring case, the host of the configured server URL or login URL. Ports and
     * paths are not compared, so the same host on another port still passes.
     */
    private static boolean isServerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (TextUtils.isEmpty(host) || uri.getUserInfo() != null) {
            return false;
        }
        String serverUrl = ServiceConfig.getServerUrl();
        String loginUrl = ServiceConfig.getLoginUrl();
        return (serverUrl != null && host.equalsIgnoreCase(Uri.parse(serverUrl).getHost()))
                || (loginUrl != null && host.equalsIgnoreCase(Uri.parse(loginUrl).getHost()));
    }

    @Override
    public void handleNetworkExceptionWithCallback(NetworkException exception, Runnable callback) {
        // Runs the base handling first, then always closes the activity on the UI thread.
        super.handleNetworkExceptionWithCallback(exception, callback);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Shared close action for the back button and the QR flow's left button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    public void updateActionBar(String url) {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder();
        // Called both with a URL and with a page title. An empty value shows the loading text.
        builder.setTitle(TextUtils.isEmpty(url) ? getString(R.string.loading_1_with_ending) : url);
        builder.setOnBackClickListener(clickListener);
        // The QR flow always shows a Close button. Other flows show it only while the web history
        // can go back, and clear it otherwise.
        if (requestCode == 10005) {
            builder.setLeftText(getString(R.string.close)).setLeftClickListener(clickListener);
        } else {
            if (webPage != null && webPage.canGoBack()) {
                builder
                        .setLeftText(getString(R.string.close))
                        .setLeftClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
            } else {
                builder.setLeftText(null);
            }
        }
        getActionLayoutManager().setParams(builder.build());
    }

    @Override
    public boolean handleException(final NetworkException exception) {
        // Every network error passed here closes the activity. The page's callbacks call this on
        // the JavaScript bridge's thread, so the base handling (toasts, dialogs) and the finish
        // are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebPageLoadActivity.super.handleException(exception);
                finish();
            }
        });
        return true;
    }

    @Override
    public String getPageName() {
        return WebPageLoadActivity.class.toString();
    }

    @Override
    public boolean updateTitle() {
        // An empty title becomes the loading text before it reaches updateActionBar. Either way,
        // this method always reports the title as updated.
        String title = webPage.getTitle();
        if (TextUtils.isEmpty(title)) {
            updateActionBar(getString(R.string.loading_1_with_ending));
        } else {
            updateActionBar(title);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back navigates the web history first; the steps below run only when there is nothing to
        // go back to.
        if (webPage != null && webPage.goBack())
            return;
        if (requestCode == 10002) {
            // In the register flow the keyboard is hidden and a confirmation dialog is shown. Only
            // confirming performs the normal back action; cancelling keeps the page open.
            releaseWebPage();
            BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).createConfirmDialog(getString(R.string.cancel_register_or_not), getString(R.string.ok), getString(R.string.cancel));
            dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
                @Override
                public void onConfirmClicked(View dialogView) {
                    WebPageLoadActivity.super.onBackPressed();
                }
            });
            dialog.showDialog(getBaseActivity(), "register_cancel_tip");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Web data is cleared after the base teardown, each time the activity is destroyed.
        webPage.clearWebData();
    }

    @Override
    public void finish() {
        super.finish();
        // Only the QR login flow plays the exit animation, after finishing.
        if (requestCode == 10005) {
            CybezoAnimationUtils.playExitAnimation(this);
        }
    }

    @Override
    public Resources getResources() {
        // Built once from the locale-applied original context and then reused, so a locale change
        // after the first call is not picked up.
        if (resources == null) {
            resources = CybezoContextWrapper.applyLocale(getOriginContext()).getResources();
        }
        return resources;
    }

    @Override
    public void supportFinishAfterTransition() {
        // Hides the keyboard before finishing. This path is used for unknown request codes and for
        // rejected QR URLs.
        releaseWebPage();
        super.supportFinishAfterTransition();
    }
}
