/*
 * Checks SettingProvider's stored settings: the file-list sort and its default, the app locale
 * chosen from the system configuration, and the move of an older settings file on upgrade. Every
 * test runs on storage that setUp initialises with the app and user groups, plus their sync
 * variants, through which the provider reads and writes.
 */
package com.cybezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cybezo.AppDataCache;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.item.BaseItem;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.sort.Sort;
import com.cybezo.storage.Config;
import com.cybezo.storage.StorageInfo;
import com.cybezo.storage.StorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Must run before any SettingProvider call, since saved settings go through these named
        // storages.
        StorageProvider.init(app, 1, new Config(
                new StorageInfo("app_config", "group_app"),
                new StorageInfo("user_config", "group_user"),
                new StorageInfo("app_sync_config", "group_app", true),
                new StorageInfo("user_sync_config", "group_user", true)));
    }

    private static BaseItem item(String type, String name, long modifiedAt) {
        BaseItem item = new BaseItem();
        item.type = type;
        item.name = name;
        item.modified_at = modifiedAt;
        return item;
    }

    /**
     * Sorts a copy of the items with the sort's comparator and returns their names in that order,
     * so an assertion compares plain strings.
     */
    private static List<String> sortedNames(BaseItemSort sort, BaseItem... items) {
        List<BaseItem> list = new ArrayList<>(Arrays.asList(items));
        Collections.sort(list, sort.asComparator());
        List<String> names = new ArrayList<>();
        for (BaseItem item : list) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void theChosenFileListOrderIsKeptFoldersFirst() {
        BaseItem[] items = {item("file", "b", 3), item("folder", "z", 1), item("file", "A", 2), item("folder", "c", 4)};
        SettingProvider.saveFileListSort(BaseItemSort.create(Sort.Type.name, Sort.Order.desc));

        // Folders come before files, and each group descends by name: folders z then c, files b
        // then A.
        assertEquals(Arrays.asList("z", "c", "b", "A"), sortedNames(SettingProvider.getFileListSort(app), items));

        SettingProvider.saveFileListSort(null);
        BaseItemSort sort = SettingProvider.getFileListSort(app);
        assertEquals(Sort.Type.time, sort.type);
        // With no saved sort, the default is by time, and c(4), z(1), b(3), A(2) shows descending
        // modified_at within each group, folders still first.
        assertEquals(Arrays.asList("c", "z", "b", "A"), sortedNames(sort, items));
    }

    @Test
    public void theAppLocaleIsChineseInTheSystemsScriptElseEnglish() {
        // Each pair is a resource qualifier and the locale it must yield: Taiwan region or the
        // Hant script gives zh_TW, mainland or Singapore gives zh_CN, and anything else gives en.
        String[][] cases = {{"zh-rTW", "zh_TW"}, {"b+zh+Hant", "zh_TW"}, {"zh-rCN", "zh_CN"}, {"zh-rSG", "zh_CN"}, {"fr-rFR", "en"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // Clears the cached locale, so each case is worked out afresh rather than kept from
            // the previous case.
            AppDataCache.setLocale(null);
            SettingProvider.initAppLocale(app);
            // The qualifier is the failure message, naming the case that failed.
            assertEquals(c[0], c[1], AppDataCache.getLocale().toString());
        }
    }

    @Test
    public void anUpgradeKeepsTheVersionsIgnoredInTheOldSettings() {
        // What an older app version left behind: its own settings file, not yet moved.
        app.getSharedPreferences((CybezoConfiguration.enterpriseInfo + "_setting").toLowerCase(), Context.MODE_PRIVATE).edit()
                .putStringSet("ignore_this_version", new HashSet<>(Collections.singletonList("2.3.1"))).commit();
        // Removing the moved flag makes initConfig treat the old file as not yet migrated.
        StorageProvider.getStorage("app_config").remove2("old_data_moved");

        SettingProvider.initConfig(app);

        assertTrue(SettingProvider.isVersionIgnored("2.3.1"));
    }
}
