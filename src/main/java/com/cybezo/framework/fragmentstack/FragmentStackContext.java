package com.cybezo.framework.fragmentstack;

import android.content.Context;

/**
 * Something that can open a page in a fragment stack.
 */
public interface FragmentStackContext {
    void startFragment(FragmentIntent intent);

    Context getContext();
}
