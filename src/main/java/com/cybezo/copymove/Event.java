package com.cybezo.copymove;

/**
 * Events the copy/move page posts through EventUtils.
 */
public class Event {

    /**
     * Items changed on the server (changed: whether anything did).
     */
    public static class DataChangeEvent {
        public final boolean changed;
        public final SelectContent content;

        public DataChangeEvent(boolean changed, SelectContent content) {
            this.changed = changed;
            this.content = content;
        }
    }
}
