/*
 * Robolectric tests of the application against a stub server: what it sets up at start, how an
 * ended or signed-out session leads back to sign-in, and whether offline records from an earlier
 * run survive a restart. setUp starts the server for each test. tearDown lets pending work finish,
 * clears the session and the cached user, then stops the server, so no test inherits another's
 * sign-in.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.coredata.OfflineRecordService;
import com.cybezo.framework.BaseActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.transfer.TransferUpdateable;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.helper.HelperTestEnvironment;
import com.cybezo.network.restful.NetConfig;
import com.cybezo.network.restful.SsoApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.storage.StorageProvider;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CybezoApplicationTest {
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
    public void theApplicationSetsUpStorageDatabaseSettingsAndNetworkAtStart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CybezoApplication);
        assertNotNull(StorageProvider.getStorage("user_sync_config"));
        // The FileItem table must be empty on a fresh start.
        assertEquals(0, CoreData.getInstance().dao(FileItem.class).queryAll().size());
        assertNotNull(CybezoConfiguration.cacheDir);
        assertNotNull(AppDataCache.getLocale());
        assertTrue(NetEngine.getConfig() instanceof NetConfig);
        // The message shows the actual user agent if the prefix check fails.
        assertTrue(NetUtils.userAgent, NetUtils.userAgent.startsWith("OS:Android;VERSION:1.0;"));
        assertTrue(CybezoConfiguration.appRunning);
        // Building and resuming a BaseActivity is what registers it with AppStateManager, which
        // the next line checks.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertTrue(AppStateManager.isActivityAlive(BaseActivity.class));
        assertEquals(activity.getOriginContext().getApplicationContext(), RuntimeEnvironment.getApplication());
    }

    /**
     * A session ended on the server (signed out elsewhere): the page's error handling confirms the
     * logout and the application clears the session and opens sign-in.
     */
    @Test
    public void anEndedSessionTakesTheUserToSignIn() throws Exception {
        StartTestSupport.signedIn(server, "ben@example.test", "ben-pass");
        // Set to true so the final assertion proves that the logout handling reset it.
        CybezoConfiguration.userInfoLoaded = true;
        // Only the server ends the session here; the local token stays, so the account request
        // below is rejected as authentication_failed.
        NetEngine.request(SsoApi.logout()).execute();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        try {
            NetEngine.request(UserApi.getAccountInfo()).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.authentication_failed, e.getExceptionType());
            // The activity must report the authentication failure as handled.
            assertTrue(activity.handleException(e));
        }

        // The sign-in screen is started asynchronously after handleException, so the test polls
        // for a started activity before reading it.
        HelperTestEnvironment.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes sign-in replace the whole task rather than stack on top of the
        // signed-in screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(SettingProvider.getAuthToken());
        assertNull(AppDataCache.getCurrentUser());
        assertFalse(CybezoConfiguration.userInfoLoaded);
    }

    /**
     * Signing out as the account page does: the server ends the session, the local one is
     * cleared, and the application opens sign-in.
     */
    @Test
    public void signingOutEndsTheSessionAndOpensSignIn() throws Exception {
        StartTestSupport.signedIn(server, "ben@example.test", "ben-pass");
        // The token is saved so it can be put back after the local clear, to prove the server no
        // longer accepts it.
        String token = NetworkManager.getAuthToken();

        NetEngine.request(SsoApi.logout()).execute();
        // Clearing the local session before onLogout matches the order the account page's sign-out
        // uses.
        NetworkManager.clearSession(RuntimeEnvironment.getApplication());
        ((CybezoApplication) RuntimeEnvironment.getApplication()).onLogout();

        assertEquals(UserLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(NetworkManager.isLoggedIn());
        // Restoring the old token after the clear tests the server side alone: the request is made
        // with it and must still fail.
        NetworkManager.setAuthToken(token);
        try {
            NetEngine.request(UserApi.getAccountInfo()).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.authentication_failed, e.getExceptionType());
        }
    }

    /**
     * An offline copy stored on an earlier run keeps its row when, after the app starts again, the
     * copy of another file ends and is stored as the offline helper stores it.
     */
    @Test
    public void offlineRecordsOfAnEarlierRunSurviveANewOneAfterARestart() {
        // Each process starts the counter at 0: the earlier run stored the first file's copy.
        TransferUpdateable.INDEX = 0;
        FileItem first = new FileItem();
        first.id = 1;
        OfflineRecordService.getInstance().update(new OfflineRecord(new OfflineItem(first, PreviewType.Category.pdf)));
        // A new process, and the application starts.
        TransferUpdateable.INDEX = 0;
        // onCreate runs the application's start-up again in the same process, standing for the
        // restart.
        RuntimeEnvironment.getApplication().onCreate();
        FileItem second = new FileItem();
        second.id = 2;
        OfflineRecordService.getInstance().update(new OfflineRecord(new OfflineItem(second, PreviewType.Category.pdf)));

        // Both records were made after INDEX was reset to 0, so the test fails if storing the
        // second one replaces the first.
        assertEquals(2, OfflineRecordService.getInstance().findAll().size());
    }
}
