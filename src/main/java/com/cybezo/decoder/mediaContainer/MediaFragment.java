package com.cybezo.decoder.mediaContainer;

/**
 * The media player page; its tag names it in the debug log.
 */
public class MediaFragment {
    public static String tag() {
        return MediaFragment.class.getSimpleName();
    }
}
