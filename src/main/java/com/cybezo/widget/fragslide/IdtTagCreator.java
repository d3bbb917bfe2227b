package com.cybezo.widget.fragslide;

import android.support.v4.app.FragmentManager;

/**
 * Makes fragment tags from a prefix and a rising number, skipping numbers whose tag the fragment
 * manager already holds.
 */
class IdtTagCreator {
    private int nextId;

    IdtTagCreator(int firstId) {
        nextId = firstId;
    }

    synchronized String createTag(FragmentManager fragmentManager, String prefix) {
        String tag;
        do {
            tag = prefix + "_" + nextId++;
        } while (fragmentManager.findFragmentByTag(tag) != null);
        return tag;
    }
}
