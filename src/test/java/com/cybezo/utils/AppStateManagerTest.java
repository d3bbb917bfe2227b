/*
 * Checks that an AppStateManager registered as lifecycle callbacks tells listeners when the app
 * comes back to the foreground and tracks which activity classes are alive. One activity is driven
 * through create, background, return and destroy. The foreground count must stay 0 after the first
 * start and reach 1 only on the return.
 */
package com.cybezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStateManagerTest {
    /** Of a class no other test starts, as those other tests' activities stay alive. */
    public static class TrackedActivity extends Activity {
    }

    @Test
    public void aReturnToTheForegroundIsToldAndLiveActivitiesAreKnown() {
        // A manager of its own: the application's one also counts the activities that other tests
        // left started.
        AppStateManager manager = new AppStateManager();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(manager);
        // An array, so the anonymous listener can change the count.
        final int[] foreground = {0};
        AppStateManager.OnStateChangeListener listener = new AppStateManager.SimpleStateChangeListener() {
            @Override
            public void onAppForeground(Activity activity) {
                foreground[0]++;
            }
        };
        manager.registerListener(listener);

        // setup runs create, start and resume, which is the first launch, not a return; the next
        // assertion holds that at 0.
        ActivityController<TrackedActivity> controller = Robolectric.buildActivity(TrackedActivity.class).setup();
        assertEquals(0, foreground[0]);
        assertTrue(AppStateManager.isActivityAlive(TrackedActivity.class));
        controller.pause().stop();
        // Stopping and then starting again is the one return to the foreground, giving the count
        // of 1.
        controller.start().resume();
        assertEquals(1, foreground[0]);

        controller.pause().stop().destroy();
        // After destroy the class is no longer among the live activities.
        assertFalse(AppStateManager.isActivityAlive(TrackedActivity.class));
        manager.unregisterListener(listener);
        // Both registrations are undone, so the manager stops hearing later lifecycle events.
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(manager);
    }
}
