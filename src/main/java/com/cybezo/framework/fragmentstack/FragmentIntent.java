package com.cybezo.framework.fragmentstack;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Names a page to open in a fragment stack, by class or by an action the stack registered, with
 * its arguments.
 */
public class FragmentIntent {
    /**
     * Pushes the page on top of the current ones.
     */
    public static final int MODE_PUSH = 1;
    /**
     * Removes the stacked pages first, so the page becomes the only one.
     */
    public static final int MODE_CLEAR = 0;

    final Class<? extends Fragment> fragmentClass;
    final String action;
    Bundle bundle;
    int mode = MODE_PUSH;
    boolean animation = true;

    public FragmentIntent(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        this.action = null;
    }

    public FragmentIntent(String action) {
        this.fragmentClass = null;
        this.action = action;
    }

    public FragmentIntent bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public FragmentIntent mode(int mode) {
        this.mode = mode;
        return this;
    }

    public FragmentIntent noAnimation() {
        this.animation = false;
        return this;
    }
}
