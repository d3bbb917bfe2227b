/*
 * Runs requests through NetEngine against a StubServer seeded from a JSON file, covering sign-in,
 * error answers, token refresh, upload and download, and clearing the session. setUp prepares
 * storage, points ServiceConfig at the server, gives NetEngine a NetConfig and sets up the OkHttp
 * cookies. signIn posts the login form and stores the returned tokens both in settings and on
 * NetworkManager, which later requests use. tearDown clears the session and then stops the server,
 * so tokens and cookies do not carry into the next test.
 */
package com.cybezo.network.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.webkit.CookieManager;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.NetConfig;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.storage.Config;
import com.cybezo.storage.StorageInfo;
import com.cybezo.storage.StorageProvider;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.google.gson.JsonObject;
import com.serverconfig.ServiceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.HttpUrl;

/**
 * Requests through NetEngine, NetConfig and BaseHttpCall to the stand-in server, keeping the
 * session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Started afresh from the seed file for each test and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        StorageProvider.init(RuntimeEnvironment.getApplication(), 1, new Config(
                new StorageInfo("app_config", "group_app"),
                new StorageInfo("user_config", "group_user"),
                new StorageInfo("app_sync_config", "group_app", true),
                new StorageInfo("user_sync_config", "group_user", true)));
        server = StubServer.start(new File("stubs/com/cybezo/stub/server/seed.json"));
        System.setProperty(ServiceConfig.SERVER_URL_PROPERTY, server.getUrl());
        NetEngine.setConfig(new NetConfig());
        // The cookie jar is set up before any request; the last test writes to it and reads from
        // it through getClient.
        CybezoOkHttpClient.initCookies(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        NetworkManager.clearSession(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /**
     * Posts login and password to the unversioned login path and parses the answer as a
     * RefreshTokenBundle; a rejected login throws NetworkException from execute, so nothing is
     * saved.
     */
    private DataTypes.RefreshTokenBundle signIn(String login, String password) throws NetworkException {
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", login).param("password", password)
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        // Settings keep the refresh token and expiry, which the refresh test works on, and
        // NetworkManager puts the auth token on the requests that follow.
        SettingProvider.saveAuthInfo(tokens.auth_token, tokens.refresh_token, tokens.expires_at);
        NetworkManager.setAuthToken(tokens.auth_token);
        return tokens;
    }

    @Test
    public void fetchesTheSignedInAccount() throws Exception {
        signIn("ben@example.test", "ben-pass");
        UserInfo user = NetEngine.request(UserApi.getAccountInfo()).execute();
        // Id and name come from the seed data for the signed-in login.
        assertEquals(101, user.id);
        assertEquals("Ben Designer", user.name);
    }

    @Test
    public void answersOtherThan200AreTheServersError() {
        try {
            // Nobody signed in during this test, so the request goes without a token and the
            // server's 401 becomes authentication_failed.
            NetEngine.request(UserApi.getAccountInfo()).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.authentication_failed, e.getExceptionType());
            assertEquals(401, e.getStatusCode());
        }
        try {
            // A wrong password gives invalid_login_info, a different type from the missing-token
            // case.
            signIn("ben@example.test", "wrong");
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.invalid_login_info, e.getExceptionType());
        }
    }

    @Test
    public void refreshesAnExpiredTokenOnceAndRetries() throws Exception {
        DataTypes.RefreshTokenBundle first = signIn("ada@example.test", "ada-pass");
        // The server stops accepting the first token, and settings get the same tokens with an
        // expiry of 0.
        server.expireToken(first.auth_token);
        SettingProvider.saveAuthInfo(first.auth_token, first.refresh_token, 0);

        // The request still returns the account. Afterwards the auth token differs from the first
        // and matches the one in settings, and the refresh token has been replaced too.
        UserInfo user = NetEngine.request(UserApi.getAccountInfo()).execute();

        assertEquals(100, user.id);
        assertNotEquals(first.auth_token, NetworkManager.getAuthToken());
        assertEquals(NetworkManager.getAuthToken(), SettingProvider.getAuthToken());
        assertNotEquals(first.refresh_token, SettingProvider.getRefreshToken());
    }

    @Test
    public void uploadsAFileAndDownloadsItsContent() throws Exception {
        signIn("ada@example.test", "ada-pass");
        // presignUpload(1000, -1) returns the URL that the content is posted to next.
        DataTypes.PreUploadResponse presign = NetEngine.request(FileFolderApi.presignUpload(1000, -1)).execute();
        File content = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(content.toPath(), "the plan".getBytes("UTF-8"));

        // Only the path of the presigned URL is kept and joined to the server's URL through
        // setApi; the file goes as a form field named "file", and the answer's id names the new
        // file.
        JsonObject uploaded = NetEngine.request(NetParams.newBuilder().setApi(server.getUrl()).noVersion()
                .setBaseUrl(HttpUrl.get(presign.url).encodedPath()).post().addFormField("file", content)
                .setResultType(JsonObject.class).build()).execute();

        FileItem info = NetEngine.request(FileFolderApi.getFileInfo(uploaded.get("id").getAsLong())).execute();
        assertEquals("plan.txt", info.name);
        // "the plan" is 8 bytes in UTF-8, so the stored size is 8.
        assertEquals(8, info.size);
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.txt");
        // The download URL is ServiceConfig's file download base plus "/" and the id; downloadFile
        // reports true and writes to the copy's path.
        assertTrue(new DownloadCall().downloadFile(ServiceConfig.getFileDownloadUrl() + "/" + info.id, copy.getPath()));
        assertEquals("the plan", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    @Test
    public void clearSessionForgetsTokenAndCookies() throws Exception {
        signIn("ada@example.test", "ada-pass");
        HttpUrl url = HttpUrl.get(server.getUrl());
        // One cookie with a lifetime goes into the OkHttp jar and another into WebView's
        // CookieManager, so both places that clearSession empties hold something.
        CybezoOkHttpClient.getClient().cookieJar().saveFromResponse(url,
                java.util.Collections.singletonList(okhttp3.Cookie.parse(url, "sid=1; Max-Age=600")));
        CookieManager.getInstance().setCookie(server.getUrl(), "web=1");

        NetworkManager.clearSession(RuntimeEnvironment.getApplication());

        assertNull(NetworkManager.getAuthToken());
        assertNull(SettingProvider.getAuthToken());
        assertNull(CookieManager.getInstance().getCookie(server.getUrl()));
        assertEquals(0, CybezoOkHttpClient.getClient().cookieJar().loadForRequest(url).size());
        try {
            // After clearing, a request fails just as it does with nobody signed in.
            NetEngine.request(UserApi.getAccountInfo()).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.authentication_failed, e.getExceptionType());
        }
    }
}
