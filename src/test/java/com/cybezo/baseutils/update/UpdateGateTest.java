/*
 * Drives device registration from a started BaseActivity against a StubServer and checks the
 * blocking screens it can lead to: a forced-update dialog when the server's minimum app version is
 * raised, and a two-step verification page that a back press cannot leave. setUp starts the
 * server, clears UpdateManager's static instance by reflection, and saves a push token before any
 * test calls registerDeviceToken; tearDown stops the server. Registration and the server's answers
 * arrive asynchronously, so each test waits through await before asserting on fragments or started
 * activities.
 */
package com.cybezo.baseutils.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.cybezo.StartTestSupport;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.framework.BaseActivity;
import com.cybezo.network.helper.HelperTestEnvironment;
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
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Device registration as the main page starts it (UpdateManager.registerDeviceToken).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGateTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no server state carries over from one
     * test to the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StartTestSupport.startServer();
        // One manager per process: a test's application starts as a new process would. (A
        // registration of an earlier test may still be waiting for its push token.)
        Field instance = UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, null);
        // The push service's client id, which registration waits for.
        SettingProvider.savePushToken("push-client-1");
    }

    @After
    public void tearDown() {
        StartTestSupport.stop(server);
    }

    /**
     * Thin wrapper so the conditions below can be passed without naming HelperTestEnvironment each
     * time.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        HelperTestEnvironment.await(condition);
    }

    @Test
    public void aVersionTheServerNoLongerAcceptsGetsAnUpdateDialogThatCannotBeCancelled() throws Exception {
        StartTestSupport.signedIn(server, "ada@example.test", "ada-pass");
        // The test relies on raising the server's minimum app version to 2.0 before registration
        // to bring up the update dialog.
        server.setMinAppVersion("2.0");
        final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        // Registration runs asynchronously, so the dialog is awaited rather than asserted right
        // away.
        UpdateManager.getInstance(activity).registerDeviceToken(activity);

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("update_confirm") != null;
            }
        });
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_confirm");
        assertFalse(dialog.isCancelable());
        // A back press on the dialog itself is sent; flushing pending transactions afterwards
        // ensures any queued dismissal would already have removed the fragment, so finding it
        // still there proves the press was refused.
        dialog.getDialog().onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("update_confirm"));
    }

    @Test
    public void aUserWhoMustTurnOnTwoStepVerificationIsKeptThereUntilTheServerSeesItOn() throws Exception {
        // Signs in as cy, the account the test expects the server to require two-step verification
        // for.
        StartTestSupport.signedIn(server, "cy@example.test", "cy-pass");
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();

        UpdateManager.getInstance(main).registerDeviceToken(main);

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The verification page is started as a new activity rather than shown in place,
                // so the test waits for the application to record a started intent.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With a default of true, the assertion fails if the extra is missing, so the intent must
        // carry isIn24Use set to false.
        assertFalse(intent.getBooleanExtra("isIn24Use", true));
        ActivityController<TwoStepVerifyActivity> controller = Robolectric.buildActivity(TwoStepVerifyActivity.class, intent).setup();
        final TwoStepVerifyActivity verify = controller.get();
        // The static flag stays false while the user is held on the page; the final assertion
        // checks that it turns true once verification is on.
        assertFalse(CybezoConfiguration.canShowTwoStepVerify);
        verify.onBackPressed();
        // A back press must not finish the page.
        assertFalse(verify.isFinishing());

        // Two-step is turned on on the server before the tap, so the check that follows finds it
        // enabled.
        server.enableTwoStep(102);
        Fragment dialog = verify.getSupportFragmentManager().findFragmentByTag("two_step_verification_dialog");
        assertFalse(((DialogFragment) dialog).isCancelable());
        dialog.getView().findViewById(R.id.positive).performClick();
        // The check starts 300 ms after the "checking" dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verify.isFinishing();
            }
        });
        controller.destroy();
        assertTrue(CybezoConfiguration.canShowTwoStepVerify);
    }

    @Test
    public void theTwentyFourHourReminderCannotBeBackedOutOfEither() throws Exception {
        StartTestSupport.signedIn(server, "cy@example.test", "cy-pass");
        // As UpdateManager starts it when the server asks for two-step verification within 24 hours.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoStepVerifyActivity.class);
        // Built by hand with isIn24Use true, skipping registration, so only the page's handling of
        // the 24-hour variant is tested.
        intent.putExtra("isIn24Use", true);
        ActivityController<TwoStepVerifyActivity> controller = Robolectric.buildActivity(TwoStepVerifyActivity.class, intent).setup();
        TwoStepVerifyActivity verify = controller.get();
        try {
            DialogFragment dialog = (DialogFragment) verify.getSupportFragmentManager().findFragmentByTag("two_step_verification_dialog");
            dialog.getDialog().onBackPressed();
            // Idling the main looper runs any dismissal that the back press posted before the
            // dialog is looked up again.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(verify.getSupportFragmentManager().findFragmentByTag("two_step_verification_dialog"));
        } finally {
            // In finally so the activity is destroyed even when an assertion fails.
            controller.destroy();
        }
    }
}
