package com.cybezo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows which activities are alive and whether the app is in the foreground, from the activity
 * lifecycle callbacks it is registered for (Application.registerActivityLifecycleCallbacks), and
 * tells listeners when the app comes back to the foreground or goes to the background.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    public interface OnStateChangeListener {
        void onAppForeground(Activity activity);

        void onAppBackground(Activity activity);
    }

    public static class SimpleStateChangeListener implements OnStateChangeListener {
        @Override
        public void onAppForeground(Activity activity) {
        }

        @Override
        public void onAppBackground(Activity activity) {
        }
    }

    private static final AppStateManager instance = new AppStateManager();

    private final List<Activity> activities = new ArrayList<>();
    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private int startedCount;
    private boolean everStarted;

    public static AppStateManager getInstance() {
        return instance;
    }

    public void registerListener(OnStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnStateChangeListener listener) {
        listeners.remove(listener);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Whether an activity of this class is alive.
     */
    public static boolean isActivityAlive(Class<? extends Activity> activityClass) {
        for (Activity activity : instance.activities) {
            if (activityClass.isInstance(activity) && isActivityAlive(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A context is usable unless it is an activity that is finishing or gone.
     */
    public static boolean isContextValid(Context context) {
        return context != null && (!(context instanceof Activity) || isActivityAlive((Activity) context));
    }

    /**
     * Whether this app's service whose class has the given simple name is running.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        return findService(context, serviceName) != null;
    }

    /**
     * Stops this app's service whose class has the given simple name, if it runs.
     */
    public static void finishService(Context context, String serviceName) {
        ActivityManager.RunningServiceInfo service = findService(context, serviceName);
        if (service != null) {
            context.stopService(new Intent().setComponent(service.service));
        }
    }

    private static ActivityManager.RunningServiceInfo findService(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (context.getPackageName().equals(info.service.getPackageName()) && info.service.getClassName().endsWith("." + serviceName)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            // The first start is the launch, not a return to the foreground.
            if (everStarted) {
                for (OnStateChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onAppForeground(activity);
                }
            }
            everStarted = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            for (OnStateChangeListener listener : new ArrayList<>(listeners)) {
                listener.onAppBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
