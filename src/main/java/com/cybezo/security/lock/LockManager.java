package com.cybezo.security.lock;

import android.text.TextUtils;

import com.cybezo.storage.StorageProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's screen lock: a password lock or a gesture lock the user sets, kept in the user's
 * settings. Pages that hand off to another app (dialer, camera, share targets) are skipped once,
 * so coming back from there does not ask for the lock.
 */
public class LockManager {
    private static final LockManager instance = new LockManager();
    private final Set<Class<?>> skipped = new HashSet<>();

    public static LockManager getInstance() {
        return instance;
    }

    public boolean hasPasswordLock() {
        return !TextUtils.isEmpty(StorageProvider.getStorage("user_config").getString2("password_lock"));
    }

    public boolean hasGestureLock() {
        return !TextUtils.isEmpty(StorageProvider.getStorage("user_config").getString2("gesture_lock"));
    }

    /**
     * The next return to a page of this class does not ask for the lock.
     */
    public void ignoreLockFor(Class<?> pageClass) {
        synchronized (skipped) {
            skipped.add(pageClass);
        }
    }
}
