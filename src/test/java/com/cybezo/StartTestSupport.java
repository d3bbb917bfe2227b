package com.cybezo;

import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.stub.server.StubServer;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.SignedInServer;
import com.google.gson.JsonObject;
import com.serverconfig.ServiceConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the start tests share: the stand-in server the app is pointed at, and the requests the
 * server's sign-in page makes in the browser.
 */
public final class StartTestSupport {
    private StartTestSupport() {
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(new File("stubs/com/cybezo/stub/server/seed.json"));
        System.setProperty(ServiceConfig.SERVER_URL_PROPERTY, server.getUrl());
        return server;
    }

    public static void stop(StubServer server) {
        // As SignedInServer.stop: the test's work ends and its main-thread deliveries are made.
        SignedInServer.settle();
        NetworkManager.clearSession(RuntimeEnvironment.getApplication());
        AppDataCache.setCurrentUser(null);
        server.stop();
    }

    /**
     * {status, body} of a GET, or of a POST when body is not null.
     */
    public static String[] http(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String[]{String.valueOf(status), new String(out.toByteArray(), StandardCharsets.UTF_8)};
    }

    /**
     * What the sign-in page's script posts when its form is sent: {status, answer}.
     */
    public static String[] submitSignInForm(StubServer server, String login, String password) throws Exception {
        JsonObject form = new JsonObject();
        form.addProperty("login", login);
        form.addProperty("password", password);
        return http(server.getUrl() + "/mobile/auth/login", form.toString());
    }

    /**
     * A user signed in on an earlier run: the stored token and the cached account.
     */
    public static UserInfo signedIn(StubServer server, String login, String password) throws Exception {
        JsonObject tokens = new com.google.gson.JsonParser().parse(submitSignInForm(server, login, password)[1]).getAsJsonObject();
        SettingProvider.saveAuthInfo(tokens.get("auth_token").getAsString(), tokens.get("refresh_token").getAsString(), tokens.get("expires_at").getAsLong());
        NetworkManager.setAuthToken(tokens.get("auth_token").getAsString());
        UserInfo user = NetEngine.request(UserApi.getAccountInfo()).execute();
        AppDataCache.setCurrentUser(user);
        return user;
    }
}
