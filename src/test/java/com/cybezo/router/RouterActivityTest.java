/*
 * Checks that RouterActivity finishes itself and starts UserLoginActivity when no session is
 * stored, and MainActivity once one is.
 */
package com.cybezo.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cybezo.MainActivity;
import com.cybezo.StartTestSupport;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {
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
     * Builds and sets up the launcher, asserts it is finishing, and returns the class name of the
     * activity it started.
     */
    private static String launch() {
        RouterActivity launcher = Robolectric.buildActivity(RouterActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theLauncherOpensSignInWithoutAStoredSessionAndTheTabsWithOne() throws Exception {
        assertEquals(UserLoginActivity.class.getName(), launch());

        // Stores a signed-in session between the two launches, so the second launch takes the
        // other branch.
        StartTestSupport.signedIn(server, "ada@example.test", "ada-pass");

        assertEquals(MainActivity.class.getName(), launch());
    }
}
