package com.cybezo.process.approval;

import com.cybezo.StartTestSupport;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.stub.server.StubServer;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the approval tests share: Ben's calls on the stand-in and the newest approval's id.
 */
final class ApprovalTestSupport {
    private ApprovalTestSupport() {
    }

    /** A call Ben makes on the stand-in (a JSON body, or a form when it holds '='); its status. */
    static int asBen(StubServer server, String path, String body) throws Exception {
        String token = new JsonParser().parse(StartTestSupport.submitSignInForm(server, "ben@example.test", "ben-pass")[1])
                .getAsJsonObject().get("auth_token").getAsString();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/v1" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Auth-Token", token);
        connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    /** The id of the approval the newest behavior_review message of the signed-in user names. */
    static long newestApproval() throws Exception {
        for (Message message : NetEngine.request(MessageApi.getMessageList(MessageType.all, 1)).execute().messages) {
            if (message.isType(MessageType.behavior_review)) {
                String typedId = message.getObject_typed_id();
                return Long.parseLong(typedId.substring(typedId.indexOf('_') + 1));
            }
        }
        throw new AssertionError("No approval message");
    }
}
