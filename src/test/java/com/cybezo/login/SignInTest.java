/*
 * Follows sign-in from the launcher to the main tabs against a stub server that is started and
 * stopped around each test. openSignInPage starts the router, checks that it opens sign-in, clicks
 * the sign-in button, and builds the web page from the intent that click started. The tests then
 * submit the form as the page's script would and hand the answer to the JavaScript bridge on a
 * separate thread. They cover a good sign-in, a wrong password, and a server that goes away
 * between the answer and the bridge call.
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
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.MainActivity;
import com.cybezo.StartTestSupport;
import com.cybezo.network.NetworkManager;
import com.cybezo.router.RouterActivity;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.cybezo.webframe.Webpagecallback;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * From the launcher through the sign-in page (its script's calls made as the browser would) to the
 * main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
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
     * The launcher opens sign-in; its button opens the server's sign-in page.
     */
    private ActivityController<WebPageLoadActivity> openSignInPage(ActivityController<UserLoginActivity> login) {
        // The router is only checked for starting UserLoginActivity. The sign-in activity used
        // afterwards is the one the caller built.
        Robolectric.buildActivity(RouterActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        login.get().findViewById(R.id.login_button).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // 10001 is the request code of the sign-in page.
        assertEquals(10001, page.getIntExtra("request_code", 0));
        return Robolectric.buildActivity(WebPageLoadActivity.class, page).setup();
    }

    private static ShadowWebView webViewOf(WebPageLoadActivity activity) {
        return shadowOf((WebView) ((ViewGroup) activity.webPage).getChildAt(0));
    }

    @Test
    public void signingInOnThePageSavesTheSessionAndOpensTheMainTabs() throws Exception {
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class).setup();
        ActivityController<WebPageLoadActivity> page = openSignInPage(login);
        ShadowWebView webView = webViewOf(page.get());
        String url = webView.getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getUrl() + "/mobile/auth/login?api_key="));
        // The served page must call into the bridge.
        assertTrue(StartTestSupport.http(url, null)[1].contains("fangcloud.onJsLoaded"));

        // The page's script hands the server's answer to the bridge, on the bridge's own thread.
        final String answer = StartTestSupport.submitSignInForm(server, "ben@example.test", "ben-pass")[1];
        final Webpagecallback bridge = (Webpagecallback) webView.getJavascriptInterface("fangcloud");
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.onJsLoaded(answer);
            }
        });
        // Joining before the main looper is idled ensures that work onJsLoaded posted to the UI
        // thread runs before the checks.
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.get().isFinishing());
        assertEquals(NetworkManager.getAuthToken(), SettingProvider.getAuthToken());
        assertEquals("Ben Designer", AppDataCache.getCurrentUser().name);
        // Pausing and resuming the sign-in activity, now signed in, is what leads it to start
        // MainActivity and finish.
        login.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void aWrongPasswordGetsTheServersErrorOnThePage() throws Exception {
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class).setup();
        ActivityController<WebPageLoadActivity> page = openSignInPage(login);

        String[] answer = StartTestSupport.submitSignInForm(server, "ben@example.test", "wrong");

        // The page's script shows the answer's message in its error line and leaves the bridge alone.
        assertEquals("401", answer[0]);
        // The body is passed as the message, so a failure shows the server's answer.
        assertTrue(answer[1], answer[1].contains("\"message\":\"Wrong login or password\""));
        // The page's script, fetched from the loaded URL, must write answer.message into its error
        // element.
        assertTrue(StartTestSupport.http(webViewOf(page.get()).getLastLoadedUrl(), null)[1].contains("getElementById('error').textContent = answer.message"));
        assertFalse(page.get().isFinishing());
        assertNull(SettingProvider.getAuthToken());
    }

    /**
     * The bridge calls in on its own thread; the error is shown on the UI thread.
     */
    @Test
    public void aServerThatCannotBeReachedAfterSignInIsReportedAndThePageCloses() throws Exception {
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class).setup();
        ActivityController<WebPageLoadActivity> page = openSignInPage(login);
        final String answer = StartTestSupport.submitSignInForm(server, "ben@example.test", "ben-pass")[1];
        final Webpagecallback bridge = (Webpagecallback) webViewOf(page.get()).getJavascriptInterface("fangcloud");
        // The server stops after the answer is already in hand, so only the calls the app makes
        // after sign-in fail.
        server.stop();
        // A one-element array lets the anonymous Runnable hand a throwable back to the test
        // thread.
        final Throwable[] failure = {null};
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bridge.onJsLoaded(answer);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        // onJsLoaded must not throw on the bridge thread; the failure is reported through a toast
        // instead.
        assertNull(failure[0]);
        assertTrue(page.get().isFinishing());
        // The latest toast must show the timeout-and-retry string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exception_time_out_and_retry),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
