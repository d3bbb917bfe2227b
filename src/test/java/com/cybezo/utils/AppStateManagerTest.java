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

    @Test
    public void aReturnToTheForegroundIsToldAndLiveActivitiesAreKnown() {
        AppStateManager manager = AppStateManager.getInstance();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(manager);
        final int[] foreground = {0};
        AppStateManager.OnStateChangeListener listener = new AppStateManager.SimpleStateChangeListener() {
            @Override
            public void onAppForeground(Activity activity) {
                foreground[0]++;
            }
        };
        manager.registerListener(listener);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, foreground[0]);
        assertTrue(AppStateManager.isActivityAlive(Activity.class));
        controller.pause().stop();
        controller.start().resume();
        assertEquals(1, foreground[0]);

        controller.pause().stop().destroy();
        assertFalse(AppStateManager.isActivityAlive(Activity.class));
        manager.unregisterListener(listener);
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(manager);
    }
}
