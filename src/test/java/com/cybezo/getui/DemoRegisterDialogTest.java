/*
 * Checks the register path of the demo prompt against a stub server that is started before and
 * stopped after each test. A signed-in user taps the prompt's confirm button. Once the prompt
 * finishes, the saved token and the login state must be cleared. Two activities must also have
 * been started: sign-in, then the registration page.
 */
package com.cybezo.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybezo.StartTestSupport;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.network.helper.HelperTestEnvironment;
import com.cybezo.network.NetworkManager;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DemoRegisterDialogTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StartTestSupport.startServer();
    }

    @After
    public void tearDown() {
        StartTestSupport.stop(server);
    }

    @Test
    public void registeringFromTheDemoPromptSignsOutAndOpensRegistration() throws Exception {
        StartTestSupport.signedIn(server, "ada@example.test", "ada-pass");
        final DemoRegisterDialog dialog = Robolectric.buildActivity(DemoRegisterDialog.class).setup().get();

        dialog.findViewById(R.id.ok).performClick();

        // Waits until the dialog reports it is finishing, so the sign-out's effects are in place
        // before they are checked.
        HelperTestEnvironment.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        assertNull(SettingProvider.getAuthToken());
        assertFalse(NetworkManager.isLoggedIn());
        // Registration opens on top of sign-in (the most recent start comes first).
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(WebPageLoadActivity.class.getName(), register.getComponent().getClassName());
        // 10002 is the same request code that AccountPagesTest uses to open the registration page.
        assertEquals(10002, register.getIntExtra("request_code", 0));
    }
}
