package com.cybezo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cybezo.AppDataCache;
import com.cybezo.MainActivity;
import com.cybezo.MainActivityTest;
import com.cybezo.getui.DemoRegisterDialog;
import com.cybezo.json.JSON;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The main tabs open with a session the server has ended: the auth token expired and its refresh
 * token no longer known.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.PlainTabHost.class, MainActivityTest.PlainTabSpec.class})
public class SessionEndTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
        server.server.expireToken(NetworkManager.getAuthToken());
        SettingProvider.saveAuthInfo(NetworkManager.getAuthToken(), "refresh-token-no-longer-known", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the tabs and returns the first page the ended session opens. */
    private Intent startTabs() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        SignedInServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theLogoutIsConfirmedAndSignInOpens() throws Exception {
        Intent signIn = startTabs();
        assertEquals(UserLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertNull(SettingProvider.getAuthToken());
        assertNull(AppDataCache.getCurrentUser());
    }

    @Test
    public void aDemoUserIsAskedToRegisterAndRegistrationOpens() throws Exception {
        JsonObject demo = new JsonParser().parse(JSON.toJson(AppDataCache.getCurrentUser())).getAsJsonObject();
        demo.addProperty("is_demo_user", true);
        AppDataCache.setCurrentUser(JSON.fromJson(demo.toString(), UserInfo.class));

        Intent prompt = startTabs();
        assertEquals(DemoRegisterDialog.class.getName(), prompt.getComponent().getClassName());
        DemoRegisterDialog dialog = Robolectric.buildActivity(DemoRegisterDialog.class, prompt).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Other requests of the ended session ask again; the prompt on top takes them.
        }
        dialog.findViewById(R.id.ok).performClick();
        SignedInServer.await(() -> dialog.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPageLoadActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals(10002, registration.getIntExtra("request_code", 0));
        assertNull(SettingProvider.getAuthToken());
    }
}
