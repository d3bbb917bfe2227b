/*
 * Stand-in for the taskpoll library's ProcessParam: the named values a background task is
 * started with.
 */
package taskpoll.execute.process;

import java.util.HashMap;
import java.util.Map;

public class ProcessParam {
    private final Map<String, Object> values = new HashMap<>();

    public ProcessParam() {
    }

    public ProcessParam(String key, Object value) {
        put(key, value);
    }

    public ProcessParam put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
