/*
 * Times named steps using wall-clock milliseconds: start records when a step began, and end logs
 * how long it took at debug level under the tag.
 */
package com.cybezo.cv.tools;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the scanner's steps and how long each took.
 */
public class Debug {
    private final String tag;
    private final Map<String, Long> starts = new HashMap<>();

    public Debug(String tag) {
        this.tag = tag;
    }

    public void log(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part);
        }
        Log.d(tag, text.toString());
    }

    public void start(String step) {
        starts.put(step, System.currentTimeMillis());
    }

    public void end(String step) {
        // Removing the entry means each start is logged at most once, and an end without a start
        // logs nothing; for example, a start at 1000 and an end at 1250 logs "step: 250 ms".
        Long start = starts.remove(step);
        if (start != null) {
            log(step, ": ", System.currentTimeMillis() - start, " ms");
        }
    }

    public void reset() {
        starts.clear();
    }
}
