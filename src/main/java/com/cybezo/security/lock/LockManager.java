package com.cybezo.security.lock;

import android.text.TextUtils;

import com.cybezo.security.SecurityUtils;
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

    /**
     * Sets the password lock; only a digest of the password is kept.
     */
    public void setPasswordLock(String password) {
        StorageProvider.getStorage("user_config").putString2("password_lock", SecurityUtils.hash(password));
    }

    public boolean isPasswordCorrect(String password) {
        return SecurityUtils.hash(password).equals(StorageProvider.getStorage("user_config").getString2("password_lock"));
    }

    public void clearPasswordLock() {
        StorageProvider.getStorage("user_config").remove2("password_lock");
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
