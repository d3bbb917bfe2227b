package com.cybezo.network.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.NetConfig;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.google.gson.JsonObject;
import com.serverconfig.ServiceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * Requests through NetEngine, NetConfig and BaseHttpCall to the stand-in server, keeping the
 * session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(new File("stubs/com/cybezo/stub/server/seed.json"));
        System.setProperty(ServiceConfig.SERVER_URL_PROPERTY, server.getUrl());
        NetEngine.setConfig(new NetConfig());
        CybezoOkHttpClient.initCookies(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        NetworkManager.clearSession(RuntimeEnvironment.getApplication());
        server.stop();
    }

    private DataTypes.RefreshTokenBundle signIn(String login, String password) throws NetworkException {
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", login).param("password", password)
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        SettingProvider.saveAuthInfo(tokens.auth_token, tokens.refresh_token, tokens.expires_at);
        NetworkManager.setAuthToken(tokens.auth_token);
        return tokens;
    }

    @Test
    public void fetchesTheSignedInAccount() throws Exception {
        signIn("ben@example.test", "ben-pass");
        UserInfo user = NetEngine.request(UserApi.getAccountInfo()).execute();
        assertEquals(101, user.id);
        assertEquals("Ben Designer", user.name);
    }

    @Test
    public void answersOtherThan200AreTheServersError() {
        try {
            NetEngine.request(UserApi.getAccountInfo()).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.authentication_failed, e.getExceptionType());
            assertEquals(401, e.getStatusCode());
        }
        try {
            signIn("ben@example.test", "wrong");
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.invalid_login_info, e.getExceptionType());
        }
    }

    @Test
    public void refreshesAnExpiredTokenOnceAndRetries() throws Exception {
        DataTypes.RefreshTokenBundle first = signIn("ada@example.test", "ada-pass");
        server.expireToken(first.auth_token);
        SettingProvider.saveAuthInfo(first.auth_token, first.refresh_token, 0);

        UserInfo user = NetEngine.request(UserApi.getAccountInfo()).execute();

        assertEquals(100, user.id);
        assertNotEquals(first.auth_token, NetworkManager.getAuthToken());
        assertNotEquals(first.refresh_token, SettingProvider.getRefreshToken());
    }

    @Test
    public void uploadsAFileAndDownloadsItsContent() throws Exception {
        signIn("ada@example.test", "ada-pass");
        JsonObject presign = NetEngine.request(NetParams.newBuilder().setBaseUrl("/file/presign_upload").post()
                .param("folder_id", 1000).setResultType(JsonObject.class).build()).execute();
        File content = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        java.nio.file.Files.write(content.toPath(), "the plan".getBytes("UTF-8"));
        HttpUrl uploadUrl = HttpUrl.get(presign.get("url").getAsString());

        JsonObject uploaded = NetEngine.request(NetParams.newBuilder().setApi(server.getUrl()).noVersion()
                .setBaseUrl(uploadUrl.encodedPath()).post().addFormField("file", content)
                .setResultType(JsonObject.class).build()).execute();

        JsonObject info = NetEngine.request(NetParams.newBuilder().setBaseUrl("/file/info")
                .setId(uploaded.get("id").getAsLong()).get().setResultType(JsonObject.class).build()).execute();
        assertEquals("plan.txt", info.get("name").getAsString());
        assertEquals(8, info.get("size").getAsInt());
        okhttp3.Response download = CybezoOkHttpClient.get2(info.get("download_url").getAsString(),
                new com.cybezo.network.Header("Auth-Token", NetworkManager.getAuthToken()));
        assertEquals("the plan", download.body().string());
    }

    @Test
    public void clearSessionForgetsTokenAndCookies() throws Exception {
        signIn("ada@example.test", "ada-pass");
        HttpUrl url = HttpUrl.get(server.getUrl());
        CybezoOkHttpClient.getClient().cookieJar().saveFromResponse(url,
                java.util.Collections.singletonList(okhttp3.Cookie.parse(url, "sid=1; Max-Age=600")));

        NetworkManager.clearSession(RuntimeEnvironment.getApplication());

        assertNull(NetworkManager.getAuthToken());
        assertEquals(0, CybezoOkHttpClient.getClient().cookieJar().loadForRequest(url).size());
        try {
            NetEngine.request(UserApi.getAccountInfo()).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.authentication_failed, e.getExceptionType());
        }
    }
}
