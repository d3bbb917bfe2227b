package com.cybezo.model.process;

import java.io.Serializable;

/**
 * A process (file collection, share link, review) as /process/get_info gives it. Times are in
 * seconds; expired is 0 or less when the process has no deadline.
 */
public class Process implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String description;
    public String serial_number;
    public long created;
    public long expired;
    public boolean is_closed;
    public boolean is_expired;
    public boolean is_valid;
    public Progress progress;

    /**
     * How many of the invited actors have done their part.
     */
    public static class Progress implements Serializable {
        private static final long serialVersionUID = 1L;

        public int finished_count;
        public int total_count;
    }
}
