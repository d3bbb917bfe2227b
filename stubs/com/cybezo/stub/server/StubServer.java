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
import com.google.gson.JsonPrimitive;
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
import java.util.ArrayList;
import java.util.Arrays;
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

    /** A web page answered as HTML. */
    private static class Page {
        final String html;

        Page(String html) {
            this.html = html;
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

    /** From now on the server accepts only app versions from this one up (e.g. "2.0"). */
    public void setMinAppVersion(String version) {
        state.addProperty("min_app_version", version);
    }

    /** The user turns two-step verification on, as they would on the web. */
    public void enableTwoStep(long userId) {
        user(userId).addProperty("two_step_enabled", true);
    }

    // ---- routing table -------------------------------------------------------------------

    private void routes() {
        route("GET /mobile/auth/login", false, (ex, path, user) -> signInPage(query(ex).get("login")));
        route("POST /mobile/auth/login", false, (ex, path, user) -> signIn(readJson(ex)));
        route("GET /mobile/auth/register", false, (ex, path, user) -> registerPage());
        route("POST /mobile/auth/register", false, (ex, path, user) -> register(readJson(ex)));
        route("GET /mobile/user_settings/update_(email|phone)", true, (ex, path, user) ->
                accountFieldPage(path.group(1), query(ex).get(path.group(1)), ex.getRequestHeaders().getFirst("Auth-Token")));
        route("POST /mobile/user_settings/update_(email|phone)", true, (ex, path, user) ->
                updateAccountField(path.group(1), string(readJson(ex), path.group(1)), user));
        route("POST /sso/api/logout", true, (ex, path, user) -> signOut(ex));
        route("POST /sso/api/confirm_logout", false, (ex, path, user) -> signOut(ex));
        route("POST /v1/user/device_register", true, (ex, path, user) -> registerDevice(readJson(ex), user));
        route("GET /v1/user/check_two_step", true, (ex, path, user) -> checkTwoStep(user));
        route("POST /v1/device/version_check", false, (ex, path, user) -> versionCheck(readJson(ex)));
        route("POST /v1/user/refresh_auth_token", false, (ex, path, user) -> refresh(readJson(ex)));
        route("GET /v1/user/account_info", true, (ex, path, user) -> accountInfo(user));
        route("GET /v1/bookmark/get_list", true, (ex, path, user) -> bookmarkList(user));
        route("GET /v1/bookmark/get_space_info", true, (ex, path, user) -> bookmarkSpaceInfo(user));
        route("POST /v1/bookmark/add", true, (ex, path, user) -> addBookmark(readJson(ex), user));
        route("POST /v1/bookmark/top", true, (ex, path, user) -> topBookmark(readJson(ex), user));
        route("POST /v1/bookmark/delete", true, (ex, path, user) -> deleteBookmark(readJson(ex), user));
        route("GET /v2/message/get_list", true, (ex, path, user) -> messageList(query(ex), user));
        route("POST /v1/message/mark_read", true, (ex, path, user) -> markMessagesRead(readJson(ex), user));
        route("POST /v1/message/delete", true, (ex, path, user) -> deleteMessages(readJson(ex), user));
        route("GET /v1/message/child_messages_list", true, (ex, path, user) -> childMessages(query(ex), user));
        route("POST /v1/message/child_messages_mark_read", true, (ex, path, user) -> markChildMessagesRead(readJson(ex), user));
        route("POST /v1/message/child_messages_delete", true, (ex, path, user) -> deleteChildMessages(readJson(ex), user));
        route("GET /v1/collab/(join_)?public_link", true, (ex, path, user) -> publicLinkCollab(query(ex).get("token"), path.group(1) != null, user));
        route("GET /v1/collab/accept/(\\d+)", true, (ex, path, user) -> acceptCollab(Long.parseLong(path.group(1)), user));
        route("POST /v1/collab/invite", true, (ex, path, user) -> inviteCollabers(readJson(ex), user));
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
        route("POST /v1/user/edit", true, (ex, path, user) -> editUser(readJson(ex), user));
        route("GET /v1/user/contacts", true, (ex, path, user) -> contacts(query(ex), user));
        route("GET /v1/bookmark_user/get_list", true, (ex, path, user) -> markedUsers(user));
        route("POST /v1/user/detail", true, (ex, path, user) -> userDetail(readJson(ex).get("user_id").getAsLong()));
        route("GET /v1/department/get_user_departments", true, (ex, path, user) -> userDepartments(user));
        route("POST /v1/department/user_list", true, (ex, path, user) -> departmentUsers(readJson(ex)));
        route("POST /v1/department/get_departments_item_count", true, (ex, path, user) -> departmentItemCounts(readJson(ex), user));
        route("GET /v1/enterprise/get_external_enterprises", true, (ex, path, user) -> externalEnterprises(user));
        route("GET /v1/folder/file_list/(\\d+)", true, (ex, path, user) -> folderFileList(Long.parseLong(path.group(1)), query(ex).get("department_id"), user));
        route("GET /v1/folder/info/(\\d+)", true, (ex, path, user) -> folderInfo(Long.parseLong(path.group(1))));
        route("GET /v1/department/find_user_in_departments_tree", true, (ex, path, user) -> userDepartmentTree(user));
        route("POST /v1/item/pre_(copy|move)", true, (ex, path, user) -> preCopyMove(readJson(ex)));
        route("POST /v1/item/(copy|move)", true, (ex, path, user) -> copyMove(readJson(ex), path.group(1).equals("move"), user));
        route("GET /v1/folder/file_list_for_external_enterprise", true, (ex, path, user) -> externalFileList(query(ex), user));
        route("GET /v1/folder/file_list_for_collabs", true, (ex, path, user) -> collabFileList(query(ex), user));
        route("GET /v1/item/trash_list", true, (ex, path, user) -> trashList(user));
        route("POST /v1/item/(restore|delete)_from_trash", true, (ex, path, user) -> fromTrash(readJson(ex), path.group(1).equals("delete")));
        route("GET /v1/item/search", true, (ex, path, user) -> searchItems(query(ex), user));
        route("GET /v1/department/search", true, (ex, path, user) -> searchDepartments(query(ex).getOrDefault("keywords", "")));
        route("GET /v2/message/search", true, (ex, path, user) -> searchMessages(query(ex), user));
        route("POST /v1/log/action", true, (ex, path, user) -> logAction(readJson(ex), user));
        route("GET /v1/file/comments/(\\d+)", true, (ex, path, user) -> fileComments(file(Long.parseLong(path.group(1))), query(ex), user));
        route("POST /v1/comment/create", true, (ex, path, user) -> createComment(form(ex), user));
        route("POST /v1/comment/delete/(\\d+)", true, (ex, path, user) -> deleteComment("comments", Long.parseLong(path.group(1)), user));
        route("POST /v1/share_link/info/([\\w-]+)", true, (ex, path, user) -> shareLinkInfo(path.group(1), readJson(ex)));
        route("GET /v1/review/info/(\\d+)", true, (ex, path, user) -> reviewInfo(review(Long.parseLong(path.group(1)), user)));
        route("GET /v1/review/comment_list/(\\d+)", true, (ex, path, user) -> reviewComments(review(Long.parseLong(path.group(1)), user)));
        route("POST /v1/review_comment/create", true, (ex, path, user) -> createReviewComment(form(ex), user));
        route("POST /v1/review_comment/delete/(\\d+)", true, (ex, path, user) -> deleteComment("review_comments", Long.parseLong(path.group(1)), user));
        // issue 10: rename, online documents, labels, avatar
        route("POST /v1/(file|folder)/update/(\\d+)", true, (ex, path, user) -> renameItem(path.group(1), Long.parseLong(path.group(2)), readJson(ex), user));
        route("POST /v1/yiqixie/create_document", true, (ex, path, user) -> createDocument(readJson(ex), user));
        route("POST /v1/tag/(add|delete)", true, (ex, path, user) -> editTags(readJson(ex), path.group(1).equals("add")));
        route("POST /v1/user/pic_upload", true, (ex, path, user) -> uploadProfilePic(ex, user));
        // issue 9: the language the user chose in the app
        route("POST /v1/user/language_setting", true, (ex, path, user) -> languageSetting(readJson(ex), user));
        // issue 9: a department with the departments right below it
        route("POST /v1/department/info", true, (ex, path, user) -> departmentInfo(readJson(ex).get("department_id").getAsLong()));
        // issue 17: a file's history versions
        route("GET /v1/file/versions/(\\d+)", true, (ex, path, user) -> fileVersions(file(Long.parseLong(path.group(1)))));
    }

    // ---- share links: "share_links" entries sharing a file or folder by a unique name -------

    /**
     * The link's share process with its item; a link with a password answers only to that
     * password, a closed or unknown one is not found.
     */
    private JsonObject shareLinkInfo(String uniqueName, JsonObject body) {
        synchronized (state) {
            JsonObject link = null;
            for (JsonElement element : state.getAsJsonArray("share_links")) {
                if (element.getAsJsonObject().get("unique_name").getAsString().equals(uniqueName)) {
                    link = element.getAsJsonObject();
                }
            }
            if (link == null || link.has("is_closed") && link.get("is_closed").getAsBoolean()) {
                throw new ApiError(404, "share_link_not_found_or_deleted", "No such share link");
            }
            String password = string(link, "password");
            if (password != null && !body.has("password")) {
                throw new ApiError(403, "share_link_password_required", "This link needs a password");
            }
            if (password != null && !password.equals(string(body, "password"))) {
                throw new ApiError(403, "share_link_invalid_password", "Wrong password");
            }
            long itemId = link.get("item_id").getAsLong();
            JsonObject item;
            if ("file".equals(string(link, "item_type"))) {
                item = fileJson(file(itemId));
            } else {
                item = find("folders", itemId).deepCopy();
                item.addProperty("type", "folder");
            }
            JsonObject shareLink = copyWithout(link, "password");
            shareLink.add("item", item);
            shareLink.addProperty("password_protected", password != null);
            JsonObject process = new JsonObject();
            process.add("id", link.get("id"));
            process.add("share_link", shareLink);
            JsonObject answer = success();
            answer.add("process", process);
            return answer;
        }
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
                JsonObject tokens = issueTokens(user.get("id").getAsLong());
                tokens.addProperty("success", true);
                return tokens;
            }
        }
        throw new ApiError(401, "invalid_login_info", "Wrong login or password");
    }

    /**
     * The sign-in page the app shows: its script posts the form to /mobile/auth/login and hands
     * the answer (the LoginResponse) to the app's bridge "fangcloud" on success, or shows the
     * server's message.
     */
    private Page signInPage(String login) {
        String value = login == null ? "" : login.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<form id=\"login-form\"><input name=\"login\" value=\"" + value + "\" placeholder=\"Email\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form><p id=\"error\"></p><script>\n"
                + "document.getElementById('login-form').onsubmit = function (event) {\n"
                + "  event.preventDefault();\n"
                + "  var form = event.target;\n"
                + "  fetch('/mobile/auth/login', {method: 'POST', headers: {'Content-Type': 'application/json'},\n"
                + "      body: JSON.stringify({login: form.login.value, password: form.password.value})})\n"
                + "    .then(function (answer) { return answer.json(); })\n"
                + "    .then(function (answer) {\n"
                + "      if (answer.success) { fangcloud.onJsLoaded(JSON.stringify(answer)); }\n"
                + "      else { document.getElementById('error').textContent = answer.message; }\n"
                + "    });\n"
                + "};\n</script></body></html>");
    }

    /**
     * The register page: its script posts the form to /mobile/auth/register and, like sign-in,
     * hands the answer (the LoginResponse of the new user) to the bridge, or shows the message.
     */
    private Page registerPage() {
        return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Register</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<form id=\"register-form\"><input name=\"name\" placeholder=\"Name\">"
                + "<input name=\"email\" placeholder=\"Email\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Register</button></form><p id=\"error\"></p><script>\n"
                + "document.getElementById('register-form').onsubmit = function (event) {\n"
                + "  event.preventDefault();\n"
                + "  var form = event.target;\n"
                + "  fetch('/mobile/auth/register', {method: 'POST', headers: {'Content-Type': 'application/json'},\n"
                + "      body: JSON.stringify({name: form.name.value, email: form.email.value, password: form.password.value})})\n"
                + "    .then(function (answer) { return answer.json(); })\n"
                + "    .then(function (answer) {\n"
                + "      if (answer.success) { fangcloud.onJsLoaded(JSON.stringify(answer)); }\n"
                + "      else { document.getElementById('error').textContent = answer.message; }\n"
                + "    });\n"
                + "};\n</script></body></html>");
    }

    /** A new user (no department) from the form, signed in at once; an email may be used once. */
    private JsonObject register(JsonObject form) {
        String name = string(form, "name");
        String email = string(form, "email");
        String password = string(form, "password");
        if (name == null || name.isEmpty() || email == null || !email.contains("@") || password == null || password.isEmpty()) {
            throw new ApiError(400, "invalid_register_info", "Name, email and password are needed");
        }
        long id = 0;
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("users")) {
                JsonObject other = element.getAsJsonObject();
                if (email.equalsIgnoreCase(string(other, "email"))) {
                    throw new ApiError(409, "email_already_registered", "This email is already registered");
                }
                id = Math.max(id, other.get("id").getAsLong());
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", ++id);
            user.addProperty("name", name);
            user.addProperty("email", email);
            user.addProperty("password", password);
            user.add("department_ids", new JsonArray());
            state.getAsJsonArray("users").add(user);
        }
        JsonObject tokens = issueTokens(id);
        tokens.addProperty("success", true);
        return tokens;
    }

    /**
     * The change-email or change-phone page (field "email" or "phone"), prefilled with the given
     * value: its script posts the new value with the page's token and hands {success} to the bridge.
     */
    private Page accountFieldPage(String field, String value, String authToken) {
        return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Change " + field + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<form id=\"update-form\"><input name=\"value\" value=\"" + escape(value) + "\">"
                + "<button type=\"submit\">Save</button></form><p id=\"error\"></p><script>\n"
                + "document.getElementById('update-form').onsubmit = function (event) {\n"
                + "  event.preventDefault();\n"
                + "  fetch('/mobile/user_settings/update_" + field + "', {method: 'POST',\n"
                + "      headers: {'Content-Type': 'application/json', 'Auth-Token': '" + authToken + "'},\n"
                + "      body: JSON.stringify({" + field + ": event.target.value.value})})\n"
                + "    .then(function (answer) { return answer.json(); })\n"
                + "    .then(function (answer) {\n"
                + "      if (answer.success) { fangcloud.onJsLoaded(JSON.stringify(answer)); }\n"
                + "      else { document.getElementById('error').textContent = answer.message; }\n"
                + "    });\n"
                + "};\n</script></body></html>");
    }

    /** Sets the user's email or phone (now verified); one another user has is refused. */
    private JsonObject updateAccountField(String field, String value, JsonObject user) {
        if (value == null || value.isEmpty() || (field.equals("email") ? !value.contains("@") : !value.matches("\\+?[0-9]{5,15}"))) {
            throw new ApiError(400, "invalid_" + field, "Not a valid " + field);
        }
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("users")) {
                JsonObject other = element.getAsJsonObject();
                if (other != user && value.equalsIgnoreCase(string(other, field))) {
                    throw new ApiError(409, field + "_already_used", "This " + field + " is used by another account");
                }
            }
            user.addProperty(field, value);
            user.addProperty("is_" + field + "_verified", true);
            user.addProperty(field + "_verified_at", System.currentTimeMillis() / 1000);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace("'", "&#39;");
    }

    /** Ends the session of the request's token, if it has one, with its user's refresh tokens. */
    private JsonObject signOut(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Auth-Token");
        Session session = token == null ? null : sessions.remove(token);
        if (session != null) {
            refreshTokens.values().removeIf(userId -> userId == session.userId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /**
     * Registers the device's push token. A user whose company asks for two-step verification
     * ("two_step_required": "need" within 24 hours, or "force") and who has not turned it on is
     * refused until then; an app version below min_app_version is not available.
     */
    private JsonObject registerDevice(JsonObject body, JsonObject user) {
        String required = string(user, "two_step_required");
        if (required != null && !(user.has("two_step_enabled") && user.get("two_step_enabled").getAsBoolean())) {
            if ("force".equals(required)) {
                throw new ApiError(403, "force_to_open_two_step_verification", "Turn on two-step verification");
            }
            throw new ApiError(403, "need_to_open_two_step_verification", "Turn on two-step verification within 24 hours");
        }
        user.addProperty("device_token", string(body, "device_token"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("is_available", compareVersions(string(body, "current_app_version"), state.get("min_app_version").getAsString()) >= 0);
        return answer;
    }

    private JsonObject checkTwoStep(JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("two_step_verification", user.has("two_step_enabled") && user.get("two_step_enabled").getAsBoolean());
        return answer;
    }

    /** Offers latest_app when its version code is above the app's. */
    private JsonObject versionCheck(JsonObject body) {
        JsonObject latest = state.getAsJsonObject("latest_app");
        JsonObject answer = new JsonObject();
        if (latest.get("version_code").getAsInt() <= body.get("version_code").getAsInt()) {
            answer.addProperty("update", "No");
            return answer;
        }
        answer.addProperty("update", "Yes");
        answer.add("new_version", latest.get("version_name"));
        answer.add("new_md5", latest.get("md5"));
        answer.add("target_size", latest.get("size"));
        answer.add("update_log", latest.get("log"));
        answer.addProperty("apk_url", getUrl() + "/app/" + latest.get("version_name").getAsString() + ".apk");
        return answer;
    }

    /** Dotted version names compared part by part as numbers ("1.10" is above "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].replaceAll("\\D", "0")) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].replaceAll("\\D", "0")) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    /**
     * A refresh token is good once. One the server does not know gets no tokens ({success: false}):
     * the app then sends the request again without a token, and its authentication_failed answer
     * ends the session.
     */
    private JsonObject refresh(JsonObject body) {
        Long userId = refreshTokens.remove(string(body, "refresh_token"));
        if (userId == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", false);
            return answer;
        }
        return issueTokens(userId);
    }

    // ---- calls ---------------------------------------------------------------------------

    private JsonObject accountInfo(JsonObject user) {
        JsonObject info = copyWithout(user, "password");
        info.add("enterprise", state.get("enterprise"));
        info.add("company_name", state.getAsJsonObject("enterprise").get("name"));
        info.addProperty("has_department", user.getAsJsonArray("department_ids").size() > 0);
        info.addProperty("colleague_count", state.getAsJsonArray("users").size() - 1);
        info.addProperty("unread_message_count", unreadMessageCount(user));
        if (!info.has("login")) {
            info.add("login", user.get("email"));
        }
        // The bytes of the user's files; a user seeded without space_total has no limit (-1).
        info.addProperty("space_used", usedSpace(user));
        if (!info.has("space_total")) {
            info.addProperty("space_total", -1);
        }
        return info;
    }

    private long usedSpace(JsonObject user) {
        long used = 0;
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("files")) {
                JsonObject file = element.getAsJsonObject();
                if (file.get("user_id").equals(user.get("id"))) {
                    used += file.get("content").getAsString().getBytes(StandardCharsets.UTF_8).length;
                }
            }
        }
        return used;
    }

    // ---- bookmarks (quick access) and messages --------------------------------------------

    /**
     * The user's bookmarks in their order (pinned first), as BookMarkItem: the own space with
     * the count of the user's top-level folders, the collaboration space with the count of
     * folders shared with the user, an outside user or enterprise with its name.
     */
    private JsonObject bookmarkList(JsonObject user) {
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (JsonObject bookmark : bookmarksOf(user)) {
                JsonObject item = new JsonObject();
                item.add("id", bookmark.get("id"));
                item.add("type", bookmark.get("type"));
                String type = bookmark.get("type").getAsString();
                if ("own".equals(type) || "collab".equals(type)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("item_count", spaceCount(type, user));
                    item.add(type, data);
                } else if ("user".equals(type)) {
                    JsonObject target = find("users", bookmark.get("target_id").getAsLong());
                    item.addProperty("forbidden", target == null);
                    if (target != null) {
                        JsonObject shown = new JsonObject();
                        shown.add("id", target.get("id"));
                        shown.add("name", target.get("name"));
                        item.add("user", shown);
                        item.add("item_name", target.get("name"));
                    }
                } else if ("enterprise".equals(type)) {
                    JsonObject enterprise = state.getAsJsonObject("enterprise");
                    boolean known = enterprise.get("id").getAsLong() == bookmark.get("target_id").getAsLong();
                    item.addProperty("forbidden", !known);
                    if (known) {
                        item.add("enterprise", enterprise);
                        item.add("item_name", enterprise.get("name"));
                    }
                }
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("frequently_used_items", items);
        return answer;
    }

    private JsonObject bookmarkSpaceInfo(JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("has_own", findBookmark(user, "own_" + user.get("id").getAsLong()) != null);
        answer.addProperty("has_collab", findBookmark(user, "collab_" + user.get("id").getAsLong()) != null);
        return answer;
    }

    /** typed_id is "<type>_<id>": the signed-in user's id for own and collab, else the target's. */
    private JsonObject addBookmark(JsonObject body, JsonObject user) {
        String typedId = string(body, "typed_id");
        synchronized (state) {
            if (findBookmark(user, typedId) == null) {
                JsonObject bookmark = new JsonObject();
                bookmark.addProperty("id", nextId("bookmarks"));
                bookmark.add("user_id", user.get("id"));
                bookmark.addProperty("type", typedId.substring(0, typedId.lastIndexOf('_')));
                bookmark.addProperty("target_id", Long.parseLong(typedId.substring(typedId.lastIndexOf('_') + 1)));
                state.getAsJsonArray("bookmarks").add(bookmark);
            }
        }
        return success();
    }

    /** top true moves the bookmark before the user's others, false after them. */
    private JsonObject topBookmark(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonArray bookmarks = state.getAsJsonArray("bookmarks");
            long id = body.get("frequently_used_item_id").getAsLong();
            for (int i = 0; i < bookmarks.size(); i++) {
                JsonObject bookmark = bookmarks.get(i).getAsJsonObject();
                if (bookmark.get("id").getAsLong() == id && bookmark.get("user_id").equals(user.get("id"))) {
                    bookmarks.remove(i);
                    JsonArray reordered = new JsonArray();
                    if (body.get("top").getAsBoolean()) reordered.add(bookmark);
                    reordered.addAll(bookmarks);
                    if (!body.get("top").getAsBoolean()) reordered.add(bookmark);
                    state.add("bookmarks", reordered);
                    return success();
                }
            }
        }
        throw new ApiError(404, "resource_not_found", "No such bookmark");
    }

    private JsonObject deleteBookmark(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject bookmark = findBookmark(user, string(body, "typed_id"));
            if (bookmark == null) {
                throw new ApiError(404, "resource_not_found", "No such bookmark");
            }
            state.getAsJsonArray("bookmarks").remove(bookmark);
        }
        return success();
    }

    private List<JsonObject> bookmarksOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("bookmarks")) {
            if (element.getAsJsonObject().get("user_id").equals(user.get("id"))) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject findBookmark(JsonObject user, String typedId) {
        for (JsonObject bookmark : bookmarksOf(user)) {
            String type = bookmark.get("type").getAsString();
            long targetId = "own".equals(type) || "collab".equals(type) ? user.get("id").getAsLong() : bookmark.get("target_id").getAsLong();
            if ((type + "_" + targetId).equals(typedId)) {
                return bookmark;
            }
        }
        return null;
    }

    /** own: the user's top-level folders; collab: folders listing the user in collab_user_ids. */
    private int spaceCount(String type, JsonObject user) {
        int count = 0;
        for (JsonElement element : state.getAsJsonArray("folders")) {
            JsonObject folder = element.getAsJsonObject();
            if ("own".equals(type) ? folder.get("user_id").equals(user.get("id")) && folder.get("parent_folder_id").getAsLong() == 0
                    : folder.has("collab_user_ids") && folder.getAsJsonArray("collab_user_ids").contains(user.get("id"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The user's messages of the asked types (comma list), newest first, a page of
     * messages_per_page.
     */
    private JsonObject messageList(Map<String, String> query, JsonObject user) {
        List<String> types = Arrays.asList(query.getOrDefault("types", "").split(","));
        List<JsonObject> mine = new ArrayList<>();
        synchronized (state) {
            for (JsonObject message : messagesOf(user)) {
                if (types.contains(message.get("type").getAsString())) {
                    mine.add(message);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("modified_at").getAsLong(), a.get("modified_at").getAsLong()));
        int perPage = Integer.parseInt(query.getOrDefault("messages_per_page", "100"));
        int page = Integer.parseInt(query.getOrDefault("page_number", "1"));
        JsonArray messages = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(mine.size(), page * perPage); i++) {
            messages.add(copyWithout(mine.get(i), "user_id"));
        }
        JsonObject answer = success();
        answer.add("messages", messages);
        answer.addProperty("page_number", page);
        answer.addProperty("page_count", Math.max(1, (mine.size() + perPage - 1) / perPage));
        answer.addProperty("total_count", mine.size());
        return answer;
    }

    /** Marks the listed messages read, or all the user's with mark_all_read. */
    private JsonObject markMessagesRead(JsonObject body, JsonObject user) {
        boolean all = body.has("mark_all_read") && body.get("mark_all_read").getAsBoolean();
        synchronized (state) {
            for (JsonObject message : messagesOf(user)) {
                if (all || listed(body, message)) {
                    message.addProperty("unread_count", 0);
                }
            }
        }
        return success();
    }

    private JsonObject deleteMessages(JsonObject body, JsonObject user) {
        synchronized (state) {
            for (JsonObject message : messagesOf(user)) {
                if (listed(body, message)) {
                    state.getAsJsonArray("messages").remove(message);
                }
            }
        }
        return success();
    }

    /**
     * A collab thread's entries: its invite (most_recent_message), accepted once the user is among
     * the folder's collaborators; with child_message_id only that entry and older ones.
     */
    private JsonObject childMessages(Map<String, String> query, JsonObject user) {
        JsonArray lists = new JsonArray();
        synchronized (state) {
            for (JsonObject message : messagesOf(user)) {
                JsonObject child = message.getAsJsonObject("most_recent_message");
                if (message.get("id").getAsString().equals(query.get("message_id")) && child.has("collab_id")
                        && (!query.containsKey("child_message_id") || child.get("id").getAsLong() <= Long.parseLong(query.get("child_message_id")))) {
                    JsonObject entry = child.deepCopy();
                    JsonObject folder = find("folders", child.get("item_id").getAsLong());
                    boolean joined = folder != null && folder.has("collab_user_ids") && folder.getAsJsonArray("collab_user_ids").contains(user.get("id"));
                    entry.addProperty("accepted", joined ? 1 : 0);
                    lists.add(entry);
                }
            }
        }
        JsonObject answer = success();
        answer.add("lists", lists);
        return answer;
    }

    /** The listed entries are read; each takes one off its thread's unread count. */
    private JsonObject markChildMessagesRead(JsonObject body, JsonObject user) {
        synchronized (state) {
            for (JsonObject message : messagesOf(user)) {
                JsonObject child = message.getAsJsonObject("most_recent_message");
                if (message.get("type").getAsString().equals(body.get("type").getAsString()) && child.has("has_read")
                        && body.getAsJsonArray("child_message_ids").contains(child.get("id")) && child.get("has_read").getAsInt() == 0) {
                    child.addProperty("has_read", 1);
                    message.addProperty("unread_count", Math.max(0, message.get("unread_count").getAsInt() - 1));
                }
            }
        }
        return success();
    }

    /** A thread's one entry going takes the thread with it. */
    private JsonObject deleteChildMessages(JsonObject body, JsonObject user) {
        synchronized (state) {
            for (JsonObject message : messagesOf(user)) {
                JsonElement id = message.getAsJsonObject("most_recent_message").get("id");
                if (message.get("type").getAsString().equals(body.get("type").getAsString()) && id != null
                        && body.getAsJsonArray("child_message_ids").contains(id)) {
                    state.getAsJsonArray("messages").remove(message);
                }
            }
        }
        return success();
    }

    /** The folder a public collab link names, accepted once the user collaborates; joining adds them. */
    private JsonObject publicLinkCollab(String token, boolean join, JsonObject user) {
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("folders")) {
                JsonObject folder = element.getAsJsonObject();
                if (folder.has("public_link_token") && folder.get("public_link_token").getAsString().equals(token)) {
                    if (!folder.has("collab_user_ids")) {
                        folder.add("collab_user_ids", new JsonArray());
                    }
                    JsonArray collabUsers = folder.getAsJsonArray("collab_user_ids");
                    if (join && !collabUsers.contains(user.get("id"))) {
                        collabUsers.add(user.get("id"));
                    }
                    JsonObject item = copyWithout(copyWithout(folder, "collab_user_ids"), "public_link_token");
                    item.addProperty("type", "folder");
                    JsonObject answer = success();
                    answer.addProperty("accepted", collabUsers.contains(user.get("id")) ? 1 : 0);
                    answer.add("item", item);
                    return answer;
                }
            }
        }
        throw new ApiError(404, "resource_not_found", "No such collab link");
    }

    /** The user joins the folder of a collab inviting them. */
    private JsonObject acceptCollab(long collabId, JsonObject user) {
        synchronized (state) {
            JsonObject collab = find("collabs", collabId);
            if (collab == null || !collab.get("user_id").equals(user.get("id"))) {
                throw new ApiError(404, "resource_not_found", "No such collab invite");
            }
            JsonObject folder = find("folders", collab.get("folder_id").getAsLong());
            if (!folder.has("collab_user_ids")) {
                folder.add("collab_user_ids", new JsonArray());
            }
            folder.getAsJsonArray("collab_user_ids").add(user.get("id"));
        }
        return success();
    }

    /**
     * A folder's owner or collaborator invites colleagues ("id:role" pairs in invited_users): each
     * gets a pending collab; those already in the folder are listed by name instead.
     */
    private JsonObject inviteCollabers(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject folder = find("folders", body.get("folder_id").getAsLong());
            if (folder == null) {
                throw new ApiError(404, "resource_not_found", "No such folder");
            }
            JsonArray members = folder.has("collab_user_ids") ? folder.getAsJsonArray("collab_user_ids") : new JsonArray();
            if (!folder.get("user_id").equals(user.get("id")) && !members.contains(user.get("id"))) {
                throw new ApiError(403, "permission_denied", "Only the folder's collaborators can invite");
            }
            int invited = 0;
            JsonArray already = new JsonArray();
            String pairs = body.has("invited_users") ? body.get("invited_users").getAsString() : "";
            for (String pair : pairs.isEmpty() ? new String[0] : pairs.split(",")) {
                String[] idAndRole = pair.split(":");
                JsonObject invitee = find("users", Long.parseLong(idAndRole[0]));
                if (invitee == null) {
                    throw new ApiError(400, "failed_to_process_request", "No such user");
                }
                if (folder.get("user_id").equals(invitee.get("id")) || members.contains(invitee.get("id"))) {
                    already.add(invitee.get("name"));
                    continue;
                }
                JsonObject collab = new JsonObject();
                collab.addProperty("id", nextId("collabs"));
                collab.add("folder_id", folder.get("id"));
                collab.add("user_id", invitee.get("id"));
                collab.addProperty("role", idAndRole[1]);
                collab.add("inviter_id", user.get("id"));
                if (body.has("invitation_message")) {
                    collab.add("invitation_message", body.get("invitation_message"));
                }
                state.getAsJsonArray("collabs").add(collab);
                invited++;
            }
            JsonObject answer = success();
            answer.addProperty("invited_successed_count", invited);
            answer.addProperty("accepted_collaborated_count", already.size());
            answer.add("accepted_collaborated_list", already);
            return answer;
        }
    }

    private static boolean listed(JsonObject body, JsonObject message) {
        return body.has("messages") && body.getAsJsonArray("messages").contains(message.get("id"));
    }

    private List<JsonObject> messagesOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("messages")) {
            if (element.getAsJsonObject().get("user_id").equals(user.get("id"))) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private int unreadMessageCount(JsonObject user) {
        int count = 0;
        for (JsonObject message : messagesOf(user)) {
            count += message.get("unread_count").getAsInt();
        }
        return count;
    }

    private long nextId(String kind) {
        long id = 0;
        for (JsonElement element : state.getAsJsonArray(kind)) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
        }
        return id + 1;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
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
            if (body.has("department_id")) {
                folder.add("department_id", body.get("department_id"));
            }
            checkNameFree(folder, string(body, "name"), user);
            state.getAsJsonArray("folders").add(folder);
            return itemAnswer("folders", folder, user);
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
        return pairs(exchange.getRequestURI().getRawQuery());
    }

    /** The fields of a url-encoded form body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return pairs(new String(readBytes(exchange), StandardCharsets.UTF_8));
    }

    private static Map<String, String> pairs(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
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

    // ---- files home: departments, space counts, external collaborators, collaboration space --

    /** The user's departments (department_ids), each as Department with its root item count. */
    private JsonObject userDepartments(JsonObject user) {
        JsonArray departments = new JsonArray();
        synchronized (state) {
            for (JsonElement id : user.getAsJsonArray("department_ids")) {
                JsonObject department = find("departments", id.getAsLong());
                if (department != null) {
                    JsonObject json = department.deepCopy();
                    json.addProperty("is_group", true);
                    json.addProperty("direct_item_count", departmentItemCount(id.getAsLong()));
                    departments.add(json);
                }
            }
        }
        JsonObject answer = success();
        answer.add("departments", departments);
        return answer;
    }

    /** The department's users (direct: its own; else with those of the departments below it). */
    private JsonObject departmentUsers(JsonObject body) {
        long departmentId = body.get("department_id").getAsLong();
        boolean direct = body.get("direct").getAsBoolean();
        JsonArray users = new JsonArray();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("users")) {
                for (JsonElement id : element.getAsJsonObject().getAsJsonArray("department_ids")) {
                    if (id.getAsLong() == departmentId || !direct && isBelow(id.getAsLong(), departmentId)) {
                        JsonObject contact = copyWithout(element.getAsJsonObject(), "password");
                        contact.add("login", element.getAsJsonObject().get("email"));
                        // A seeded user has signed up: a password is set.
                        contact.addProperty("is_active", element.getAsJsonObject().has("password"));
                        users.add(contact);
                        break;
                    }
                }
            }
        }
        JsonObject answer = success();
        answer.add("users", users);
        return answer;
    }

    // ---- profile and contacts ----------------------------------------------------------------

    /** Renames the user. */
    private JsonObject editUser(JsonObject body, JsonObject user) {
        String name = string(body, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(400, "invalid_name", "The name is empty");
        }
        synchronized (state) {
            user.addProperty("name", name);
        }
        return success();
    }

    /**
     * The enterprise's users (include_users, less the caller with exclude_self; with their departments on
     * include_user_departments_info) and departments (include_departments).
     */
    private JsonObject contacts(Map<String, String> query, JsonObject user) {
        JsonArray contacts = new JsonArray();
        JsonArray departments = new JsonArray();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("users")) {
                if ("1".equals(query.get("include_users")) && !("1".equals(query.get("exclude_self")) && element.equals(user))) {
                    JsonObject contact = contact(element.getAsJsonObject());
                    if (!"1".equals(query.get("include_user_departments_info"))) {
                        contact.remove("departments");
                    }
                    contacts.add(contact);
                }
            }
            for (JsonElement element : state.getAsJsonArray("departments")) {
                if ("1".equals(query.get("include_departments"))) {
                    departments.add(department(element.getAsJsonObject().get("id").getAsLong()));
                }
            }
        }
        JsonObject answer = success();
        answer.add("contacts", contacts);
        answer.addProperty("contacts_count", contacts.size());
        answer.add("departments", departments);
        return answer;
    }

    /** The colleagues the user starred (marked_user_ids), as Contact. */
    private JsonObject markedUsers(JsonObject user) {
        JsonArray users = new JsonArray();
        synchronized (state) {
            if (user.has("marked_user_ids")) {
                for (JsonElement id : user.getAsJsonArray("marked_user_ids")) {
                    users.add(contact(user(id.getAsLong())));
                }
            }
        }
        JsonObject answer = success();
        answer.add("users", users);
        return answer;
    }

    /** A user as Contact, with the departments the user is in; a seeded user with a password is active. */
    private JsonObject contact(JsonObject user) {
        JsonObject contact = copyWithout(user, "password");
        contact.add("login", user.get("email"));
        contact.addProperty("is_active", user.has("password"));
        JsonArray departments = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("department_ids")) {
            departments.add(department(id.getAsLong()));
        }
        contact.add("departments", departments);
        return contact;
    }

    /** A department with its path from the root ("Head Office/Design") and the users in it and below. */
    private JsonObject department(long id) {
        JsonObject department = find("departments", id).deepCopy();
        department.addProperty("is_group", true);
        String path = department.get("name").getAsString();
        for (JsonObject parent = find("departments", department.get("parent_id").getAsLong()); parent != null;
             parent = find("departments", parent.get("parent_id").getAsLong())) {
            path = parent.get("name").getAsString() + "/" + path;
        }
        department.addProperty("path", path);
        int users = 0;
        for (JsonElement element : state.getAsJsonArray("users")) {
            for (JsonElement in : element.getAsJsonObject().getAsJsonArray("department_ids")) {
                if (in.getAsLong() == id || isBelow(in.getAsLong(), id)) {
                    users++;
                    break;
                }
            }
        }
        department.addProperty("user_count", users);
        return department;
    }

    /** The user as UserDetail: the root department (parent 0), shown when the enterprise has departments. */
    private JsonObject userDetail(long userId) {
        JsonObject detail;
        synchronized (state) {
            JsonObject user = user(userId);
            if (user == null) {
                throw new ApiError(404, "user_not_found", "No such user");
            }
            detail = contact(user);
            for (JsonElement element : state.getAsJsonArray("departments")) {
                if (element.getAsJsonObject().get("parent_id").getAsLong() == 0) {
                    detail.add("root_department", department(element.getAsJsonObject().get("id").getAsLong()));
                }
            }
            detail.addProperty("department_visible", detail.has("root_department"));
        }
        JsonObject answer = success();
        answer.add("user", detail);
        return answer;
    }

    private boolean isBelow(long departmentId, long ancestorId) {
        JsonObject department = find("departments", departmentId);
        long parent = department == null ? 0 : department.get("parent_id").getAsLong();
        return parent != 0 && (parent == ancestorId || isBelow(parent, ancestorId));
    }

    /**
     * item_counts for department_ids: 0 is the personal space (the own count), -1 the collaboration
     * space, any other id a department's root folders and files.
     */
    private JsonObject departmentItemCounts(JsonObject body, JsonObject user) {
        JsonObject counts = new JsonObject();
        synchronized (state) {
            for (JsonElement element : body.getAsJsonArray("department_ids")) {
                long id = element.getAsLong();
                counts.addProperty(String.valueOf(id), id == 0 ? spaceCount("own", user) : id == -1 ? spaceCount("collab", user) : departmentItemCount(id));
            }
        }
        JsonObject answer = success();
        answer.add("item_counts", counts);
        return answer;
    }

    private int departmentItemCount(long departmentId) {
        int count = 0;
        for (String kind : new String[]{"folders", "files"}) {
            for (JsonElement element : state.getAsJsonArray(kind)) {
                JsonObject item = element.getAsJsonObject();
                if (item.has("department_id") && item.get("department_id").getAsLong() == departmentId && item.get("parent_folder_id").getAsLong() == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The outside enterprises sharing folders with the user (folders listing the user in
     * external_user_ids), in seed order, with how many such folders each shares.
     */
    private JsonObject externalEnterprises(JsonObject user) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("external_enterprises")) {
                JsonObject enterprise = element.getAsJsonObject();
                int folders = 0;
                for (JsonElement f : state.getAsJsonArray("folders")) {
                    JsonObject folder = f.getAsJsonObject();
                    if (folder.has("external_enterprise_id") && folder.get("external_enterprise_id").equals(enterprise.get("id"))
                            && folder.getAsJsonArray("external_user_ids").contains(user.get("id"))) {
                        folders++;
                    }
                }
                if (folders > 0) {
                    JsonObject coactor = new JsonObject();
                    coactor.add("enterprise", enterprise);
                    coactor.addProperty("folder_count", folders);
                    list.add(coactor);
                }
            }
        }
        JsonObject answer = success();
        answer.add("list", list);
        return answer;
    }

    /** A page (page_number from 1, page_size) of the folders shared with the user, as FolderItems. */
    private JsonObject collabFileList(Map<String, String> query, JsonObject user) {
        List<JsonObject> shared = new ArrayList<>();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("folders")) {
                JsonObject folder = element.getAsJsonObject();
                if (folder.has("collab_user_ids") && folder.getAsJsonArray("collab_user_ids").contains(user.get("id"))) {
                    JsonObject json = copyWithout(folder, "collab_user_ids");
                    json.addProperty("type", "folder");
                    json.addProperty("is_invited_collab_folder", !folder.get("user_id").equals(user.get("id")));
                    shared.add(json);
                }
            }
        }
        int page = query.containsKey("page_number") ? Integer.parseInt(query.get("page_number")) : 1;
        int size = query.containsKey("page_size") ? Integer.parseInt(query.get("page_size")) : shared.size();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < shared.size() && i < page * size; i++) {
            items.add(shared.get(i));
        }
        JsonObject answer = success();
        answer.addProperty("children_count", shared.size());
        answer.add("items", items);
        return answer;
    }

    /** The words in the text, each match of the keyword between <em> and </em>; null without one. */
    private static String highlighted(String text, String keyword) {
        int at = text.toLowerCase().indexOf(keyword.toLowerCase());
        return at < 0 ? null : text.substring(0, at) + "<em>" + text.substring(at, at + keyword.length()) + "</em>"
                + text.substring(at + keyword.length());
    }

    /** Files and folders outside the trash whose name holds the keywords (inside search_in_folder if given), 20 a page. */
    private JsonObject searchItems(Map<String, String> query, JsonObject user) {
        String keyword = query.getOrDefault("keywords", "");
        long folder = Long.parseLong(query.getOrDefault("search_in_folder", "0"));
        List<JsonObject> hits = new ArrayList<>();
        synchronized (state) {
            for (String kind : new String[]{"folders", "files"}) {
                for (JsonElement element : state.getAsJsonArray(kind)) {
                    JsonObject item = element.getAsJsonObject();
                    String name = item.get("name").getAsString();
                    boolean trashed = item.has("in_trash") && item.get("in_trash").getAsBoolean();
                    if (trashed || highlighted(name, keyword) == null || keyword.isEmpty()
                            || folder > 0 && item.get("parent_folder_id").getAsLong() != folder) {
                        continue;
                    }
                    JsonObject json = kind.equals("files") ? fileJson(item) : copyWithout(item, "collab_user_ids");
                    json.addProperty("type", kind.equals("files") ? "file" : "folder");
                    JsonArray permissions = new JsonArray();
                    permissions.add("item_preview");
                    permissions.add("item_download");
                    if (item.get("user_id").equals(user.get("id"))) {
                        permissions.add("item_share");
                        permissions.add("item_delete");
                    }
                    json.add("permissions", permissions);
                    JsonObject hit = new JsonObject();
                    hit.add("item", json);
                    hit.addProperty("highlighted_name", highlighted(name, keyword));
                    hits.add(hit);
                }
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page_number", "1"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * 20; i >= 0 && i < Math.min(hits.size(), page * 20); i++) {
            items.add(hits.get(i));
        }
        JsonObject answer = success();
        answer.add("items", items);
        answer.addProperty("uuid", query.getOrDefault("uuid", UUID.randomUUID().toString()));
        answer.addProperty("page_number", page);
        answer.addProperty("page_count", Math.max(1, (hits.size() + 19) / 20));
        answer.addProperty("total_count", hits.size());
        return answer;
    }

    private JsonObject searchDepartments(String keyword) {
        JsonArray departments = new JsonArray();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("departments")) {
                if (!keyword.isEmpty() && highlighted(element.getAsJsonObject().get("name").getAsString(), keyword) != null) {
                    departments.add(element.getAsJsonObject().deepCopy());
                }
            }
        }
        JsonObject answer = success();
        answer.add("departments", departments);
        return answer;
    }

    /**
     * The user's messages of the doc_search_types whose most recent message holds the query words,
     * newest first, 20 a page; each with the id its type is opened by.
     */
    private JsonObject searchMessages(Map<String, String> query, JsonObject user) {
        String words = query.getOrDefault("query_words", "").toLowerCase();
        List<String> types = Arrays.asList(query.getOrDefault("doc_search_types", "").split(","));
        List<JsonObject> hits = new ArrayList<>();
        synchronized (state) {
            for (JsonObject message : messagesOf(user)) {
                if (!words.isEmpty() && types.contains(message.get("type").getAsString())
                        && message.get("most_recent_message").toString().toLowerCase().contains(words)) {
                    JsonObject hit = copyWithout(message, "user_id");
                    hit.addProperty("message_id", message.get("id").getAsLong());
                    String[] typed = message.get("object_typed_id").getAsString().split("_");
                    hit.addProperty("typed_item_id", message.get("object_typed_id").getAsString());
                    hit.addProperty(typed[0].equals("review") ? "review_id" : "message_" + typed[0] + "_id", Long.parseLong(typed[typed.length - 1]));
                    hits.add(hit);
                }
            }
        }
        hits.sort((a, b) -> Long.compare(b.get("modified_at").getAsLong(), a.get("modified_at").getAsLong()));
        int page = Integer.parseInt(query.getOrDefault("page_number", "1"));
        JsonArray messages = new JsonArray();
        for (int i = (page - 1) * 20; i >= 0 && i < Math.min(hits.size(), page * 20); i++) {
            messages.add(hits.get(i));
        }
        JsonObject answer = success();
        answer.add("messages", messages);
        answer.addProperty("query_words", query.getOrDefault("query_words", ""));
        answer.addProperty("page_number", page);
        answer.addProperty("page_count", Math.max(1, (hits.size() + 19) / 20));
        answer.addProperty("total_count", hits.size());
        return answer;
    }

    /** Keeps the logged action (with the user's id) in the state's "action_logs". */
    private JsonObject logAction(JsonObject body, JsonObject user) {
        synchronized (state) {
            if (!state.has("action_logs")) {
                state.add("action_logs", new JsonArray());
            }
            JsonObject log = body.deepCopy();
            log.add("user_id", user.get("id"));
            state.getAsJsonArray("action_logs").add(log);
        }
        return success();
    }

    /**
     * The folder's folders and files out of the trash; folder 0 is the user's personal space (their
     * top-level items outside departments), or with a department id that department's top items.
     * Everyone listing may preview and download, the owner also delete.
     */
    private JsonObject folderFileList(long folderId, String departmentId, JsonObject user) {
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (String kind : new String[]{"folders", "files"}) {
                for (JsonElement element : state.getAsJsonArray(kind)) {
                    JsonObject item = element.getAsJsonObject();
                    if (item.get("parent_folder_id").getAsLong() == folderId && !(item.has("in_trash") && item.get("in_trash").getAsBoolean())
                            && (folderId != 0 || (departmentId != null ? item.has("department_id") && item.get("department_id").getAsString().equals(departmentId)
                            : item.get("user_id").equals(user.get("id")) && !item.has("department_id")))) {
                        JsonObject json = kind.equals("files") ? fileJson(item) : item.deepCopy();
                        json.addProperty("type", kind.equals("files") ? "file" : "folder");
                        JsonArray permissions = new JsonArray();
                        permissions.add("item_preview");
                        permissions.add("item_download");
                        if (item.get("user_id").equals(user.get("id"))) {
                            permissions.add("item_delete");
                        }
                        json.add("permissions", permissions);
                        items.add(json);
                    }
                }
            }
        }
        JsonObject answer = success();
        answer.addProperty("children_count", items.size());
        answer.add("items", items);
        return answer;
    }

    /**
     * The top department above the user's first department, its departments below it nested in
     * children; the user may create files and folders in the departments they belong to.
     */
    private JsonObject userDepartmentTree(JsonObject user) {
        JsonObject answer = success();
        synchronized (state) {
            JsonArray ids = user.getAsJsonArray("department_ids");
            JsonObject top = ids.size() == 0 ? null : find("departments", ids.get(0).getAsLong());
            while (top != null && top.get("parent_id").getAsLong() != 0) {
                top = find("departments", top.get("parent_id").getAsLong());
            }
            if (top != null) {
                answer.add("departments", departmentTree(top, ids));
            }
        }
        return answer;
    }

    private JsonObject departmentTree(JsonObject department, JsonArray memberOf) {
        JsonObject json = department.deepCopy();
        json.addProperty("is_group", true);
        JsonArray permissions = new JsonArray();
        if (memberOf.contains(department.get("id"))) {
            permissions.add("create_file");
            permissions.add("create_folder");
        }
        json.add("permissions", permissions);
        JsonArray children = new JsonArray();
        for (JsonElement element : state.getAsJsonArray("departments")) {
            if (element.getAsJsonObject().get("parent_id").equals(department.get("id"))) {
                children.add(departmentTree(element.getAsJsonObject(), memberOf));
            }
        }
        json.add("children", children);
        return json;
    }

    /** The item a typed id ("file_5000", "folder_1002") names, or the error that it is gone. */
    private JsonObject typedItem(String typedId) {
        String[] parts = typedId.split("_");
        JsonObject item = find(parts[0].equals("file") ? "files" : "folders", Long.parseLong(parts[1]));
        if (item == null || item.has("in_trash") && item.get("in_trash").getAsBoolean()) {
            throw new ApiError(404, "item_not_deleted", "No such item: " + typedId);
        }
        return item;
    }

    /** Whether folder is the ancestor folder or lies below it. */
    private boolean inFolder(long folder, long ancestor) {
        for (long id = folder; id != 0; ) {
            if (id == ancestor) {
                return true;
            }
            JsonObject parent = find("folders", id);
            id = parent == null ? 0 : parent.get("parent_folder_id").getAsLong();
        }
        return false;
    }

    /** The checks before a copy or move: the items and the target exist, no folder goes into itself. */
    private JsonObject preCopyMove(JsonObject body) {
        long target = body.get("target_folder_id").getAsLong();
        synchronized (state) {
            if (target > 0 && find("folders", target) == null) {
                throw new ApiError(404, "folder_not_deleted", "No such target folder");
            }
            for (JsonElement typedId : body.getAsJsonArray("item_typed_ids")) {
                JsonObject item = typedItem(typedId.getAsString());
                if (typedId.getAsString().startsWith("folder_") && target > 0 && inFolder(target, item.get("id").getAsLong())) {
                    throw new ApiError(400, target == item.get("id").getAsLong() ? "copy_to_itself" : "copy_to_subfolders",
                            "A folder cannot go into itself");
                }
            }
        }
        return success();
    }

    /**
     * Puts the items into the target folder (0 with a department id: the department's top; else
     * the user's personal space): a move changes their parent, a copy adds new items (a folder's
     * content with it) owned by the user.
     */
    private JsonObject copyMove(JsonObject body, boolean move, JsonObject user) {
        preCopyMove(body);
        long target = body.get("target_folder_id").getAsLong();
        long department = body.has("department_id") ? body.get("department_id").getAsLong() : -1;
        JsonArray folders = new JsonArray();
        JsonArray files = new JsonArray();
        synchronized (state) {
            JsonObject targetFolder = target > 0 ? find("folders", target) : null;
            JsonElement departmentId = targetFolder != null ? targetFolder.get("department_id")
                    : department > 0 ? new JsonPrimitive(department) : null;
            for (JsonElement typedId : body.getAsJsonArray("item_typed_ids")) {
                JsonObject item = typedItem(typedId.getAsString());
                boolean isFile = typedId.getAsString().startsWith("file_");
                JsonObject placed = move ? item : copyItem(item, isFile, user);
                placed.addProperty("parent_folder_id", target);
                placed.remove("department_id");
                if (departmentId != null) {
                    placed.add("department_id", departmentId);
                }
                (isFile ? files : folders).add(isFile ? fileJson(placed) : placed);
            }
        }
        JsonObject answer = success();
        answer.add("folders", folders);
        answer.add("files", files);
        return answer;
    }

    /** A new copy of the item owned by the user, its content copied into it for a folder. */
    private JsonObject copyItem(JsonObject item, boolean isFile, JsonObject user) {
        JsonObject copy = item.deepCopy();
        copy.remove("collab_user_ids");
        copy.remove("public_link_token");
        copy.add("user_id", user.get("id"));
        if (isFile) {
            copy.addProperty("id", nextFileId());
            state.getAsJsonArray("files").add(copy);
            return copy;
        }
        long id = 0;
        for (JsonElement element : state.getAsJsonArray("folders")) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
        }
        copy.addProperty("id", id + 1);
        state.getAsJsonArray("folders").add(copy);
        for (String kind : new String[]{"folders", "files"}) {
            JsonArray items = state.getAsJsonArray(kind);
            // Only the items there before this copy: the copies added meanwhile are not copied again.
            for (int i = 0, count = items.size(); i < count; i++) {
                JsonObject child = items.get(i).getAsJsonObject();
                if (child.get("parent_folder_id").equals(item.get("id")) && child != copy) {
                    JsonObject childCopy = copyItem(child, kind.equals("files"), user);
                    childCopy.add("parent_folder_id", copy.get("id"));
                    childCopy.remove("department_id");
                    if (copy.has("department_id")) {
                        childCopy.add("department_id", copy.get("department_id"));
                    }
                }
            }
        }
        return copy;
    }

    /**
     * The folders an outside enterprise (enterprise_id) or user (user_id) shares with the user.
     */
    private JsonObject externalFileList(Map<String, String> query, JsonObject user) {
        String key = query.containsKey("enterprise_id") ? "external_enterprise_id" : "user_id";
        long id = Long.parseLong(query.getOrDefault("enterprise_id", query.getOrDefault("user_id", "0")));
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("folders")) {
                JsonObject folder = element.getAsJsonObject();
                if (folder.has(key) && folder.get(key).getAsLong() == id && folder.has("external_user_ids")
                        && folder.getAsJsonArray("external_user_ids").contains(user.get("id"))) {
                    JsonObject json = copyWithout(folder, "external_user_ids");
                    json.addProperty("type", "folder");
                    items.add(json);
                }
            }
        }
        JsonObject answer = success();
        answer.add("items", items);
        return answer;
    }

    // ---- file comments ---------------------------------------------------------------------

    /**
     * The file's comments, oldest first. With the message_id of the user's comment message on the
     * file, its last unread_count comments are marked is_unread. is_collaber_file: the file's
     * folder is shared with collaborators.
     */
    private JsonObject fileComments(JsonObject file, Map<String, String> query, JsonObject user) {
        long fileId = file.get("id").getAsLong();
        int unread = 0;
        JsonObject message = query.containsKey("message_id") ? find("messages", Long.parseLong(query.get("message_id"))) : null;
        if (message != null && message.get("user_id").equals(user.get("id")) && message.get("object_typed_id").getAsString().equals("file_" + fileId)) {
            unread = message.get("unread_count").getAsInt();
        }
        JsonArray comments = new JsonArray();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("comments")) {
                if (element.getAsJsonObject().get("file_id").getAsLong() == fileId) {
                    comments.add(commentJson(element.getAsJsonObject()));
                }
            }
            for (int i = Math.max(comments.size() - unread, 0); i < comments.size(); i++) {
                comments.get(i).getAsJsonObject().addProperty("is_unread", true);
            }
            JsonObject folder = find("folders", file.get("parent_folder_id").getAsLong());
            JsonObject answer = success();
            answer.add("comments", comments);
            answer.addProperty("is_collaber_file", folder != null && folder.has("collab_user_ids") && folder.getAsJsonArray("collab_user_ids").size() > 0);
            return answer;
        }
    }

    /** A new text comment by the user on the file item_id; answered as the comment. */
    private JsonObject createComment(Map<String, String> form, JsonObject user) {
        synchronized (state) {
            return addComment("comments", "file_id", file(Long.parseLong(form.get("item_id"))).get("id"), form, user);
        }
    }

    /** A new text comment by the user in the list, on the target named by key; answered as the comment. */
    private JsonObject addComment(String list, String key, JsonElement target, Map<String, String> form, JsonObject user) {
        long id = 0;
        for (JsonElement element : state.getAsJsonArray(list)) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id + 1);
        comment.add(key, target);
        comment.add("user_id", user.get("id"));
        comment.addProperty("content", form.getOrDefault("content", ""));
        state.getAsJsonArray(list).add(comment);
        JsonObject answer = commentJson(comment);
        answer.addProperty("success", true);
        return answer;
    }

    /** Only the author may delete a comment of the list. */
    private JsonObject deleteComment(String list, long id, JsonObject user) {
        synchronized (state) {
            JsonObject comment = find(list, id);
            if (comment == null) {
                throw new ApiError(404, "resource_not_found", "No such comment");
            }
            if (!comment.get("user_id").equals(user.get("id"))) {
                throw new ApiError(403, "action_permission_denied", "Only the author can delete a comment");
            }
            state.getAsJsonArray(list).remove(comment);
            return success();
        }
    }

    // ---- reviews: the files a user invited reviewers to, and their comments -----------------

    /** A review the user invited to or reviews; anyone else is denied access. */
    private JsonObject review(long id, JsonObject user) {
        synchronized (state) {
            JsonObject review = find("reviews", id);
            if (review == null) {
                throw new ApiError(404, "resource_not_found", "No such review");
            }
            if (!review.get("inviter_id").equals(user.get("id")) && !review.getAsJsonArray("reviewer_ids").contains(user.get("id"))) {
                throw new ApiError(403, "resource_access_denied", "Access denied");
            }
            return review;
        }
    }

    /** The review with its inviter and reviewers as contacts and its files; past its due time it is expired. */
    private JsonObject reviewInfo(JsonObject review) {
        synchronized (state) {
            JsonObject answer = success();
            answer.add("id", review.get("id"));
            answer.add("title", review.get("title"));
            answer.add("inviter", contact(user(review.get("inviter_id").getAsLong())));
            answer.add("is_complete", review.get("is_complete"));
            long due = review.get("due_time").getAsLong();
            answer.addProperty("due_time", due);
            answer.addProperty("is_expired", due > 0 && due < System.currentTimeMillis() / 1000);
            JsonArray reviewers = new JsonArray();
            for (JsonElement id : review.getAsJsonArray("reviewer_ids")) {
                reviewers.add(contact(user(id.getAsLong())));
            }
            answer.add("reviewers", reviewers);
            JsonArray items = new JsonArray();
            for (JsonElement id : review.getAsJsonArray("file_ids")) {
                items.add(fileJson(file(id.getAsLong())));
            }
            answer.add("items", items);
            return answer;
        }
    }

    /** The review's comments, oldest first. */
    private JsonObject reviewComments(JsonObject review) {
        JsonArray comments = new JsonArray();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("review_comments")) {
                if (element.getAsJsonObject().get("review_id").equals(review.get("id"))) {
                    comments.add(commentJson(element.getAsJsonObject()));
                }
            }
        }
        JsonObject answer = success();
        answer.add("review_comments", comments);
        return answer;
    }

    /** A new text comment by the user on the review review_id; answered as the comment. */
    private JsonObject createReviewComment(Map<String, String> form, JsonObject user) {
        synchronized (state) {
            return addComment("review_comments", "review_id", review(Long.parseLong(form.get("review_id")), user).get("id"), form, user);
        }
    }

    /** A comment as Comment parses it, its author as Contact. */
    private JsonObject commentJson(JsonObject comment) {
        JsonObject json = new JsonObject();
        json.add("id", comment.get("id"));
        json.add("user", contact(user(comment.get("user_id").getAsLong())));
        json.add("content", comment.get("content"));
        json.addProperty("is_voice", false);
        return json;
    }

    // ---- state and JSON helpers ------------------------------------------------------------

    private JsonObject user(long id) {
        return find("users", id);
    }

    /** A folder not in the trash, as the upload page checks its target. */
    private JsonObject folderInfo(long id) {
        synchronized (state) {
            JsonObject folder = find("folders", id);
            if (folder == null || folder.has("in_trash") && folder.get("in_trash").getAsBoolean()) {
                throw new ApiError(404, "resource_not_found", "No such folder");
            }
            JsonObject json = folder.deepCopy();
            json.addProperty("type", "folder");
            return json;
        }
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
        // The preview kind its extension gives; files of other types have none.
        String extension = extension(file);
        String category = extension.matches("png|jpe?g|gif") ? "image" : extension.matches("mp4|mov") ? "video"
                : extension.matches("mp3|m4a|wav") ? "audio" : extension.matches("txt|md|csv|pdf|docx?|xlsx?|pptx?") ? "pdf" : null;
        if (category != null) {
            json.addProperty("preview_category", category);
        }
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
        } else if (body instanceof Page) {
            bytes = ((Page) body).html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- issue 10: rename, online documents, labels (an item's "tags"), avatar ---------------

    /**
     * Refuses a name another item beside it (same folder, and at a space's top the same owner or
     * department) already has.
     */
    private void checkNameFree(JsonObject item, String name, JsonObject user) {
        for (String kind : new String[]{"folders", "files"}) {
            for (JsonElement element : state.getAsJsonArray(kind)) {
                JsonObject other = element.getAsJsonObject();
                if (other != item && name.equals(string(other, "name")) && !(other.has("in_trash") && other.get("in_trash").getAsBoolean())
                        && other.get("parent_folder_id").equals(item.get("parent_folder_id"))
                        && (item.get("parent_folder_id").getAsLong() != 0 || (item.has("department_id") ? item.get("department_id").equals(other.get("department_id"))
                        : !other.has("department_id") && other.get("user_id").equals(user.get("id"))))) {
                    throw new ApiError(400, "item_name_conflicted", "An item named " + name + " is already there");
                }
            }
        }
    }

    /** A stored item as the folder lists give it, with the rights they give. */
    private JsonObject itemAnswer(String kind, JsonObject item, JsonObject user) {
        JsonObject json = kind.equals("files") ? fileJson(item) : item.deepCopy();
        json.addProperty("type", kind.equals("files") ? "file" : "folder");
        JsonArray permissions = new JsonArray();
        permissions.add("item_preview");
        permissions.add("item_download");
        if (item.get("user_id").equals(user.get("id"))) {
            permissions.add("item_delete");
        }
        json.add("permissions", permissions);
        return json;
    }

    private JsonObject renameItem(String type, long id, JsonObject body, JsonObject user) {
        String kind = type.equals("file") ? "files" : "folders";
        synchronized (state) {
            JsonObject item = find(kind, id);
            if (item == null) {
                throw new ApiError(404, "resource_not_found", "No such " + type);
            }
            String name = string(body, "name");
            checkNameFree(item, name, user);
            item.addProperty("name", name);
            item.addProperty("modified_at", System.currentTimeMillis() / 1000);
            return itemAnswer(kind, item, user);
        }
    }

    /** An empty online document or sheet (preview category yiqixie) in the folder. */
    private JsonObject createDocument(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject file = new JsonObject();
            file.addProperty("id", nextFileId());
            file.addProperty("name", string(body, "name"));
            file.add("parent_folder_id", body.get("parent_folder_id"));
            file.add("user_id", user.get("id"));
            file.addProperty("preview_category", "yiqixie");
            file.addProperty("content", "");
            checkNameFree(file, string(body, "name"), user);
            state.getAsJsonArray("files").add(file);
            JsonObject answer = success();
            answer.add("file", itemAnswer("files", file, user));
            return answer;
        }
    }

    /** Adds a label ({id, name}) to the "file_N" / "folder_N" item, or takes one off by its id. */
    private JsonObject editTags(JsonObject body, boolean add) {
        String[] typed = string(body, "item_typed_id").split("_");
        synchronized (state) {
            JsonObject item = find(typed[0].equals("file") ? "files" : "folders", Long.parseLong(typed[1]));
            if (item == null) {
                throw new ApiError(404, "resource_not_found", "No such item");
            }
            if (!item.has("tags")) {
                item.add("tags", new JsonArray());
            }
            JsonArray tags = item.getAsJsonArray("tags");
            if (!add) {
                for (JsonElement tag : tags) {
                    if (tag.getAsJsonObject().get("id").equals(body.get("tag_id"))) {
                        tags.remove(tag);
                        return success();
                    }
                }
                throw new ApiError(404, "resource_not_found", "No such label");
            }
            long id = 0;
            for (JsonElement element : state.getAsJsonArray("folders")) {
                for (JsonElement tag : element.getAsJsonObject().has("tags") ? element.getAsJsonObject().getAsJsonArray("tags") : new JsonArray()) {
                    id = Math.max(id, tag.getAsJsonObject().get("id").getAsLong());
                }
            }
            for (JsonElement element : state.getAsJsonArray("files")) {
                for (JsonElement tag : element.getAsJsonObject().has("tags") ? element.getAsJsonObject().getAsJsonArray("tags") : new JsonArray()) {
                    id = Math.max(id, tag.getAsJsonObject().get("id").getAsLong());
                }
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("id", id + 1);
            tag.add("name", body.get("name"));
            tags.add(tag);
            return tag;
        }
    }

    /** Takes the picture sent as profile_pic under a new key, the user's picture from then on. */
    private JsonObject uploadProfilePic(HttpExchange exchange, JsonObject user) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new ApiError(400, "invalid_request_data", "Multipart body expected");
        }
        filePart(readBytes(exchange), boundary.group(1));
        String key = UUID.randomUUID().toString();
        synchronized (state) {
            user.addProperty("profile_pic_key", key);
        }
        JsonObject answer = success();
        answer.addProperty("random_key", key);
        return answer;
    }

    // ---- issue 9 -------------------------------------------------------------------------

    /** Keeps the user's language (zh-CN, zh-TW or en) and, when sent, the device it was set on. */
    private JsonObject languageSetting(JsonObject body, JsonObject user) {
        String language = string(body, "language");
        if (!Arrays.asList("zh-CN", "zh-TW", "en").contains(language)) {
            throw new ApiError(400, "invalid_request_data", "Unknown language");
        }
        user.addProperty("language", language);
        if (string(body, "device_token") != null) {
            user.addProperty("device_token", string(body, "device_token"));
        }
        return success();
    }

    /** The department (path, user count) with the departments right below it in children. */
    private JsonObject departmentInfo(long departmentId) {
        JsonObject answer = success();
        synchronized (state) {
            if (find("departments", departmentId) == null) {
                throw new ApiError(404, "department_not_found", "No such department");
            }
            JsonObject department = department(departmentId);
            JsonArray children = new JsonArray();
            for (JsonElement element : state.getAsJsonArray("departments")) {
                if (element.getAsJsonObject().get("parent_id").getAsLong() == departmentId) {
                    children.add(department(element.getAsJsonObject().get("id").getAsLong()));
                }
            }
            department.add("children", children);
            answer.add("department", department);
        }
        return answer;
    }

    // ---- issue 17: history versions -------------------------------------------------------

    /**
     * A file's versions, newest first, from its "version_history" (each {id, version,
     * file_version_key}); a file without one has its current version only.
     */
    private JsonObject fileVersions(JsonObject file) {
        JsonObject answer = success();
        JsonArray versions = new JsonArray();
        synchronized (state) {
            JsonArray history = file.getAsJsonArray("version_history");
            if (history == null) {
                history = new JsonArray();
                JsonObject current = new JsonObject();
                current.add("id", file.get("id"));
                current.addProperty("version", 1);
                current.add("file_version_key", file.get("file_version_key"));
                history.add(current);
            }
            for (JsonElement element : history) {
                JsonObject version = element.getAsJsonObject().deepCopy();
                version.add("file_id", file.get("id"));
                version.add("name", file.get("name"));
                version.addProperty("size", file.get("content").getAsString().getBytes(StandardCharsets.UTF_8).length);
                versions.add(version);
            }
        }
        answer.add("versions", versions);
        return answer;
    }
}
