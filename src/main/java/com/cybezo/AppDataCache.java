/*
 * Keeps the current user and the chosen locale in static fields, which `init` loads from two named
 * storages and the setters write back to them. `init` reads the user object from "user_config" and
 * the language and country strings from "app_config". Each setter updates its field first and then
 * persists the value, so the getters return whatever was last set or loaded. Until `init` or a
 * setter runs, both getters return null.
 */
package com.cybezo;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.model.user.UserInfo;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;

import java.util.Locale;

/**
 * 简易的数据缓存。
 *
 */
public class AppDataCache {
    private static UserInfo currentUser;
    private static Locale locale;

    public static UserInfo getCurrentUser() {
        return currentUser;
    }


    public static void init(Context context) {
        Storage storage = StorageProvider.getStorage("app_config");
        Storage userStorage = StorageProvider.getStorage("user_config");
        try {
            currentUser = userStorage.getObject("contact", UserInfo.class);
            String locale_language = storage.getString2("application_locale_language");
            String locale_country = storage.getString2("application_locale_country");
            // A locale is built only when a language is stored, for example "zh" with "CN" gives
            // `Locale("zh","CN")`. A null or empty language leaves `locale` unchanged.
            if (!TextUtils.isEmpty(locale_language)) {
                locale = new Locale(locale_language, locale_country);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public synchronized static void setCurrentUser(UserInfo currentUser) {
        AppDataCache.currentUser = currentUser;
        Storage storage = StorageProvider.getStorage("user_config");
        storage.put("contact", currentUser);
    }

    /**
     * 更改当前语言设置并保存
     *
     * @param locale the new locale
     */
    public synchronized static void setLocale(Locale locale) {
        Storage storage = StorageProvider.getStorage("app_config");
        AppDataCache.locale = locale;
        // A null locale removes both keys, so the next `init` leaves `locale` null.
        if (AppDataCache.locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            // A null part is stored as "", so `init` never reads back a null for a key that was
            // written here.
            storage.putString2("application_locale_language", language == null ? "" : language);
            storage.putString2("application_locale_country", country == null ? "" : country);
        } else {
            storage.remove2("application_locale_language");
            storage.remove2("application_locale_country");
        }
    }

    /**
     * Gets locale.
     *
     * @return 当前使用的语言环境
     */
    public synchronized static Locale getLocale() {
        return locale;
    }
}
