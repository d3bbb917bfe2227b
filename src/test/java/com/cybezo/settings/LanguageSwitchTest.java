/*
 * Chooses Simplified Chinese on the language page reached from the mine tab. It then checks two
 * things: the server's copy of the account carries "zh-CN", and the restarted app labels its first
 * tab in Chinese. The tab host shadows in @Config come from MainActivityTest and are in place for
 * MainActivity's tab host. tearDown clears the locale so later tests don't start in Chinese, then
 * stops the server.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.MainActivity;
import com.cybezo.MainActivityTest;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.network.NetworkManager;
import com.cybezo.router.RouterActivity;
import com.cybezo.widget.view.CustomFragmentTabHost;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Choosing Simplified Chinese on the language page, reached from the mine tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.PlainTabHost.class, MainActivityTest.PlainTabSpec.class})
public class LanguageSwitchTest {
    private SignedInServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        AppDataCache.setLocale(null);
        server.stop();
    }

    // Records and checks the next started page the same way as the mine tab test, but from any
    // activity.
    private static Activity open(Activity from, int row, Class<? extends Activity> page) {
        from.findViewById(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The language the stand-in keeps for the signed-in user. */
    private String serverLanguage() throws Exception {
        // The account is read with a plain OkHttp call that carries the signed-in auth token. This
        // checks what the server stored, not what the app cached.
        String account = new OkHttpClient().newCall(new Request.Builder().url(server.server.getUrl() + "/v1/user/account_info")
                .header("Auth-Token", NetworkManager.getAuthToken()).build()).execute().body().string();
        JsonObject user = new JsonParser().parse(account).getAsJsonObject();
        // Returns null while the account has no language field, so the wait below keeps going
        // until the server has it.
        return user.has("language") ? user.get("language").getAsString() : null;
    }

    @Test
    public void simplifiedChineseIsSentToTheServerAndTheRestartedAppShowsChinese() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("language_test.db").version(1)
                .register(new Class[]{OfflineItem.class, OfflineRecord.class}));
        Activity tabs = SignedInServer.show(new HomeMineFragmentV2()).getActivity();
        // Goes through two pages in turn, mine tab to settings and settings to language, checking
        // each started page on the way.
        Activity language = open(open(tabs, R.id.lin_setting, SettingActivity.class), R.id.lin_language, SettingLanguageActivity.class);

        language.findViewById(R.id.area_zh_cn).performClick();
        // The right-hand action saves the choice and sends it to the server.
        language.findViewById(R.id.action_right).performClick();
        SignedInServer.await(() -> "zh-CN".equals(serverLanguage()));
        // Moves the main looper clock forward 200 ms, so work posted with a delay up to that long
        // runs before the restart intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), restart.getComponent().getClassName());
        // The restart goes through RouterActivity, which must itself start MainActivity, so both
        // are built in turn from their recorded intents.
        Activity router = Robolectric.buildActivity(RouterActivity.class, restart).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        CustomFragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        // The first tab's label is read in the new language, which shows the restarted app took up
        // the chosen locale.
        assertEquals("快速访问", ((TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_name)).getText().toString());
    }
}
