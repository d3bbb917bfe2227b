package com.cybezo.collab.model;

import android.content.Context;

import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A country's calling code (without "+") and its name, as the phone invite offers them.
 */
public class CountryCode implements Serializable {
    private final String code;
    private final String name;

    public CountryCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The codes offered, from the "code name" entries of R.array.country_codes; the first is the
     * default.
     */
    public static List<CountryCode> list(Context context) {
        List<CountryCode> codes = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.country_codes)) {
            int space = entry.indexOf(' ');
            codes.add(new CountryCode(entry.substring(0, space), entry.substring(space + 1)));
        }
        return codes;
    }

    @Override
    public String toString() {
        return name + " +" + code;
    }
}
