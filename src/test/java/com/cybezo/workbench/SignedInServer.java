package com.cybezo.workbench;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.NetConfig;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.storage.Config;
import com.cybezo.storage.StorageInfo;
import com.cybezo.storage.StorageProvider;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.serverconfig.ServiceConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The stand-in server with a seeded user signed in and the account info loaded, as the app has
 * them when its main tabs show; and a page shown in a bare activity.
 */
public class SignedInServer {
    public final StubServer server;

    public SignedInServer(String login, String password) throws Exception {
        StorageProvider.init(RuntimeEnvironment.getApplication(), 1, new Config(
                new StorageInfo("app_config", "group_app"),
                new StorageInfo("user_config", "group_user"),
                new StorageInfo("app_sync_config", "group_app", true),
                new StorageInfo("user_sync_config", "group_user", true)));
        server = StubServer.start(new File("stubs/com/cybezo/stub/server/seed.json"));
        System.setProperty(ServiceConfig.SERVER_URL_PROPERTY, server.getUrl());
        NetEngine.setConfig(new NetConfig());
        CybezoOkHttpClient.initCookies(RuntimeEnvironment.getApplication());
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", login).param("password", password)
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        SettingProvider.saveAuthInfo(tokens.auth_token, tokens.refresh_token, tokens.expires_at);
        NetworkManager.setAuthToken(tokens.auth_token);
        AppDataCache.setCurrentUser(NetEngine.request(UserApi.getAccountInfo()).execute());
    }

    public void stop() {
        // What the test's work posted to the main thread is delivered before the test ends: the
        // test's end drops the main looper's queue, and the shared EventBus, whose main-thread
        // delivery was queued there, would then deliver no more events from other threads.
        shadowOf(Looper.getMainLooper()).idle();
        NetworkManager.clearSession(RuntimeEnvironment.getApplication());
        server.stop();
        // Signing in without NetUtils.initialize put the bare User-Agent among the shared headers.
        NetUtils.defaultHeaders.removeHeader("User-Agent");
    }

    public static <T extends Fragment> T show(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Runs the main looper until the condition holds, for at most a minute (a loaded machine runs
     * the app several times slower).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the app's requests in flight are answered and their results shown, so that a
     * page's late load does not overwrite what a tap changes next.
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor network = (ThreadPoolExecutor) NetEngine.getExecutor();
        await(() -> network.getActiveCount() == 0 && network.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list's row at the position, laid out.
     */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
