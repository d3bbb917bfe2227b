/*
 * Runs the whole start path under Robolectric and prints what the user would see. RouterActivity
 * opens sign-in, the login button opens the web page, and the test posts the form to the stub
 * server itself and passes the answer to the page's JavaScript bridge on a separate thread. It
 * then follows the started-activity intents to MainActivity, waits for the account to load, and
 * visits each of the 4 tabs. For each tab it prints the visible texts once they stop changing.
 * Each handoff is read from Robolectric's record of started activities, so the steps have to run
 * in this order.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.network.helper.HelperTestEnvironment;
import com.cybezo.router.RouterActivity;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.cybezo.webframe.Webpagecallback;
import com.cybezo.widget.view.CustomFragmentTabHost;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (see the README): the app started from its launcher under Robolectric with
 * the stand-in server up, signed in as a seeded user through the sign-in page's bridge, printing
 * what each main tab shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.PlainTabHost.class, MainActivityTest.PlainTabSpec.class})
public class StartAppTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also sets the server URL system property the app reads, so it has to run
        // before any activity is built.
        server = StartTestSupport.startServer();
        // The push service's client id, which device registration waits for.
        SettingProvider.savePushToken("push-client-start");
    }

    @After
    public void tearDown() {
        StartTestSupport.stop(server);
    }

    @Test
    public void startsSignsInAndShowsTheMainTabs() throws Exception {
        // With no stored session, the router's first started activity is taken to be the sign-in
        // screen.
        Robolectric.buildActivity(RouterActivity.class).setup();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class, signIn).setup();
        // Clicking sign-in starts the web page activity, whose intent is read next.
        login.get().findViewById(R.id.login_button).performClick();
        Intent pageIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebPageLoadActivity page = Robolectric.buildActivity(WebPageLoadActivity.class, pageIntent).setup().get();
        // The page's WebView is found by searching its view tree.
        WebView webView = findWebView(page.getWindow().getDecorView());
        System.out.println("Sign-in page: " + shadowOf(webView).getLastLoadedUrl());

        // The page's script posts the form and hands the answer to the bridge, on its own thread.
        final String answer = StartTestSupport.submitSignInForm(server, "ada@example.test", "ada-pass")[1];
        // The bridge is the object the page registered under the name "fangcloud", so the answer
        // enters the app the same way the page script would pass it.
        final Webpagecallback bridge = (Webpagecallback) shadowOf(webView).getJavascriptInterface("fangcloud");
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.onJsLoaded(answer);
            }
        });
        bridgeThread.start();
        // join makes sure the bridge call has finished; idling the main looper then runs whatever
        // it posted to the main thread.
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the sign-in activity is paused and resumed, as when the web page closes, does
        // the test expect it to have started MainActivity.
        login.pause().resume();
        Intent mainIntent = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The account request runs off the main thread, so the current user is read only after
        // userInfoLoaded turns true.
        HelperTestEnvironment.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CybezoConfiguration.userInfoLoaded;
            }
        });
        System.out.println("Signed in as " + AppDataCache.getCurrentUser().name);
        CustomFragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            String name = ((TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_name)).getText().toString();
            // A tab's fragment exists only once its tab has been selected, so the switch comes
            // before getTabFragment.
            tabHost.setCurrentTab(i);
            final View content = main.getTabFragment(MainActivity.tabTags[i]).getView();
            // A tab has loaded when what it shows stops changing.
            final List<String> shown = new ArrayList<>();
            // Each poll advances the main looper 300 ms of virtual time, then sleeps 300 ms of
            // real time for background threads, then idles once more. It succeeds when the text
            // list is not empty and equals the list taken before that poll. For example,
            // ["Loading"] followed by ["Loading","a.pdf"] fails and the poll repeats. shown always
            // keeps the latest list.
            HelperTestEnvironment.await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    List<String> before = texts(content);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                    Thread.sleep(300);
                    shadowOf(Looper.getMainLooper()).idle();
                    List<String> after = texts(content);
                    shown.clear();
                    shown.addAll(after);
                    return !after.isEmpty() && after.equals(before);
                }
            });
            System.out.println("== " + name + " ==");
            for (String text : shown) {
                System.out.println("  " + text);
            }
            // The tab's name is the failure message, so an empty tab can be identified.
            assertFalse(name, shown.isEmpty());
        }
    }

    // Depth-first search in child order; returns the first WebView found, or null when the tree
    // has none.
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts on screen in the page, in layout order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with all their children, so hidden
        // placeholders are not counted as loaded content.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                // Line breaks become spaces so each text prints on one output line; texts that are
                // blank after trimming are dropped.
                texts.add(text.replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
