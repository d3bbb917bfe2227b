/*
 * Sets up for the transfer helper tests what the app's start would provide: folders under a given
 * root, storage, a database with the transfer entity classes, file encryption, a StubServer and a
 * signed-in session. The constructor sets the folder settings and storage ahead of the database,
 * and the server URL ahead of NetEngine's config. It ends with a sign-in whose tokens go to
 * settings and NetworkManager. Tests call stop at the end, await drives the main looper while
 * background work finishes, and decrypt reads an encrypted file back as text.
 */
package com.cybezo.network.helper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.cybezo.conceal.ConcealUtils;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.HDSupport;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.NetConfig;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.storage.Config;
import com.cybezo.storage.StorageInfo;
import com.cybezo.storage.StorageProvider;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.SignedInServer;
import com.serverconfig.ServiceConfig;
import com.zenverel.core.CoreData;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * What the transfer tests share: the stand-in server with a signed-in user, the main database,
 * the cache folders and file encryption, as the app's start sets them up.
 */
public class HelperTestEnvironment {
    /**
     * The running server; its URL is put into the system property during construction.
     */
    public final StubServer server;

    public HelperTestEnvironment(File root) throws Exception {
        // The free space check of downloads measures these folders.
        Environment.getExternalStorageDirectory().mkdirs();
        Environment.getDataDirectory().mkdirs();
        // Each test's temporary root becomes the cache root, with short names for the cache,
        // download and temp folders.
        CybezoConfiguration.cacheRootDir = root.getPath();
        CybezoConfiguration.cacheDir = "cache";
        CybezoConfiguration.downloadDir = "download";
        CybezoConfiguration.tempDir = "temp";
        StorageProvider.init(RuntimeEnvironment.getApplication(), 1, new Config(
                new StorageInfo("app_config", "group_app"),
                new StorageInfo("user_config", "group_user"),
                new StorageInfo("app_sync_config", "group_app", true),
                new StorageInfo("user_sync_config", "group_user", true)));
        // The database file transfer_test.db at version 1 registers these classes so that items,
        // offline and preview records can be stored.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("transfer_test.db").version(1)
                .register(new Class[]{FileItem.class, OfflineItem.class, OfflineRecord.class, ItemPreviewType.class,
                        EncryptRepretation.class, HDSupport.class}));
        // Encryption is set up before any download, since offline copies are saved encrypted and
        // read back with decrypt.
        ConcealUtils.init(RuntimeEnvironment.getApplication());
        server = StubServer.start(new File("stubs/com/cybezo/stub/server/seed.json"));
        System.setProperty(ServiceConfig.SERVER_URL_PROPERTY, server.getUrl());
        NetEngine.setConfig(new NetConfig());
        CybezoOkHttpClient.initCookies(RuntimeEnvironment.getApplication());
        // Same sign-in as the session tests: post the login form, then keep the tokens in settings
        // and on NetworkManager.
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", "ada@example.test").param("password", "ada-pass")
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        SettingProvider.saveAuthInfo(tokens.auth_token, tokens.refresh_token, tokens.expires_at);
        NetworkManager.setAuthToken(tokens.auth_token);
    }

    public void stop() {
        // settle runs first, while the session and server are still in place; only then is the
        // session cleared and the server stopped.
        SignedInServer.settle();
        NetworkManager.clearSession(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /**
     * Runs the main looper (where background tasks answer) until the condition holds, for at most
     * a minute.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 60000 ms ahead; the condition is checked before each round, so a
        // condition that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            // Each round runs what is queued on the main looper and then sleeps 20 ms, so a minute
            // allows at most about 3000 rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static String decrypt(String path, String password) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the decrypting stream even when reading fails; the password
        // must be the key the file was encrypted with.
        try (InputStream in = ConcealUtils.getDecryptedInputStream(path, password)) {
            byte[] buffer = new byte[1024];
            // Reads 1024 bytes at a time until read returns -1, keeping the whole plain text in
            // memory before decoding it as UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
