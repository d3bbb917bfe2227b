/*
 * Checks what the app opens once the server has ended the session. In that state the auth token
 * has expired there, and the stored refresh token is one the server does not know. Two paths reach
 * it: starting MainActivity, and resuming a contacts page opened from the mine tab. Each path
 * returns the first activity started afterwards. The tests check that it is the sign-in page or,
 * for a demo user, a register prompt, and that nothing else starts once requests in flight are
 * answered.
 */
package com.cybezo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cybezo.AppDataCache;
import com.cybezo.MainActivity;
import com.cybezo.MainActivityTest;
import com.cybezo.contacts.HomeContactActivity;
import com.cybezo.getui.DemoRegisterDialog;
import com.cybezo.json.JSON;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkManager;
import com.cybezo.settings.HomeMineFragmentV2;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenverel.core.CoreData;

import adapterdelegates.adapter.ListDelegationAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The main tabs open, or the contacts page is shown again, with a session the server has ended:
 * the auth token expired and its refresh token no longer known.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.PlainTabHost.class, MainActivityTest.PlainTabSpec.class})
public class SessionEndTest {
    // Signed in afresh in setUp and stopped in tearDown.
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // With this on, Robolectric throws when an activity the manifest does not declare is
        // started, so each page checked below must be declared.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    private void endSession() {
        // Expires the current auth token on the server side.
        server.server.expireToken(NetworkManager.getAuthToken());
        // Keeps the same auth token locally but pairs it with a refresh token the server does not
        // know, so renewing the session fails as well.
        SettingProvider.saveAuthInfo(NetworkManager.getAuthToken(), "refresh-token-no-longer-known", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the tabs and returns the first page the ended session opens. */
    private Intent startTabs() throws Exception {
        // The session ends before MainActivity is built, so its first requests already meet the
        // expired token.
        endSession();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls the started-activity queue with peek, which leaves the intent in place for
        // getNextStartedActivity to take.
        SignedInServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** No further page is started once the app's requests in flight are answered. */
    private static void assertNoOtherStart() throws Exception {
        // Lets requests in flight be answered, then advances the main looper two seconds so
        // delayed posts run too; any page started by then means a second start.
        SignedInServer.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The contacts page, opened from the mine tab, is shown again after the session ended: the first page that opens. */
    private Intent returnToContactsAfterTheSessionEnded(boolean demoUser) throws Exception {
        // Sets up the local database with the Contact and UserDetail tables, under this test's own
        // file name, before the contacts page opens.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("session_end_test.db").version(1).register(new Class[]{Contact.class, UserDetail.class}));
        SignedInServer.show(new HomeMineFragmentV2()).getView().findViewById(R.id.lin_contacts).performClick();
        // The contacts activity is built from the intent the mine tab's tap started, so it opens
        // with that intent's extras.
        ActivityController<HomeContactActivity> contacts = Robolectric.buildActivity(HomeContactActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        RecyclerView list = contacts.get().findViewById(R.id.list);
        // The list must have more than five rows, so the first load is over before the session
        // ends.
        SignedInServer.await(() -> ((ListDelegationAdapter<?>) list.getAdapter()).getItems().size() > 5);
        // Sets is_demo_user by a JSON round trip: the current user is serialised, the property is
        // added and the object is parsed back into a UserInfo.
        JsonObject user = new JsonParser().parse(JSON.toJson(AppDataCache.getCurrentUser())).getAsJsonObject();
        user.addProperty("is_demo_user", demoUser);
        AppDataCache.setCurrentUser(JSON.fromJson(user.toString(), UserInfo.class));
        endSession();
        // Pausing and resuming makes the page act again with the ended session; the first page it
        // then starts is returned.
        contacts.pause().resume();
        SignedInServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theContactsPageLeftOpenEndsTheSessionOnce() throws Exception {
        // A user who is not a demo user is sent to sign-in, and no further page follows.
        assertEquals(UserLoginActivity.class.getName(), returnToContactsAfterTheSessionEnded(false).getComponent().getClassName());
        assertNoOtherStart();
    }

    @Test
    public void theLogoutIsConfirmedAndSignInOpens() throws Exception {
        Intent signIn = startTabs();
        assertEquals(UserLoginActivity.class.getName(), signIn.getComponent().getClassName());
        // The stored auth token and the cached current user are both cleared when sign-in opens.
        assertNull(SettingProvider.getAuthToken());
        assertNull(AppDataCache.getCurrentUser());
        assertNoOtherStart();
    }

    @Test
    public void aDemoUserIsAskedToRegisterAndRegistrationOpens() throws Exception {
        Intent prompt = returnToContactsAfterTheSessionEnded(true);
        // A demo user gets the register prompt instead of sign-in.
        assertEquals(DemoRegisterDialog.class.getName(), prompt.getComponent().getClassName());
        DemoRegisterDialog dialog = Robolectric.buildActivity(DemoRegisterDialog.class, prompt).setup().get();
        // The prompt must be the only page started while it is shown.
        assertNoOtherStart();
        dialog.findViewById(R.id.ok).performClick();
        SignedInServer.await(() -> dialog.isFinishing());
        // After the prompt finishes, the main looper is run so the page it starts is queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPageLoadActivity.class.getName(), registration.getComponent().getClassName());
        // The registration page must get 10002 in its request_code extra, and the auth token must
        // still be cleared.
        assertEquals(10002, registration.getIntExtra("request_code", 0));
        assertNull(SettingProvider.getAuthToken());
    }
}
