package com.cybezo.utils;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils
{
    /**
     * The locale's script, or for Chinese without one the script its region writes: Taiwan, Hong
     * Kong and Macau give "Hant", other regions "Hans". Other languages without a script give "".
     */
    public static String getScript(Locale locale)
    {
        String script = locale.getScript();
        if( !TextUtils.isEmpty(script) || !"zh".equals(locale.getLanguage()) )
        {
            return script;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "Hant" : "Hans";
    }
}
