/*
 * Stand-in for the app's REST server (which can't be had here): a small in-process HTTP server on
 * 127.0.0.1 holding users, enterprise, departments, folders and files (with content) in memory,
 * seeded from seed.json, answering in the snake_case JSON the models parse and with the error
 * body {status_code, error, message}.
 */
package com.cybezo.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Gson gson = new Gson();

    private final HttpServer server;
    private final JsonObject state;
    private final long tokenLifetimeMillis;
    /** auth token to session; a session is {user_id, expires_at}. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    /** upload key to {folder_id, target_file_id, user_id}. */
    private final Map<String, JsonObject> pendingUploads = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** "file id/kind" to the number of representation requests. */
    private final Map<String, Integer> representationRequests = new ConcurrentHashMap<>();
    private volatile Headers lastHeaders = new Headers();

    private static class Session {
        final long userId;
        volatile long expiresAt;

        Session(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private interface Route {
        /** @param user the signed-in user, null on open routes */
        Object handle(HttpExchange exchange, Matcher path, JsonObject user) throws IOException;
    }

    /** An answer other than 200, sent as the error body. */
    private static class ApiError extends RuntimeException {
        final int status;
        final String error;

        ApiError(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    /** Raw bytes answered as they are. */
    private static class Raw {
        final byte[] bytes;

        Raw(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    private StubServer(JsonObject seed) throws IOException {
        this.state = seed;
        this.tokenLifetimeMillis = seed.get("token_lifetime_seconds").getAsLong() * 1000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        routes();
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1 with the state read from the seed file. */
    public static StubServer start(File seedFile) throws IOException {
        String seed = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        return new StubServer(new JsonParser().parse(seed).getAsJsonObject());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The values of the named header on the last request received (none: empty). */
    public List<String> lastHeader(String name) {
        List<String> values = lastHeaders.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** Makes the token answer auth_token_expired from now on. */
    public void expireToken(String authToken) {
        Session session = sessions.get(authToken);
        if (session != null) {
            session.expiresAt = 0;
        }
    }

    // ---- routing table -------------------------------------------------------------------

    private void routes() {
        route("POST /mobile/auth/login", false, (ex, path, user) -> signIn(readJson(ex)));
        route("POST /v1/user/refresh_auth_token", false, (ex, path, user) -> refresh(readJson(ex)));
        route("GET /v1/user/account_info", true, (ex, path, user) -> accountInfo(user));
        route("GET /v1/file/info/(\\d+)", true, (ex, path, user) -> fileJson(file(Long.parseLong(path.group(1)))));
        route("POST /v1/file/presign_upload", true, (ex, path, user) -> presignUpload(readJson(ex), user));
        route("POST /upload/([\\w-]+)", false, (ex, path, user) -> upload(ex, path.group(1)));
        route("POST /v1/folder/create", true, (ex, path, user) -> createFolder(readJson(ex), user));
        route("GET /v1/file/download/(\\d+)", true, (ex, path, user) ->
                new Raw(file(Long.parseLong(path.group(1))).get("content").getAsString().getBytes(StandardCharsets.UTF_8)));
        route("GET /v1/file/representation_info/(\\d+)", true, (ex, path, user) ->
                representation(file(Long.parseLong(path.group(1))), query(ex).get("kind")));
        route("GET /v1/file/get_preview_status/(\\d+)", true, (ex, path, user) -> previewStatus(file(Long.parseLong(path.group(1)))));
        route("GET /v1/yiqixie/get_url/(\\d+)", true, (ex, path, user) -> yiqixieUrl(file(Long.parseLong(path.group(1)))));
        route("GET /v1/item/trash_list", true, (ex, path, user) -> trashList(user));
        route("POST /v1/item/(restore|delete)_from_trash", true, (ex, path, user) -> fromTrash(readJson(ex), path.group(1).equals("delete")));
    }

    // ---- trash: files and folders marked in_trash ------------------------------------------

    /** The owner may restore or delete an item; others only drop their record of it. */
    private JsonObject trashList(JsonObject user) {
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (String kind : new String[]{"folders", "files"}) {
                for (JsonElement element : state.getAsJsonArray(kind)) {
                    JsonObject item = element.getAsJsonObject();
                    if (item.has("in_trash") && item.get("in_trash").getAsBoolean()) {
                        JsonObject json = kind.equals("files") ? fileJson(item) : item.deepCopy();
                        json.addProperty("type", kind.equals("files") ? "file" : "folder");
                        json.add("owned_by", copyWithout(user(item.get("user_id").getAsLong()), "password"));
                        JsonArray permissions = new JsonArray();
                        if (item.get("user_id").equals(user.get("id"))) {
                            permissions.add("item_restore");
                            permissions.add("item_delete");
                        }
                        json.add("permissions", permissions);
                        items.add(json);
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("items", items);
        return answer;
    }

    /** Restores (in_trash false) or removes the "file_N" / "folder_N" items found in the trash. */
    private JsonObject fromTrash(JsonObject body, boolean delete) {
        JsonArray done = new JsonArray();
        JsonArray failed = new JsonArray();
        synchronized (state) {
            for (JsonElement id : body.getAsJsonArray("items")) {
                String[] typed = id.getAsString().split("_");
                String kind = typed[0].equals("file") ? "files" : "folders";
                JsonObject item = find(kind, Long.parseLong(typed[1]));
                JsonObject json = new JsonObject();
                json.addProperty("type", typed[0]);
                json.addProperty("id", Long.parseLong(typed[1]));
                if (item == null || !item.has("in_trash") || !item.get("in_trash").getAsBoolean()) {
                    failed.add(json);
                } else if (delete) {
                    state.getAsJsonArray(kind).remove(item);
                    done.add(json);
                } else {
                    item.addProperty("in_trash", false);
                    done.add(json);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add(delete ? "delete_items" : "restored_items", done);
        answer.add("failed_items", failed);
        return answer;
    }

    private void route(String methodAndPath, boolean signedIn, Route route) {
        routes.put((signedIn ? "+" : "-") + methodAndPath, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        lastHeaders = exchange.getRequestHeaders();
        try {
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                Matcher matcher = Pattern.compile(entry.getKey().substring(1)).matcher(request);
                if (matcher.matches()) {
                    JsonObject user = entry.getKey().charAt(0) == '+' ? authenticate(exchange) : null;
                    send(exchange, 200, entry.getValue().handle(exchange, matcher, user));
                    return;
                }
            }
            throw new ApiError(404, "bad_api_resource", "No such call: " + request);
        } catch (ApiError e) {
            JsonObject body = new JsonObject();
            body.addProperty("status_code", e.status);
            body.addProperty("error", e.error);
            body.addProperty("message", e.getMessage());
            send(exchange, e.status, body);
        } catch (RuntimeException e) {
            JsonObject body = new JsonObject();
            body.addProperty("status_code", 500);
            body.addProperty("error", "service_error");
            body.addProperty("message", String.valueOf(e));
            send(exchange, 500, body);
        }
    }

    // ---- auth ----------------------------------------------------------------------------

    private JsonObject authenticate(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Auth-Token");
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new ApiError(401, "authentication_failed", "Sign in first");
        }
        if (session.expiresAt <= System.currentTimeMillis()) {
            throw new ApiError(401, "auth_token_expired", "The auth token has expired");
        }
        return user(session.userId);
    }

    /** A new auth token and refresh token for the user; expires_at in epoch milliseconds. */
    private JsonObject issueTokens(long userId) {
        String authToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        long expiresAt = System.currentTimeMillis() + tokenLifetimeMillis;
        sessions.put(authToken, new Session(userId, expiresAt));
        refreshTokens.put(refreshToken, userId);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("auth_token", authToken);
        tokens.addProperty("refresh_token", refreshToken);
        tokens.addProperty("expires_at", expiresAt);
        return tokens;
    }

    private JsonObject signIn(JsonObject credentials) {
        for (JsonElement element : state.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("email").getAsString().equals(string(credentials, "login"))
                    && user.get("password").getAsString().equals(string(credentials, "password"))) {
                return issueTokens(user.get("id").getAsLong());
            }
        }
        throw new ApiError(401, "invalid_login_info", "Wrong login or password");
    }

    /** A refresh token is good once. */
    private JsonObject refresh(JsonObject body) {
        Long userId = refreshTokens.remove(string(body, "refresh_token"));
        if (userId == null) {
            throw new ApiError(401, "invalid_refresh_token", "Unknown refresh token");
        }
        return issueTokens(userId);
    }

    // ---- calls ---------------------------------------------------------------------------

    private JsonObject accountInfo(JsonObject user) {
        JsonObject info = copyWithout(user, "password");
        info.add("enterprise", state.get("enterprise"));
        info.addProperty("has_department", user.getAsJsonArray("department_ids").size() > 0);
        info.addProperty("colleague_count", state.getAsJsonArray("users").size() - 1);
        return info;
    }

    private JsonObject presignUpload(JsonObject body, JsonObject user) {
        JsonObject folder = find("folders", body.get("folder_id").getAsLong());
        if (folder == null) {
            throw new ApiError(404, "resource_not_found", "No such folder");
        }
        String key = UUID.randomUUID().toString();
        JsonObject pending = new JsonObject();
        pending.add("folder_id", folder.get("id"));
        pending.add("target_file_id", body.get("target_file_id"));
        pending.add("user_id", user.get("id"));
        pendingUploads.put(key, pending);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", getUrl() + "/upload/" + key);
        answer.addProperty("original_file_version_key", key);
        return answer;
    }

    private JsonObject createFolder(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject folder = new JsonObject();
            long id = 0;
            for (JsonElement element : state.getAsJsonArray("folders")) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
            }
            folder.addProperty("id", id + 1);
            folder.addProperty("type", "folder");
            folder.addProperty("name", string(body, "name"));
            folder.addProperty("parent_folder_id", body.has("parent_id") ? body.get("parent_id").getAsLong() : 0);
            folder.add("user_id", user.get("id"));
            state.getAsJsonArray("folders").add(folder);
            return folder;
        }
    }

    /** Stores the file part of the multipart body as a new file, or a new version of the target. */
    private JsonObject upload(HttpExchange exchange, String key) throws IOException {
        JsonObject pending = pendingUploads.remove(key);
        if (pending == null) {
            throw new ApiError(404, "resource_not_found", "Unknown or used upload URL");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new ApiError(400, "invalid_request_data", "Multipart body expected");
        }
        String[] filePart = filePart(readBytes(exchange), boundary.group(1));
        synchronized (state) {
            JsonObject file;
            if (pending.get("target_file_id") != null && !pending.get("target_file_id").isJsonNull()) {
                file = file(pending.get("target_file_id").getAsLong());
            } else {
                file = new JsonObject();
                file.addProperty("id", nextFileId());
                file.addProperty("name", filePart[0]);
                file.add("parent_folder_id", pending.get("folder_id"));
                file.add("user_id", pending.get("user_id"));
                state.getAsJsonArray("files").add(file);
            }
            file.addProperty("content", filePart[1]);
            file.addProperty("modified_at", System.currentTimeMillis() / 1000);
            return fileJson(file);
        }
    }

    /**
     * The representation of a file in a kind: "generating" on the first request of that file and
     * kind, "generated" from then on. Files with no extension have none. The stand-in renders a
     * file as its own content, so the download URL is the file's.
     */
    private JsonObject representation(JsonObject file, String kind) {
        long id = file.get("id").getAsLong();
        if (extension(file).isEmpty()) {
            throw new ApiError(400, "preview_not_supported", "No representation of this file");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", kind);
        if (representationRequests.merge(id + "/" + kind, 1, Integer::sum) == 1) {
            answer.addProperty("status", "generating");
        } else {
            answer.addProperty("status", "generated");
            answer.addProperty("download_url", getUrl() + "/v1/file/download/" + id);
            answer.addProperty("has_2048", false);
        }
        return answer;
    }

    /** Preview status: no watermark, shown natively in the kind its extension gives. */
    private JsonObject previewStatus(JsonObject file) {
        String extension = extension(file);
        JsonObject answer = new JsonObject();
        answer.addProperty("is_watermark", false);
        answer.addProperty("container", "native");
        answer.addProperty("category", extension.matches("png|jpe?g|gif") ? "image" : extension.matches("mp4|mov") ? "video"
                : extension.matches("mp3|m4a|wav") ? "audio" : extension.isEmpty() ? "other" : "pdf");
        return answer;
    }

    /** The editor address of a file. */
    private JsonObject yiqixieUrl(JsonObject file) {
        JsonObject answer = new JsonObject();
        answer.addProperty("url", getUrl() + "/yiqixie/edit/" + file.get("id").getAsLong());
        return answer;
    }

    private static String extension(JsonObject file) {
        String name = file.get("name").getAsString();
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- state and JSON helpers ------------------------------------------------------------

    private JsonObject user(long id) {
        return find("users", id);
    }

    private JsonObject file(long id) {
        JsonObject file = find("files", id);
        if (file == null) {
            throw new ApiError(404, "resource_not_found", "No such file");
        }
        return file;
    }

    private JsonObject find(String kind, long id) {
        for (JsonElement element : state.getAsJsonArray(kind)) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private long nextFileId() {
        long max = 0;
        for (JsonElement element : state.getAsJsonArray("files")) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    /** A file as FileItem parses it: content replaced by its size and a download URL. */
    private JsonObject fileJson(JsonObject file) {
        JsonObject json = copyWithout(file, "content");
        json.addProperty("type", "file");
        json.addProperty("size", file.get("content").getAsString().getBytes(StandardCharsets.UTF_8).length);
        json.addProperty("download_url", getUrl() + "/v1/file/download/" + file.get("id").getAsLong());
        return json;
    }

    private static JsonObject copyWithout(JsonObject object, String field) {
        JsonObject copy = object.deepCopy();
        copy.remove(field);
        return copy;
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        String text = new String(readBytes(exchange), StandardCharsets.UTF_8);
        JsonElement json = text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static byte[] readBytes(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** {file name, content} of the first part that carries a filename. */
    private static String[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                return new String[]{name.group(1), new String(bytes, StandardCharsets.UTF_8)};
            }
        }
        throw new ApiError(400, "invalid_request_data", "No file part");
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes;
        if (body instanceof Raw) {
            bytes = ((Raw) body).bytes;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
