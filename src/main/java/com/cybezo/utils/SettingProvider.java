/*
 * Reads and writes app and user settings through named Storage areas: app_config, app_sync_config,
 * user_config and user_sync_config. initConfig reads the ENTERPRISE_INFO meta-data and fills the
 * static configuration fields. It also moves any old SharedPreferences data into the storage areas
 * once, before the cache root is read from app_config. The other methods each read or write a
 * single setting. Many of them come in pairs that share a key: auth token, refresh token and
 * expiry, push token, file-list sort, ignored versions, department ids and login version.
 */
package com.cybezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.cybezo.AppDataCache;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.json.JSON;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.sort.Sort;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;
import com.cybezo.tools.ProcessLock;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SettingProvider
{
    /**
     * Returns the token that saveAuthInfo stores, or that the migration copies from the old
     * preferences.
     */
    public static String getAuthToken()
    {
        return StorageProvider.getStorage("user_sync_config").getString2("Auth-Token");
    }

    /**
     * Appends the country after a hyphen only when there is one, so Locale("zh","CN") gives
     * "zh-CN" and Locale("en") gives "en".
     */
    public static String localeToTag(Locale locale)
    {
        String languageTag = locale.getLanguage();
        String country = locale.getCountry();
        return languageTag + (TextUtils.isEmpty(country) ? "" : "-" + country);
    }

    /**
     * Returns English unless the configuration language is "zh". In that case it picks Traditional
     * Chinese when the first system locale's script is "Hant", and Simplified Chinese otherwise.
     */
    private static Locale getAppLocale(Resources resources)
    {
        Configuration configuration = resources.getConfiguration();
        Locale locale = Locale.ENGLISH;
        Locale systemLocale;
        // API 24 added a locale list, and its first entry is used there. Older releases only
        // expose the single configuration locale.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
        {
            systemLocale = configuration.getLocales().get(0);
        }
        else
        {
            systemLocale = configuration.locale;
        }
        if( "zh".equals(configuration.locale.getLanguage()) )
        {
            return "Hant".equals(LocaleUtils.getScript(systemLocale)) ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }

    /**
     * Must run before any code that reads the directory fields it sets. The migration is called
     * here, before app_config is read. The old preferences file name comes from the meta-data
     * value in lower case, so "Foo" gives "foo_setting".
     */
    public static void initConfig(Context context)
    {
        String enterpriseName = null;

        ApplicationInfo appInfo = null;
        try
        {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        }
        catch( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        CybezoConfiguration.packageName = context.getPackageName();
        enterpriseName = appInfo.metaData.getString("ENTERPRISE_INFO");
        CybezoConfiguration.enterpriseInfo = enterpriseName;
        migrateOldPreferences(context, (enterpriseName + "_setting").toLowerCase());
        // The cache root is computed only when app_config has none and is then saved. Later
        // launches reuse the first location, even if getCacheRootDir would return something else.
        Storage appStorage = StorageProvider.getStorage("app_config");
        CybezoConfiguration.cacheRootDir = appStorage.getString2("CybezoCacheRootDir");
        if( CybezoConfiguration.cacheRootDir == null )
        {
            CybezoConfiguration.cacheRootDir = CybezoFileCache.getCacheRootDir(context);
            appStorage.putString2("CybezoCacheRootDir", CybezoConfiguration.cacheRootDir);
            AppDebug.debug("SettingProvider", "==================>>>>>>>>>>>>> CYBEZO_CACHE_ROOT " + CybezoConfiguration.cacheRootDir);
        }
        // These directories are relative paths prefixed with the enterprise name and sit under the
        // cache root.
        CybezoConfiguration.cacheDir = enterpriseName + "/Cybezo-Cache";
        CybezoConfiguration.docDir = enterpriseName + "/Cybezo-Doc";
        CybezoConfiguration.voiceDir = enterpriseName + "/voice-ogg";
        CybezoConfiguration.downloadTempDir = enterpriseName + "/Cybezo-Download-Temp";
        CybezoConfiguration.tempDir = enterpriseName + "/Cybezo-Temp";
        CybezoConfiguration.imageDir = enterpriseName + "/Cybezo-Image";
        CybezoConfiguration.logDir = enterpriseName + "/Cybezo-Log";
        CybezoConfiguration.downloadDir = enterpriseName + "/Cybezo-Download";
    }

    @Deprecated
    private static void migrateOldPreferences(Context context, String name)
    {
        ProcessLock processLock = null;
        try
        {
            processLock = ProcessLock.acquire(context);
            Storage appStorage = StorageProvider.getStorage("app_config");
            Storage userStorage = StorageProvider.getStorage("user_config");
            Storage userSyncStorage = StorageProvider.getStorage("user_sync_config");
            if( !appStorage.getBoolean2("old_data_moved") )
            {
                final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                Map<String, ?> all = preferences.getAll();
                if( !CollectionUtils.isMapEmpty(all) )
                {
                    // Transactions are opened on all three areas before the loop and committed
                    // together after it, so the copied entries are written as a batch.
                    appStorage.beginTransaction();
                    userStorage.beginTransaction();
                    userSyncStorage.beginTransaction();
                    for( Map.Entry<String, ?> entry : all.entrySet() )
                    {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        switch( key )
                        {
                            // Token, expiry and unread/notification counters go to
                            // user_sync_config, and the listed app-level keys go to app_config.
                            case "Auth-Token":
                                userSyncStorage.put(key, value);
                                break;
                            case "refresh_token":
                                userSyncStorage.put(key, value);
                                break;
                            case "expires_at":
                                userSyncStorage.put(key, value);
                                break;
                            case "unread_message_count":
                                userSyncStorage.put(key, value);
                                break;
                            case "notification_num":
                                userSyncStorage.put(key, value);
                                break;
                            case "application_locale_country":
                                appStorage.put(key, value);
                                break;
                            case "application_locale_language":
                                appStorage.put(key, value);
                                break;
                            case "login":
                                appStorage.put(key, value);
                                break;
                            case "guide_goto":
                                appStorage.put(key, value);
                                break;
                            case "guide_common_use":
                                appStorage.put(key, value);
                                break;
                            case "invite_collab":
                                appStorage.put(key, value);
                                break;
                            case "msg_filter":
                                appStorage.put(key, value);
                                break;
                            case "invite_colleague":
                                appStorage.put(key, value);
                                break;
                            case "is_frist_login":
                                appStorage.put(key, value);
                                break;
                            case "Current_Login_Version":
                                appStorage.put(key, value);
                                break;
                            // Any key not named above lands in user_config, so unknown old
                            // settings are kept rather than dropped.
                            default:
                                userStorage.put(key, value);
                                break;
                        }
                    }
                    appStorage.commitTransaction();
                    userStorage.commitTransaction();
                    userSyncStorage.commitTransaction();
                }
                // Runs even when the old file was empty or missing. The file is cleared and the
                // flag is set either way, so the check is not repeated on the next launch.
                preferences.edit().clear().apply();
                appStorage.putBoolean2("old_data_moved", true);
            }
        }
        catch( IOException e )
        {
            // If an IOException leaves the try block before the last statement, the flag is still
            // unset and the migration is attempted again on the next call.
            e.printStackTrace();
        }
        finally
        {
            // The lock is released only if acquire returned one; a release failure is printed and
            // not rethrown.
            if( processLock != null )
            {
                try
                {
                    processLock.release();
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveExternalCoactors(Context context, List<DataTypes.ExternalCoactor> beans)
    {
        Storage storage = StorageProvider.getStorage("user_config");
        // The list is saved as a JSON string under a single key, replacing any earlier list.
        storage.putString2("collab_external_coactor_list", JSON.toJson(beans));
    }

    //持久化文件列表的排序规则
    public static void saveFileListSort(BaseItemSort sort)
    {
        // A null sort removes both keys, so getFileListSort falls back to time descending.
        // Otherwise the enum names are stored so that valueOf can parse them back.
        Storage userStorage = StorageProvider.getStorage("user_config");
        if( sort == null )
        {
            userStorage.remove2("file_list_sort_type");
            userStorage.remove2("file_list_sort_order");
        }
        else
        {
            userStorage.putString2("file_list_sort_type", sort.type.name());
            userStorage.putString2("file_list_sort_order", sort.order.name());
        }
    }

    public static void savePushToken(String token)
    {
        // Shares app_sync_config with getPushToken, which reads the same key.
        Storage storage = StorageProvider.getStorage("app_sync_config");
        storage.putString2("push_token", token);
    }

    public static void saveAuthInfo(String authToken, String refreshToken, long expiredAt)
    {
        // All three values are written inside one transaction, and getAuthToken, getRefreshToken
        // and getExpiresAt read them back.
        Storage storage = StorageProvider.getStorage("user_sync_config");
        storage.beginTransaction();
        storage.putString2("Auth-Token", authToken);
        storage.putString2("refresh_token", refreshToken);
        storage.putLong2("expires_at", expiredAt);
        storage.commitTransaction();
    }

    /**
     * Reads the stored set, or starts an empty one, then adds or removes the version and writes
     * the whole set back. Ignoring "2.1" twice stores it once, and un-ignoring an absent version
     * leaves the set unchanged.
     */
    public static void setVersionIgnored(String version, boolean ignored)
    {
        Storage userStorage = StorageProvider.getStorage("user_config");
        Set<String> versions = userStorage.getStringSet2("ignore_this_version");
        if( versions == null )
        {
            versions = new HashSet<>();
        }
        boolean contained = versions.contains(version);
        if( ignored )
        {
            if( !contained )
                versions.add(version);
        }
        else
        {
            if( contained )
                versions.remove(version);
        }
        userStorage.putStringSet2("ignore_this_version", versions);
    }

    public static void saveWifiDownload(boolean wifiDownload)
    {
        StorageProvider.getStorage("user_config").putBoolean2("WIFYDOWNLOAD", wifiDownload);
    }

    public static boolean isCurrentUser(Contact contact)
    {
        // Returns false when there is no cached current user; otherwise the two contact ids are
        // compared.
        Contact currentUser = AppDataCache.getCurrentUser();
        return currentUser != null && currentUser.getId() == contact.getId();
    }

    public static String getRefreshToken()
    {
        return StorageProvider.getStorage("user_sync_config").getString2("refresh_token");
    }

    /**
     * Sets the locale only when the cache has none, so an existing cached locale is never
     * replaced.
     */
    public static void initAppLocale(Context context)
    {
        if( AppDataCache.getLocale() == null )
            AppDataCache.setLocale(SettingProvider.getAppLocale(context.getResources()));
    }

    public static void saveMainDepartmentIds(Context context, List<Long> ids)
    {
        Storage storage = StorageProvider.getStorage("user_config");
        storage.putString2("folder_main_department_ids", JSON.toJson(ids));
    }

    public static void setKeepLoginState(boolean isKeep)
    {
        StorageProvider.getStorage("user_config").putBoolean2("KEEPLOGINSTATE", isKeep);
    }

    public static boolean isLoginVersionChanged(String newChannelVersion)
    {
        // The new value is used as the default, so with nothing stored the result is false. A
        // stored "2.0" compared with a new "2.1" gives true; saveLoginVersion records the value.
        String channelVersion = StorageProvider.getStorage("app_config").getStringOr("Current_Login_Version", newChannelVersion);
        return !newChannelVersion.equals(channelVersion);
    }

    public static long getExpiresAt()
    {
        return StorageProvider.getStorage("user_sync_config").getLong2("expires_at");
    }

    @Deprecated
    public static UserInfo getCurrentUser(Context context)
    {
        return AppDataCache.getCurrentUser();
    }

    /**
     * A null list returns early and leaves any previously stored ids in place, whereas
     * saveMainDepartmentIds serializes whatever it is given.
     */
    public static void saveGotoDepartmentIds(Context context, List<Long> ids)
    {
        if( ids == null )
            return;
        Storage storage = StorageProvider.getStorage("user_config");
        storage.putString2("folder_goto_department_ids", JSON.toJson(ids));
    }

    public static void saveLoginVersion(String channelVersion)
    {
        StorageProvider.getStorage("app_config").putString2("Current_Login_Version", channelVersion);
    }

    public static BaseItemSort getFileListSort(Context context)
    {
        // A null context skips storage and returns the default of time descending.
        if( context != null )
        {
            Storage userStorage = StorageProvider.getStorage("user_config");
            Sort.Type type = null;
            Sort.Order order = null;
            try
            {
                // A missing key yields "", and valueOf("") throws IllegalArgumentException, which
                // is caught. If the type parses but the order does not, create receives the type
                // with a null order.
                type = Sort.Type.valueOf(userStorage.getStringOr("file_list_sort_type", ""));
                order = Sort.Order.valueOf(userStorage.getStringOr("file_list_sort_order", ""));
            }
            catch( IllegalArgumentException ignored )
            {
            }
            if( type != null )
                return BaseItemSort.create(type, order);
            else
            {
                return BaseItemSort.create(Sort.Type.time, Sort.Order.desc);
            }
        }
        return BaseItemSort.create(Sort.Type.time, Sort.Order.desc);
    }

    public static String getPushToken()
    {
        return StorageProvider.getStorage("app_sync_config").getString2("push_token");
    }

    public static boolean isVersionIgnored(String versionName)
    {
        Storage userStorage = StorageProvider.getStorage("user_config");
        Set<String> versions = userStorage.getStringSet2("ignore_this_version");
        return versions != null && versions.contains(versionName);
    }

    public static List<Long> getMainDepartmentIds(Context context)
    {
        List<Long> temp = null;
        try
        {
            // Any exception while reading or parsing is swallowed, so the caller receives null
            // instead of an error.
            temp = JSON.parseArray(StorageProvider.getStorage("user_config").getString2("folder_main_department_ids"), long.class);
        }
        catch( Exception e )
        {

        }
        return temp;
    }

    public static boolean isWifiDownload()
    {
        // Defaults to false when the setting was never saved by saveWifiDownload.
        return StorageProvider.getStorage("user_config").getBooleanOr("WIFYDOWNLOAD", false);
    }

    public static List<Long> getGotoDepartmentIds(Context context)
    {
        List<Long> temp = null;
        try
        {
            // As with the main department ids, a missing or unparseable value gives null.
            temp = JSON.parseArray(StorageProvider.getStorage("user_config").getString2("folder_goto_department_ids"), Long.class);
        }
        catch( Exception e )
        {

        }
        return temp;
    }

    public static boolean isKeepLoginState()
    {
        // Defaults to true, so login is kept until setKeepLoginState(false) is stored.
        return StorageProvider.getStorage("user_config").getBooleanOr("KEEPLOGINSTATE", true);
    }
}
