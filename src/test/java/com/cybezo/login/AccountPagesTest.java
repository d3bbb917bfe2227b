/*
 * Exercises the web account pages of WebPageLoadActivity against a stub server that is started and
 * stopped around each test. Each test opens the page with a request code: 10002 for register,
 * 10003 for email, 10004 for phone and 10005 for QR sign-in. It then checks the loaded URL, posts
 * the form the page's script would send, and where needed passes the server's answer to the page's
 * JavaScript bridge. Finally it checks whether the page finished and what the saved token and the
 * cached user hold.
 */
package com.cybezo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cybezo.AppDataCache;
import com.cybezo.StartTestSupport;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkManager;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.cybezo.webframe.Webpagecallback;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The account pages other than sign-in: register, change email, change phone and PC sign-in by QR
 * code, with their scripts' calls made as the browser would.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StartTestSupport.startServer();
    }

    @After
    public void tearDown() {
        StartTestSupport.stop(server);
    }

    /**
     * A null user or QR URL is put as a null extra. setup takes the activity through create, start
     * and resume before it is returned.
     */
    private static ActivityController<WebPageLoadActivity> open(int requestCode, UserInfo user, String qrUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageLoadActivity.class)
                .putExtra("request_code", requestCode).putExtra("user", user).putExtra("qr_login_url", qrUrl);
        return Robolectric.buildActivity(WebPageLoadActivity.class, intent).setup();
    }

    private static ShadowWebView webViewOf(WebPageLoadActivity activity) {
        // The WebView is taken as the first child of the activity's webPage container.
        return shadowOf((WebView) ((ViewGroup) activity.webPage).getChildAt(0));
    }

    /** What the page's script posts to the given path (with the page's token, if any): {status, answer}. */
    private String[] post(String path, String authToken, JsonObject form) throws Exception {
        // The form goes out as a JSON body, as the page's script sends it.
        Request.Builder request = new Request.Builder().url(server.getUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), form.toString()));
        if (authToken != null) {
            request.header("Auth-Token", authToken);
        }
        // try-with-resources closes the response once its body is read. The status is returned as
        // text, such as "409".
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new String[]{String.valueOf(response.code()), response.body().string()};
        }
    }

    /** The page's script hands the answer to the bridge, on the bridge's own thread. */
    private static void callBridge(WebPageLoadActivity activity, final String answer) throws Exception {
        // The interface registered under "fangcloud" is the object the page's script calls.
        final Webpagecallback bridge = (Webpagecallback) webViewOf(activity).getJavascriptInterface("fangcloud");
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.onJsLoaded(answer);
            }
        });
        // Joining before the looper is idled means onJsLoaded has returned, so anything it posted
        // to the UI thread runs before the caller's checks.
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject form(String... namesAndValues) {
        JsonObject form = new JsonObject();
        // Arguments come in name-value pairs, so form("email", "a@b") gives {"email":"a@b"}. An
        // odd count throws ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return form;
    }

    @Test
    public void registeringOnThePageSignsTheNewUserIn() throws Exception {
        ActivityController<WebPageLoadActivity> page = open(10002, null, null);
        String url = webViewOf(page.get()).getLastLoadedUrl();
        // The URL is passed as the message, so a failure shows what was loaded.
        assertTrue(url, url.startsWith(server.getUrl() + "/mobile/auth/register?api_key="));
        // The page the server serves must contain the script's call into the bridge.
        assertTrue(StartTestSupport.http(url, null)[1].contains("fangcloud.onJsLoaded"));

        String[] answer = post("/mobile/auth/register", null, form("name", "Dee New", "email", "dee@example.test", "password", "dee-pass"));
        callBridge(page.get(), answer[1]);

        assertTrue(page.get().isFinishing());
        assertEquals(NetworkManager.getAuthToken(), SettingProvider.getAuthToken());
        assertEquals("Dee New", AppDataCache.getCurrentUser().name);
        assertEquals("dee@example.test", AppDataCache.getCurrentUser().getEmail());
    }

    /** A used email is refused on the page; the bridge is not called and nobody is signed in. */
    @Test
    public void anEmailAlreadyRegisteredIsRefused() throws Exception {
        ActivityController<WebPageLoadActivity> page = open(10002, null, null);

        // This address differs from the ben account's only in letter case, yet it is still refused
        // with 409.
        String[] answer = post("/mobile/auth/register", null, form("name", "Ben Again", "email", "BEN@example.test", "password", "x"));

        assertEquals("409", answer[0]);
        // The bridge is never called here, so the page stays open and no token is saved.
        assertFalse(page.get().isFinishing());
        assertNull(SettingProvider.getAuthToken());
    }

    @Test
    public void changingTheEmailOnThePageUpdatesTheCachedUser() throws Exception {
        UserInfo ben = StartTestSupport.signedIn(server, "ben@example.test", "ben-pass");
        ActivityController<WebPageLoadActivity> page = open(10003, ben, null);
        String url = webViewOf(page.get()).getLastLoadedUrl();
        // The current email is carried in the query, URL-encoded, with '@' written as %40.
        assertTrue(url, url.startsWith(server.getUrl() + "/mobile/user_settings/update_email?email=ben%40example.test&"));

        String[] answer = post("/mobile/user_settings/update_email", NetworkManager.getAuthToken(), form("email", "ben@new.test"));
        callBridge(page.get(), answer[1]);

        assertTrue(page.get().isFinishing());
        assertEquals("ben@new.test", AppDataCache.getCurrentUser().getEmail());
        assertTrue(AppDataCache.getCurrentUser().is_email_verified());
    }

    @Test
    public void changingThePhoneOnThePageUpdatesTheCachedUser() throws Exception {
        UserInfo ben = StartTestSupport.signedIn(server, "ben@example.test", "ben-pass");
        ActivityController<WebPageLoadActivity> page = open(10004, ben, null);
        String url = webViewOf(page.get()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getUrl() + "/mobile/user_settings/update_phone?"));

        String[] answer = post("/mobile/user_settings/update_phone", NetworkManager.getAuthToken(), form("phone", "+8613800000000"));
        callBridge(page.get(), answer[1]);

        assertTrue(page.get().isFinishing());
        assertEquals("+8613800000000", AppDataCache.getCurrentUser().getPhone());
    }

    /** An answer without success leaves the page open and the cached user as it was. */
    @Test
    public void aPhoneUsedByAnotherAccountIsRefusedAndThePageStays() throws Exception {
        StartTestSupport.signedIn(server, "ada@example.test", "ada-pass");
        // Ada takes the number first, so it is already in use when Ben tries it.
        post("/mobile/user_settings/update_phone", NetworkManager.getAuthToken(), form("phone", "13800000000"));
        UserInfo ben = StartTestSupport.signedIn(server, "ben@example.test", "ben-pass");
        ActivityController<WebPageLoadActivity> page = open(10004, ben, null);

        String[] answer = post("/mobile/user_settings/update_phone", NetworkManager.getAuthToken(), form("phone", "13800000000"));
        // The refused answer is still passed to the bridge, as the page's script would pass it.
        callBridge(page.get(), answer[1]);

        assertEquals("409", answer[0]);
        assertFalse(page.get().isFinishing());
        // Ben had no phone before, and the refused change must not set one.
        assertNull(AppDataCache.getCurrentUser().getPhone());
    }

    @Test
    public void aQrLoginUrlOnlyLoadsWhenItsHostIsTheServers() throws Exception {
        StartTestSupport.signedIn(server, "ben@example.test", "ben-pass");
        String serverQr = server.getUrl() + "/qr/confirm?code=1";
        // A QR URL on the server's own host is loaded exactly as given.
        assertEquals(serverQr, webViewOf(open(10005, null, serverQr).get()).getLastLoadedUrl());

        ActivityController<WebPageLoadActivity> foreign = open(10005, null, "http://evil.example.test/qr/confirm?code=1");
        assertTrue(foreign.get().isFinishing());
        // A foreign host makes the page finish without loading anything.
        assertNull(webViewOf(foreign.get()).getLastLoadedUrl());
        // A user-info part before the host is refused as well.
        ActivityController<WebPageLoadActivity> userInfo = open(10005, null, "http://x@127.0.0.1/qr/confirm");
        assertTrue(userInfo.get().isFinishing());
    }
}
