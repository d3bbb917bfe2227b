/*
 * Sends requests through NetEngine to a StubServer and reads back the headers the server received,
 * signing in once per test. setUp prepares storage, points ServiceConfig at the server through a
 * system property, gives NetEngine its config, sets the locale and initialises NetUtils, then
 * signs in. tearDown clears the session and stops the server. The tests cover the User-Agent and
 * the JSON client-info header, whose language follows the locale after updateClientInfo. They also
 * cover the share-link headers, which go out while credentials are set, except on paths added with
 * addHeaderName.
 */
package com.cybezo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.cybezo.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.NetConfig;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.storage.Config;
import com.cybezo.storage.StorageInfo;
import com.cybezo.storage.StorageProvider;
import com.cybezo.stub.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.serverconfig.ServiceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The headers NetUtils puts on every request: client identity and share-link credentials, as the
 * stand-in server receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientHeadersTest {
    /**
     * Robolectric's application, used for storage, for NetUtils and for clearing the session.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        StorageProvider.init(app, 1, new Config(
                new StorageInfo("app_config", "group_app"),
                new StorageInfo("user_config", "group_user"),
                new StorageInfo("app_sync_config", "group_app", true),
                new StorageInfo("user_sync_config", "group_user", true)));
        server = StubServer.start(new File("stubs/com/cybezo/stub/server/seed.json"));
        // The server's URL goes into the system property that ServiceConfig names, so requests
        // built afterwards reach this server.
        System.setProperty(ServiceConfig.SERVER_URL_PROPERTY, server.getUrl());
        NetEngine.setConfig(new NetConfig());
        // The locale is set before NetUtils.initialize, so the first client info already carries
        // "zh-CN".
        AppDataCache.setLocale(Locale.SIMPLIFIED_CHINESE);
        NetUtils.initialize(app);
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", "ada@example.test").param("password", "ada-pass")
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        // Only NetworkManager gets the token here; it is not saved to settings.
        NetworkManager.setAuthToken(tokens.auth_token);
    }

    @After
    public void tearDown() {
        NetworkManager.clearSession(app);
        server.stop();
    }

    private JsonObject clientInfo() {
        // lastHeader gives every value of a header on the latest request; exactly one is expected,
        // and it is parsed as a JSON object.
        List<String> values = server.lastHeader("cybezo-client-info");
        assertEquals(1, values.size());
        return new JsonParser().parse(values.get(0)).getAsJsonObject();
    }

    @Test
    public void everyRequestNamesTheClientAndItsCurrentLanguage() throws Exception {
        NetEngine.request(UserApi.getAccountInfo()).execute();
        // The pattern fixes the field order and pins VERSION.SDK_INT to the runtime's value, while
        // the VERSION and ID values may be anything.
        assertTrue(server.lastHeader("User-Agent").get(0).matches(
                "OS:Android;VERSION:.*;VERSION\\.SDK_INT:" + Build.VERSION.SDK_INT + ";ID:.*;"));
        assertEquals("Android", clientInfo().get("deviceType").getAsString());
        assertEquals("zh-CN", clientInfo().get("language").getAsString());

        AppDataCache.setLocale(Locale.ENGLISH);
        // After the locale changes, updateClientInfo rebuilds the client info, so the next request
        // carries "en".
        NetUtils.updateClientInfo(app);
        NetEngine.request(UserApi.getAccountInfo()).execute();

        assertEquals("en", clientInfo().get("language").getAsString());
    }

    @Test
    public void shareLinkCredentialsGoWhereTheLinkIsUsedOnly() throws Exception {
        NetUtils.setShareLinkCredentials("link-1", "code-1");
        NetEngine.request(FileFolderApi.getFileInfo(5000)).execute();
        // While credentials are set, a request for the shared file carries the token and the
        // verification code, each exactly once.
        assertEquals(Collections.singletonList("link-1"), server.lastHeader("Share-Link-Token"));
        assertEquals(Collections.singletonList("code-1"), server.lastHeader("Share-Link-Verification-Code"));

        // Saving shared items: the calls on one's own space go without the link's credentials.
        NetUtils.addHeaderName("/folder/create");
        NetEngine.request(FileFolderApi.createFolder(1000, -1, "Saved", null)).execute();
        // An absent header reads as an empty list, so this shows the token was left off for the
        // added path.
        assertEquals(Collections.emptyList(), server.lastHeader("Share-Link-Token"));
        // The added path names are emptied before the credentials themselves are cleared.
        NetUtils.clearShareHeaderNames();

        NetUtils.clearShareLinkCredentials();
        NetEngine.request(FileFolderApi.getFileInfo(5000)).execute();
        // With credentials cleared, the request for the shared file also goes without the token.
        assertEquals(Collections.emptyList(), server.lastHeader("Share-Link-Token"));
    }
}
