package com.cybezo.model.transfer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * State of a transfer. Records add their own states as subclasses (PreviewRecord.State,
 * CollectionUploadRecord.State), so a state field of this type holds any of them. Two states are
 * equal when their names are, which keeps states read back from storage or a parcel equal to the
 * constants.
 */
public class BaseState implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Map<String, BaseState> STATES = new HashMap<>();

    public static final BaseState start = new BaseState("start");
    public static final BaseState update = new BaseState("update");
    public static final BaseState success = new BaseState("success");
    public static final BaseState fault = new BaseState("fault");
    public static final BaseState cancel = new BaseState("cancel");
    public static final BaseState presign_upload = new BaseState("presign_upload");

    private final String name;

    protected BaseState(String name) {
        this.name = name;
        synchronized (STATES) {
            STATES.put(name, this);
        }
    }

    public String name() {
        return name;
    }

    /**
     * The constant of that name; a name no loaded class declares still gives a state equal to the
     * constant of that name once it exists.
     */
    public static BaseState valueOf(String name) {
        synchronized (STATES) {
            BaseState state = STATES.get(name);
            return state != null ? state : new BaseState(name);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseState && name.equals(((BaseState) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
