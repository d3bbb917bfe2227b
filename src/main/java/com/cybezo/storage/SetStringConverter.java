/*
 * Turns a set of strings into one string and back, which is how SyncEditor keeps a string set in a
 * single text column. A null set maps to null and an empty set maps to "", and both come back
 * unchanged.
 */
package com.cybezo.storage;

import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

class SetStringConverter {
    // Each entry is Base64-encoded and the entries are joined with "@"
    public String serialize(Set<String> stringSet) {
        String result = null;
        if (stringSet == null) {
            result = null;
        } else if (stringSet.isEmpty()) {
            result = "";
        } else {
            boolean first = true;
            StringBuilder builder = new StringBuilder();
            for (String value : stringSet) {
                if (first) {
                    first = false;
                } else {
                    builder.append("@");
                }
                // Standard Base64 never produces "@", so the separator can't occur inside an
                // entry; {"a","b"} gives "YQ==@Yg==" in the set's iteration order.
                builder.append(Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
            }
            result = builder.toString();
        }
        return result;
    }

    public Set<String> deserialize(String serialized) {
        Set<String> stringSet = null;
        if (serialized == null) {
            stringSet = null;
        } else {
            // Decoded entries go into a HashSet, so duplicates collapse and the original order is
            // lost.
            stringSet = new HashSet<>();
            if (!serialized.equals("")) {
                String[] values = serialized.split("@");
                if (values.length > 0) {
                    for (String value : values) {
                        stringSet.add(new String(Base64.decode(value, Base64.NO_WRAP)));
                    }
                }
            }
        }
        return stringSet;
    }
}
