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

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    /**
     * The value, or defaultValue when none was put under the key.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        return values.containsKey(key) ? (T) values.get(key) : defaultValue;
    }
}
