package com.cybezo.decoder.mediaContainer;

/**
 * Stand-in for the document renderer engine's media player page (not in this tree): only its
 * tag, which names it in the debug log.
 */
public class MediaFragment {
    public static String tag() {
        return MediaFragment.class.getSimpleName();
    }
}
