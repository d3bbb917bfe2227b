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
import com.cybezo.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.PreviewFileHelper;
import com.cybezo.network.helper.PreviewMediaHelper;
import com.cybezo.network.helper.UploadCollectionItemHelper;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.restful.NetConfig;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.storage.Config;
import com.cybezo.storage.StorageInfo;
import com.cybezo.storage.StorageProvider;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.network.fransfer.download.Downloader;
import com.network.fransfer.upload.Uploader;
import com.serverconfig.ServiceConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.TaskExecuter;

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
        // The test's work ends with the test, and what it posted to the main thread is delivered:
        // the test's end drops the main looper's queue, and the shared EventBus, whose main-thread
        // delivery was queued there, would then deliver no more events from other threads.
        settle();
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
     * Waits until none of the app's requests, tasks and transfers runs or waits on its executors,
     * and what they posted to the main thread has run: so that a page's late load does not
     * overwrite what a tap changes next, and no request of one test (its session ended, say)
     * answers into the next test's session.
     */
    public static void settle() {
        List<ThreadPoolExecutor> pools = new ArrayList<>(Arrays.asList((ThreadPoolExecutor) NetEngine.getExecutor(),
                ReflectionHelpers.getStaticField(TaskDataObtainer.class, "executor"),
                ReflectionHelpers.getStaticField(Uploader.class, "EXECUTOR"), ReflectionHelpers.getStaticField(Downloader.class, "EXECUTOR")));
        for (Object owner : new Object[]{TaskBuilder.getInstance(), UploadItemHelper.getInstance(), OfflineHelper.getInstance(),
                PreviewFileHelper.getInstance(), UploadCollectionItemHelper.getInstance(), PreviewMediaHelper.getInstance()}) {
            for (Field field : owner.getClass().getDeclaredFields()) {
                if (field.getType() == TaskExecuter.class) {
                    pools.add(ReflectionHelpers.getField(ReflectionHelpers.getField(owner, field.getName()), "executor"));
                }
            }
        }
        try {
            await(() -> pools.stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                    && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
