/*
 * Drives the profile flow end to end under Robolectric. A click on the mine tab's user area starts
 * MyUserDetailActivity, and its phone row starts WebPageLoadActivity for a result. The test then
 * does by hand what the page's script would do: it posts the new number to the server's
 * update_phone endpoint with the current auth token and hands the response body to the JavaScript
 * interface registered as "fangcloud". The page's result is fed back to the profile, whose phone
 * row should then show the number. Each started activity is read from a shadow and built
 * explicitly, so the steps must run in this order.
 */
package com.cybezo.contacts.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.network.NetworkManager;
import com.cybezo.settings.HomeMineFragmentV2;
import com.cybezo.settings.MyUserDetailActivity;
import com.cybezo.webframe.Webpagecallback;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The profile, opened from the mine tab, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyUserInfoFragmentTest {
    /**
     * Assigned inside the test rather than in a setup method; tearDown stops it after each test.
     */
    private SignedInServer server;

    /**
     * Gives each test a fresh directory, used below as the cache root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next started intent from the application-wide shadow, so each call consumes one
     * intent and a second call sees the one after it. It fails the assertion if the target class
     * differs, and throws NullPointerException if nothing was started, because
     * getNextStartedActivity then returns null.
     */
    private static Intent next(Activity from, Class<?> page) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Depth-first search of the view tree that returns the first WebView in pre-order, or null
     * when the tree holds none.
     */
    private static WebView webView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test sits in the loop condition, so a plain View ends the loop at once
        // and the cast is only reached for groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePhoneRowOpensTheChangePhonePageWhoseNewPhoneTheProfileShows() throws Exception {
        // Makes Robolectric throw when an activity not declared in the manifest is started, so a
        // wrong target fails here instead of passing silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The cache root is set before the server and the database are created.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("profile_test.db").version(1)
                .register(new Class[]{OfflineItem.class, OfflineRecord.class}));
        HomeMineFragmentV2 tab = SignedInServer.show(new HomeMineFragmentV2());
        tab.getView().findViewById(R.id.user_info_area).performClick();
        // The profile activity is built from the intent recorded by the click, because Robolectric
        // only records activity starts.
        FragmentActivity profile = Robolectric.buildActivity(MyUserDetailActivity.class, next(tab.getActivity(), MyUserDetailActivity.class)).setup().get();
        TextView phone = profile.findViewById(R.id.phone);
        // Before any edit, the row shows the placeholder text.
        assertEquals("Tap to edit", phone.getText().toString());

        // Ada signs in by email, so the row holds her phone.
        profile.findViewById(R.id.lin_phone).performClick();
        // A start for a result is recorded on the profile activity's own shadow, not on the
        // application shadow that next() reads.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        // The request code is also carried as an intent extra. A missing extra reads as 0 and
        // fails the check.
        assertEquals(10004, request.intent.getIntExtra("request_code", 0));
        WebPageLoadActivity page = Robolectric.buildActivity(WebPageLoadActivity.class, request.intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        // Only the prefix up to the '?' is checked, so the query parameters may vary.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.server.getUrl() + "/mobile/user_settings/update_phone?"));

        // The page's script posts the new phone and hands the answer to the bridge.
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.server.getUrl() + "/mobile/user_settings/update_phone")
                .header("Auth-Token", NetworkManager.getAuthToken())
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"phone\":\"13900000000\"}")).build()).execute().body().string();
        // The cast requires the object registered under that name to be a Webpagecallback.
        Webpagecallback bridge = (Webpagecallback) shadowOf(web).getJavascriptInterface("fangcloud");
        // onJsLoaded runs on a separate thread, as a WebView's JavaScript interface calls do. join
        // waits for it, and the following idle runs whatever it posted to the main looper.
        Thread thread = new Thread(() -> bridge.onJsLoaded(answer));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // Delivers the page's result code and data to the profile as the result of the recorded
        // request.
        shadowOf(profile).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Only the prefix is checked, so any text after the number on the row does not matter.
        SignedInServer.await(() -> phone.getText().toString().startsWith("13900000000"));
    }
}
