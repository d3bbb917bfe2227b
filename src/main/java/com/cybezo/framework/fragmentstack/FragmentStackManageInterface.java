package com.cybezo.framework.fragmentstack;

/**
 * A screen or page hosting a fragment stack.
 */
public interface FragmentStackManageInterface {
    FragmentStackManager getFragmentStackManager();
}
