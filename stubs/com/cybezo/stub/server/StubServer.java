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
import java.util.HashMap;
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
        route("GET /v1/file/info/(\\d+)", true, (ex, path, user) -> granted(fileJson(file(Long.parseLong(path.group(1)))), file(Long.parseLong(path.group(1))), user));
        route("POST /v1/file/presign_upload", true, (ex, path, user) -> presignUpload(readJson(ex), user));
        route("POST /upload/([\\w-]+)", false, (ex, path, user) -> upload(ex, path.group(1)));
        route("POST /v1/folder/create", true, (ex, path, user) -> createFolder(readJson(ex), user));
        route("GET /v1/file/download/(\\d+)", true, (ex, path, user) ->
                new Raw(versionContent(file(Long.parseLong(path.group(1))), query(ex).get("file_version_id")).getBytes(StandardCharsets.ISO_8859_1)));
        route("GET /v1/file/representation_info/(\\d+)", true, (ex, path, user) ->
                representation(file(Long.parseLong(path.group(1))), query(ex).get("kind"), query(ex).get("file_version_id")));
        route("GET /v1/file/get_preview_status/(\\d+)", true, (ex, path, user) -> previewStatus(file(Long.parseLong(path.group(1)))));
        route("GET /v1/yiqixie/get_url/(\\d+)", true, (ex, path, user) -> yiqixieUrl(file(Long.parseLong(path.group(1)))));
        route("POST /v1/user/edit", true, (ex, path, user) -> editUser(readJson(ex), user));
        route("GET /v1/user/contacts", true, (ex, path, user) -> contacts(query(ex), user));
        route("GET /v1/bookmark_user/get_list", true, (ex, path, user) -> markedUsers(user));
        route("POST /v1/user/detail", true, (ex, path, user) -> userDetail(readJson(ex).get("user_id").getAsLong(), user));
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
        route("POST /v1/share_link/info/([\\w-]+)", true, (ex, path, user) -> shareLinkInfo(path.group(1), readJson(ex), user));
        route("GET /v1/review/info/(\\d+)", true, (ex, path, user) -> reviewInfo(review(Long.parseLong(path.group(1)), user)));
        route("GET /v1/review/comment_list/(\\d+)", true, (ex, path, user) -> reviewComments(review(Long.parseLong(path.group(1)), user)));
        route("POST /v1/review_comment/create", true, (ex, path, user) -> createReviewComment(form(ex), user));
        route("POST /v1/review_comment/delete/(\\d+)", true, (ex, path, user) -> deleteComment("review_comments", Long.parseLong(path.group(1)), user));
        // rename, online documents, labels, avatar
        route("POST /v1/(file|folder)/update/(\\d+)", true, (ex, path, user) -> renameItem(path.group(1), Long.parseLong(path.group(2)), readJson(ex), user));
        route("POST /v1/yiqixie/create_document", true, (ex, path, user) -> createDocument(readJson(ex), user));
        route("POST /v1/tag/(add|delete)", true, (ex, path, user) -> editTags(readJson(ex), path.group(1).equals("add")));
        route("POST /v1/user/pic_upload", true, (ex, path, user) -> uploadProfilePic(ex, user));
        route("GET /v1/user/avatar/(\\d+)", false, (ex, path, user) -> profilePic(Long.parseLong(path.group(1)), query(ex).get("key")));
        // the language the user chose in the app
        route("POST /v1/user/language_setting", true, (ex, path, user) -> languageSetting(readJson(ex), user));
        // a department with the departments right below it
        route("POST /v1/department/info", true, (ex, path, user) -> departmentInfo(readJson(ex).get("department_id").getAsLong()));
        // sending, listing, editing and closing shares; a file's versions
        route("POST /v1/share_link/create", true, (ex, path, user) -> createShareLink(readJson(ex), user));
        route("POST /v1/share_link/update/([\\w-]+)", true, (ex, path, user) -> updateShareLink(path.group(1), readJson(ex), user));
        route("GET /v1/process/get_list", true, (ex, path, user) -> processList(query(ex), user));
        route("GET /v1/process/get_info", true, (ex, path, user) -> query(ex).containsKey("review_id")
                ? approvalInfo(Long.parseLong(query(ex).get("review_id")), user) : processInfo(Long.parseLong(query(ex).get("id")), user));
        route("GET /v1/process/get_actor_list", true, (ex, path, user) -> processActors(Long.parseLong(query(ex).get("process_id")), user));
        route("GET /v1/file/versions/(\\d+)", true, (ex, path, user) -> fileVersions(file(Long.parseLong(path.group(1)))));
        // items to the trash, their children's permissions
        route("POST /v1/item/delete", true, (ex, path, user) -> deleteItems(readJson(ex), user));
        route("POST /v1/item/check_children_items_permissions", true, (ex, path, user) -> checkChildrenPermissions(readJson(ex), user));
        // people - marks, deleting users, groups, the enterprise invite link, real-name check
        route("POST /v1/bookmark_user/(add|delete)", true, (ex, path, user) -> markUser(readJson(ex).get("user_id").getAsLong(), path.group(1).equals("add"), user));
        route("POST /v1/user/delete", true, (ex, path, user) -> deleteUsers(readJson(ex), user));
        route("POST /v1/group/group_list", true, (ex, path, user) -> groupList(user));
        route("POST /v1/group/user_list", true, (ex, path, user) -> groupUsers(readJson(ex), user));
        route("GET /v1/enterprise/get_invite_link", true, (ex, path, user) -> inviteLink(user, false));
        route("POST /v1/user/invite", true, (ex, path, user) -> createInviteLink(readJson(ex).get("expire_time").getAsLong(), user));
        route("POST /v1/user/disinvite", true, (ex, path, user) -> disinvite(user));
        route("POST /v1/user/verify_identity", true, (ex, path, user) -> verifyIdentity(readJson(ex), user));
        // a folder's collaborators with roles, role edits and removals, outside invitations, item feeds
        route("GET /v2/folder/get_collab_info_on_item/(\\d+)", true, (ex, path, user) -> collabInfo(Long.parseLong(path.group(1)), query(ex).get("search_string"), user));
        route("POST /v1/collab/edit", true, (ex, path, user) -> editCollabs(readJson(ex), user));
        route("POST /v1/collab/delete", true, (ex, path, user) -> deleteCollabs(readJson(ex), user));
        route("POST /v1/collab/invite_external_user", true, (ex, path, user) -> inviteExternal(readJson(ex), user));
        route("GET /v2/item/get_feeds_list", true, (ex, path, user) -> feedsList(query(ex), user));
        // file collections started, changed and stopped; files handed in; items to the trash
        route("POST /v1/process/add", true, (ex, path, user) -> addCollection(readJson(ex), user));
        route("POST /v1/process/update", true, (ex, path, user) -> updateCollection(readJson(ex), user));
        route("GET /v1/process/get_actor_item_list", true, (ex, path, user) -> actorItems(query(ex), user));
        route("POST /v1/process/delete_actor", true, (ex, path, user) -> deleteActors(readJson(ex), user));
        route("POST /v1/process/collection_submit", true, (ex, path, user) -> submitToCollection(readJson(ex), user));
        // file reviews with steps (start, list, submit, edit, complete, close) and file versions
        route("POST /v1/review/start", true, (ex, path, user) -> startReview(readJson(ex), user));
        route("POST /v1/review/submit", true, (ex, path, user) -> submitReview(readJson(ex), user));
        route("POST /v1/review/edit/(\\d+)", true, (ex, path, user) -> editReview(review(Long.parseLong(path.group(1)), user), readJson(ex), user));
        route("POST /v1/review/complete/(\\d+)", true, (ex, path, user) -> completeReview(review(Long.parseLong(path.group(1)), user), user));
        route("POST /v1/review/close", true, (ex, path, user) -> closeReview(readJson(ex), user));
        route("POST /v1/item/bulk_get_info", true, (ex, path, user) -> currentVersions(readJson(ex)));
        // approvals (behavior reviews) of moving, copying, sharing and downloading items
        route("POST /v1/review/behavior_start", true, (ex, path, user) -> startApproval(readJson(ex), user));
        route("GET /v1/review/get_item_list", true, (ex, path, user) -> approvalItems(approval(Long.parseLong(query(ex).get("review_id")), user)));
        route("GET /file/(\\d+)", true, (ex, path, user) -> approvedDownload(Long.parseLong(path.group(1)), query(ex).get("behavior_review_id"), user));
        // a computer's sign-in by QR code, confirmed on the phone
        route("GET /qr/confirm", true, (ex, path, user) -> pcSignInPage(query(ex).get("code"), ex.getRequestHeaders().getFirst("Auth-Token")));
        route("POST /qr/confirm", true, (ex, path, user) -> confirmPcSignIn(string(readJson(ex), "code"), user));
        route("GET /qr/status", false, (ex, path, user) -> pcSignInStatus(query(ex).get("code")));
    }

    // ---- share links: "share_links" entries sharing a file or folder by a unique name -------

    /**
     * The link's share process with its item; a link with a password answers only to that
     * password, a closed or unknown one is not found, an expired one or one for invited colleagues
     * others open is refused. The user counts among the link's visitors.
     */
    private JsonObject shareLinkInfo(String uniqueName, JsonObject body, JsonObject user) {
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
            if (isExpired(link)) {
                throw new ApiError(403, "share_link_expired", "This share link has expired");
            }
            if ("collaborators".equals(string(link, "access")) && !link.get("user_id").equals(user.get("id"))
                    && !ids(link, "actor_ids").contains(user.get("id"))) {
                throw new ApiError(403, "share_link_access_denied", "Only the invited colleagues may open this link");
            }
            recordVisit(link, user);
            JsonObject answer = success();
            answer.add("process", shareProcessJson(link));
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
        // How many days deleted items stay in the trash, the enterprise's setting.
        info.add("trash_period", state.getAsJsonObject("enterprise").get("trash_period"));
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
                    used += file.get("content").getAsString().getBytes(StandardCharsets.ISO_8859_1).length;
                }
            }
        }
        return used;
    }

    // ---- bookmarks (quick access) and messages --------------------------------------------

    /**
     * The user's bookmarks in their order (pinned first), as BookMarkItem: the own space with
     * the count of the user's top-level folders, the collaboration space with the count of
     * folders shared with the user, an outside user or enterprise with its name, a file or folder
     * out of the trash with its name and the item.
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
                    if (enterprise.get("id").getAsLong() != bookmark.get("target_id").getAsLong()) {
                        enterprise = find("external_enterprises", bookmark.get("target_id").getAsLong());
                    }
                    item.addProperty("forbidden", enterprise == null);
                    if (enterprise != null) {
                        item.add("enterprise", enterprise);
                        item.add("item_name", enterprise.get("name"));
                    }
                } else {
                    JsonObject target = find(type + "s", bookmark.get("target_id").getAsLong());
                    boolean gone = target == null || target.has("in_trash") && target.get("in_trash").getAsBoolean();
                    item.addProperty("forbidden", gone);
                    if (!gone) {
                        JsonObject json = "file".equals(type) ? fileJson(target) : target.deepCopy();
                        json.addProperty("type", type);
                        item.add(type, granted(json, target, user));
                        item.add("item_name", target.get("name"));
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
                        joinedNow(folder, user);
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
            joinedNow(folder, user);
        }
        return success();
    }

    /**
     * A folder's owner or collaborator invites colleagues ("id:role" pairs in invited_users, and the
     * members of the groups in invited_groups): each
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
            // A group or department ("id:role" pairs in invited_groups) invites its members with its role.
            for (String pair : body.has("invited_groups") ? body.get("invited_groups").getAsString().split(",") : new String[0]) {
                JsonObject group = new JsonObject();
                group.add("ids", new JsonArray());
                group.getAsJsonArray("ids").add(Long.parseLong(pair.split(":")[0]));
                for (JsonElement member : groupMembers(group, "ids")) {
                    pairs += member.equals(user.get("id")) ? "" : (pairs.isEmpty() ? "" : ",") + member.getAsLong() + ":" + pair.split(":")[1];
                }
            }
            for (String pair : pairs.isEmpty() ? new String[0] : pairs.split(",")) {
                String[] idAndRole = pair.split(":");
                JsonObject invitee = find("users", Long.parseLong(idAndRole[0]));
                if (invitee == null) {
                    throw new ApiError(400, "failed_to_process_request", "No such user");
                }
                if (folder.get("user_id").equals(invitee.get("id")) || members.contains(invitee.get("id")) || memberCollab(folder, invitee.get("id")) != null) {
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
        if (body.has("from_process_id")) {
            body.add("folder_id", collectionUploadFolder(body.get("from_process_id").getAsLong(), user));
        }
        long folderId = body.get("folder_id").getAsLong();
        JsonObject folder = find("folders", folderId);
        // Folder 0 is the top level of the user's personal space.
        if (folder == null && folderId != 0) {
            throw new ApiError(404, "resource_not_found", "No such folder");
        }
        String key = UUID.randomUUID().toString();
        JsonObject pending = new JsonObject();
        pending.addProperty("folder_id", folderId);
        pending.add("target_file_id", body.get("target_file_id"));
        // A file handed in to a collection belongs to the owner of the folder it lands in.
        pending.add("user_id", body.has("from_process_id") ? folder.get("user_id") : user.get("id"));
        pending.add("uploader", user);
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
            folder.addProperty("created_at", System.currentTimeMillis() / 1000);
            folder.add("modified_at", folder.get("created_at"));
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
                // The version before stays in the history with its own content and key, below the new one.
                JsonArray history = file.has("version_history") ? file.getAsJsonArray("version_history") : new JsonArray();
                if (history.size() == 0) {
                    history.add(versionEntry(file, 1, fileJson(file).get("file_version_key")));
                }
                history.get(0).getAsJsonObject().add("content", file.get("content"));
                JsonArray versions = new JsonArray();
                versions.add(versionEntry(file, history.get(0).getAsJsonObject().get("version").getAsInt() + 1, new JsonPrimitive(key)));
                versions.addAll(history);
                file.add("version_history", versions);
                record(file, "update", pending.get("user_id"));
            } else {
                file = new JsonObject();
                file.addProperty("id", nextFileId());
                file.addProperty("name", filePart[0]);
                file.add("parent_folder_id", pending.get("folder_id"));
                file.add("user_id", pending.get("user_id"));
                file.addProperty("created_at", System.currentTimeMillis() / 1000);
                state.getAsJsonArray("files").add(file);
            }
            file.addProperty("content", filePart[1]);
            file.addProperty("modified_at", System.currentTimeMillis() / 1000);
            file.addProperty("file_version_key", key);
            // Answered as the uploader's folder lists give the file, with the rights they give.
            return itemAnswer("files", file, pending.getAsJsonObject("uploader"));
        }
    }

    /**
     * The representation of a file in a kind: "generating" on the first request of that file and
     * kind, "generated" from then on. Files with no extension have none. The stand-in renders a
     * file as its own content, so the download URL is the file's (at the version asked for).
     */
    private JsonObject representation(JsonObject file, String kind, String versionId) {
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
            answer.addProperty("download_url", getUrl() + "/v1/file/download/" + id + (versionId != null ? "?file_version_id=" + versionId : ""));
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
                if (!matches(element, string(body, "search_string"))) {
                    continue;
                }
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
            String search = query.get("search_string");
            List<Long> itemUsers = itemUserIds(query.get("item_typed_id"));
            for (JsonElement element : state.getAsJsonArray("users")) {
                if (!matches(element, search) || itemUsers != null && !itemUsers.contains(element.getAsJsonObject().get("id").getAsLong())) {
                    continue;
                }
                if ("1".equals(query.get("include_users")) && !("1".equals(query.get("exclude_self")) && element.equals(user))) {
                    JsonObject contact = contact(element.getAsJsonObject());
                    if (!"1".equals(query.get("include_user_departments_info"))) {
                        contact.remove("departments");
                    }
                    contacts.add(contact);
                }
            }
            for (JsonElement element : state.getAsJsonArray("departments")) {
                if ("1".equals(query.get("include_departments")) && itemUsers == null && matches(element, search)) {
                    departments.add(department(element.getAsJsonObject().get("id").getAsLong()));
                }
            }
        }
        JsonObject answer = success();
        answer.add("contacts", contacts);
        answer.addProperty("contacts_count", contacts.size());
        answer.add("departments", departments);
        if ("1".equals(query.get("include_groups")) && !query.containsKey("item_typed_id")) {
            answer.add("groups", groupList(user).get("groups"));
        }
        return answer;
    }

    /** The colleagues the user starred (marked_user_ids), as Contact. */
    private JsonObject markedUsers(JsonObject user) {
        JsonArray users = new JsonArray();
        synchronized (state) {
            if (user.has("marked_user_ids")) {
                for (JsonElement id : user.getAsJsonArray("marked_user_ids")) {
                    JsonObject marked = contact(user(id.getAsLong()));
                    marked.addProperty("is_frequently_used", true);
                    users.add(marked);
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
    private JsonObject userDetail(long userId, JsonObject caller) {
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
            detail.addProperty("is_frequently_used", isMarked(caller, userId));
            detail.addProperty("delete_allowed", isAdmin(caller) && userId != caller.get("id").getAsLong());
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
                    enterprise = enterprise.deepCopy();
                    enterprise.addProperty("is_frequently_used", findBookmark(user, "enterprise_" + enterprise.get("id").getAsLong()) != null);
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
                    JsonObject json = described(copyWithout(folder, "collab_user_ids"), folder);
                    json.addProperty("type", "folder");
                    json.addProperty("is_invited_collab_folder", !folder.get("user_id").equals(user.get("id")));
                    shared.add(granted(json, folder, user));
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
                    JsonObject json = kind.equals("files") ? fileJson(item) : described(copyWithout(item, "collab_user_ids"), item);
                    json.addProperty("type", kind.equals("files") ? "file" : "folder");
                    JsonObject hit = new JsonObject();
                    hit.add("item", granted(json, item, user));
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
     * Each item comes with the permissions its owner or collaborator role gives (granted).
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
                        JsonObject json = kind.equals("files") ? fileJson(item) : described(item.deepCopy(), item);
                        json.addProperty("type", kind.equals("files") ? "file" : "folder");
                        items.add(granted(json, item, user));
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
        if (!body.has("behavior_review_id")) {
            refuseItemsNeedingApproval(body.getAsJsonArray("item_typed_ids"));
        }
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
        if (body.has("behavior_review_id")) {
            body = approvedCopyMove(body.get("behavior_review_id").getAsLong(), move, user);
        }
        preCopyMove(body);
        checkShareSave(body, user);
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
                    items.add(granted(json, folder, user));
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
        comment.addProperty("created", System.currentTimeMillis() / 1000);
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
            if (!review.get("inviter_id").equals(user.get("id")) && !review.getAsJsonArray("reviewer_ids").contains(user.get("id"))
                    && !(review.has("visitor_ids") && review.getAsJsonArray("visitor_ids").contains(user.get("id")))) {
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
            if (review.has("steps")) {
                answer.add("process", reviewProcess(review));
            }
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

    /** A file as FileItem parses it: content replaced by its size and a download URL, its history by its version. */
    private JsonObject fileJson(JsonObject file) {
        JsonObject json = described(copyWithout(copyWithout(file, "content"), "version_history"), file);
        json.addProperty("type", "file");
        json.addProperty("version", file.has("version_history") ? file.getAsJsonArray("version_history").get(0).getAsJsonObject().get("version").getAsInt() : 1);
        json.addProperty("size", file.get("content").getAsString().getBytes(StandardCharsets.ISO_8859_1).length);
        json.addProperty("download_url", getUrl() + "/v1/file/download/" + file.get("id").getAsLong());
        // The key of the file's current version: the upload's, or one made from the id for seeded files.
        json.addProperty("file_version_key", file.has("file_version_key") ? file.get("file_version_key").getAsString() : "key-" + file.get("id").getAsLong());
        // The preview kind its extension gives; files of other types have none.
        String extension = extension(file);
        String category = extension.matches("png|jpe?g|gif") ? "image" : extension.matches("mp4|mov") ? "video"
                : extension.matches("mp3|m4a|wav") ? "audio" : extension.matches("txt|md|csv|pdf|docx?|xlsx?|pptx?") ? "pdf" : null;
        if (category != null) {
            json.addProperty("preview_category", category);
        }
        return json;
    }

    /** The item's json with its owner and the folders above it (path, top first), as the stand-in holds them. */
    private JsonObject described(JsonObject json, JsonObject item) {
        JsonObject owner = user(item.get("user_id").getAsLong());
        if (owner != null) {
            json.add("owned_by", copyWithout(owner, "password"));
        }
        List<JsonObject> path = new ArrayList<>();
        for (JsonObject at = find("folders", item.get("parent_folder_id").getAsLong()); at != null; at = find("folders", at.get("parent_folder_id").getAsLong())) {
            path.add(0, itemRef(at, "folder"));
        }
        json.add("path", gson.toJsonTree(path));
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

    /** {file name, content} of the first part that carries a filename; content holds its bytes a char each (ISO-8859-1), as files' content does. */
    private static String[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) {
                return new String[]{name.group(1), part.substring(headerEnd + 4, part.length() - 2)};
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

    // ---- rename, online documents, labels (an item's "tags"), avatar ---------------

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
        JsonObject json = kind.equals("files") ? fileJson(item) : described(item.deepCopy(), item);
        json.addProperty("type", kind.equals("files") ? "file" : "folder");
        return granted(json, item, user);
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
            record(item, "rename", user.get("id"));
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
            file.addProperty("created_at", System.currentTimeMillis() / 1000);
            file.add("modified_at", file.get("created_at"));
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

    /** Pictures by their key, as sent. */
    private final Map<String, byte[]> profilePics = new ConcurrentHashMap<>();

    /** Takes the picture sent as profile_pic under a new key, the user's picture from then on. */
    private JsonObject uploadProfilePic(HttpExchange exchange, JsonObject user) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new ApiError(400, "invalid_request_data", "Multipart body expected");
        }
        byte[] picture = filePart(readBytes(exchange), boundary.group(1))[1].getBytes(StandardCharsets.ISO_8859_1);
        String key = UUID.randomUUID().toString();
        profilePics.put(key, picture);
        synchronized (state) {
            user.addProperty("profile_pic_key", key);
        }
        JsonObject answer = success();
        answer.addProperty("random_key", key);
        return answer;
    }

    /** The user's picture under its current key (the address the app shows a user's picture from). */
    private Raw profilePic(long userId, String key) {
        JsonObject user = user(userId);
        byte[] picture = user == null || key == null || !key.equals(string(user, "profile_pic_key")) ? null : profilePics.get(key);
        if (picture == null) {
            throw new ApiError(404, "resource_not_found", "No such picture");
        }
        return new Raw(picture);
    }

    // ---- the user's language, a department with the departments right below it ----------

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

    // ---- reviews with steps ---------------------------------------------------------
    // A review started with steps keeps, besides the fields above: description, visitor_ids,
    // created, is_closed, state (processing, passed, rejected) and steps, each {definition_id,
    // definition_sort, type (1 the submitter, 2 one reviewer, 3 several who each pass), user_ids,
    // passed_ids, status (0 waiting, 1 processing, 2 passed, 3 rejected, 4 sent back)}. A step's
    // actions are submitted to its review, so a step's id is its review's id. reviewer_ids holds
    // everyone of the reviewer steps.

    /** A copy of the state's list of the kind ("reviews", "messages", ...), for checks. */
    public JsonArray state(String kind) {
        synchronized (state) {
            return state.getAsJsonArray(kind).deepCopy();
        }
    }

    /** A new review of the files at the given versions: the starter's step first, then the asked steps. */
    private JsonObject startReview(JsonObject body, JsonObject user) {
        String name = string(body, "name");
        if (name == null || name.trim().isEmpty() || name.length() > 30) {
            throw new ApiError(400, "invalid_review_name", "A review needs a title of at most 30 characters");
        }
        JsonArray tasks = body.has("tasks") ? body.getAsJsonArray("tasks") : new JsonArray();
        JsonArray versions = body.has("item_versions") ? body.getAsJsonArray("item_versions") : new JsonArray();
        if (tasks.size() < 2 || versions.size() == 0) {
            throw new ApiError(400, "invalid_request_data", "A review needs files and reviewers");
        }
        synchronized (state) {
            JsonObject review = new JsonObject();
            long id = 0;
            for (JsonElement element : state.getAsJsonArray("reviews")) {
                long other = element.getAsJsonObject().get("id").getAsLong();
                id = other < 500 ? Math.max(id, other) : id;
            }
            review.addProperty("id", ++id);
            review.addProperty("title", name);
            review.addProperty("description", string(body, "description"));
            review.add("inviter_id", user.get("id"));
            JsonArray fileIds = new JsonArray();
            for (JsonElement version : versions) {
                JsonObject file = file(version.getAsJsonObject().get("item_id").getAsLong());
                if (file.has("in_trash") && file.get("in_trash").getAsBoolean()) {
                    throw new ApiError(404, "item_is_deleted", "A file of the review is deleted");
                }
                fileIds.add(file.get("id"));
            }
            review.add("file_ids", fileIds);
            review.add("visitor_ids", body.has("visitor_ids") ? body.getAsJsonArray("visitor_ids") : new JsonArray());
            review.addProperty("due_time", 0);
            review.addProperty("is_complete", false);
            review.addProperty("is_closed", false);
            review.addProperty("created", System.currentTimeMillis() / 1000);
            review.addProperty("state", "processing");
            JsonArray steps = new JsonArray();
            JsonArray reviewers = new JsonArray();
            for (int i = 0; i < tasks.size(); i++) {
                JsonObject task = tasks.get(i).getAsJsonObject();
                JsonObject step = new JsonObject();
                step.addProperty("definition_id", id * 100 + i + 1);
                step.addProperty("definition_sort", i + 1);
                step.add("type", task.get("type"));
                step.add("user_ids", task.getAsJsonArray("user_ids"));
                step.add("passed_ids", new JsonArray());
                step.addProperty("status", i == 0 ? 2 : i == 1 ? 1 : 0);
                steps.add(step);
                for (JsonElement reviewer : task.getAsJsonArray("user_ids")) {
                    if (i > 0 && !reviewers.contains(reviewer)) {
                        reviewers.add(reviewer);
                    }
                }
            }
            review.add("steps", steps);
            review.add("reviewer_ids", reviewers);
            state.getAsJsonArray("reviews").add(review);
            notifyStep(review, steps.get(1).getAsJsonObject(), 1, user, null);
            return success();
        }
    }

    /** The reviews of the item typed_id ("file_N") the user takes part in, newest first (type 3). */
    private JsonObject reviewList(Map<String, String> query, JsonObject user) {
        String typed = query.getOrDefault("typed_id", "");
        long itemId = Long.parseLong(typed.substring(typed.lastIndexOf('_') + 1));
        JsonArray processes = new JsonArray();
        synchronized (state) {
            JsonArray reviews = state.getAsJsonArray("reviews");
            for (int i = reviews.size() - 1; i >= 0; i--) {
                JsonObject review = reviews.get(i).getAsJsonObject();
                if (typed.startsWith("file_") && review.getAsJsonArray("file_ids").contains(new JsonPrimitive(itemId))
                        && (review.get("inviter_id").equals(user.get("id")) || review.getAsJsonArray("reviewer_ids").contains(user.get("id"))
                        || review.has("visitor_ids") && review.getAsJsonArray("visitor_ids").contains(user.get("id")))) {
                    processes.add(reviewProcess(review));
                }
            }
        }
        JsonObject answer = success();
        answer.add("items", processes);
        answer.addProperty("has_more", false);
        return answer;
    }

    /** The review as ReviewProcess parses it: its steps with their people, and its visitors. */
    private JsonObject reviewProcess(JsonObject review) {
        JsonObject process = new JsonObject();
        process.add("id", review.get("id"));
        process.add("name", review.get("title"));
        process.add("description", review.get("description"));
        process.add("created", review.has("created") ? review.get("created") : new JsonPrimitive(0));
        process.addProperty("is_closed", review.has("is_closed") && review.get("is_closed").getAsBoolean());
        JsonArray history = new JsonArray();
        if (review.has("steps")) {
            for (JsonElement element : review.getAsJsonArray("steps")) {
                JsonObject step = element.getAsJsonObject();
                JsonObject node = new JsonObject();
                node.add("id", review.get("id"));
                node.add("definition_id", step.get("definition_id"));
                node.add("definition_sort", step.get("definition_sort"));
                node.add("type", step.get("type"));
                node.add("status", step.get("status"));
                node.add("users", contacts(step.getAsJsonArray("user_ids")));
                history.add(node);
            }
        }
        JsonObject inner = new JsonObject();
        inner.add("id", review.get("id"));
        inner.add("process_definition_history", history);
        process.add("review", inner);
        process.add("visitors", contacts(review.has("visitor_ids") ? review.getAsJsonArray("visitor_ids") : new JsonArray()));
        return process;
    }

    private JsonArray contacts(JsonArray ids) {
        JsonArray contacts = new JsonArray();
        for (JsonElement id : ids) {
            contacts.add(contact(user(id.getAsLong())));
        }
        return contacts;
    }

    /**
     * A reviewer of the current step passes (1), rejects (2) or sends the review back (3) to an
     * earlier step (target_definition_id); a note goes among the review's comments. Passing the
     * last step ends the review passed, rejecting ends it rejected; the starter is told either.
     */
    private JsonObject submitReview(JsonObject body, JsonObject user) {
        if (isApproval(body.get("review_id").getAsLong())) {
            return approvalSubmit(body, user);
        }
        synchronized (state) {
            JsonObject review = review(body.get("review_id").getAsLong(), user);
            JsonArray steps = review.getAsJsonArray("steps");
            int current = -1;
            for (int i = 0; steps != null && i < steps.size(); i++) {
                current = steps.get(i).getAsJsonObject().get("status").getAsInt() == 1 ? i : current;
            }
            if (current < 0 || review.get("is_closed").getAsBoolean()) {
                throw new ApiError(400, "review_not_in_process", "The review is not waiting for a review");
            }
            JsonObject step = steps.get(current).getAsJsonObject();
            if (!step.getAsJsonArray("user_ids").contains(user.get("id")) || step.getAsJsonArray("passed_ids").contains(user.get("id"))) {
                throw new ApiError(403, "action_permission_denied", "Not a reviewer of the current step");
            }
            String comment = string(body, "comment");
            if (comment != null && !comment.isEmpty()) {
                Map<String, String> note = new HashMap<>();
                note.put("content", comment);
                addComment("review_comments", "review_id", review.get("id"), note, user);
            }
            JsonObject starter = user(review.get("inviter_id").getAsLong());
            int action = body.get("action").getAsInt();
            if (action == 1) {
                step.getAsJsonArray("passed_ids").add(user.get("id"));
                if (step.get("type").getAsInt() != 3 || step.getAsJsonArray("passed_ids").size() == step.getAsJsonArray("user_ids").size()) {
                    step.addProperty("status", 2);
                    if (current + 1 < steps.size()) {
                        JsonObject next = steps.get(current + 1).getAsJsonObject();
                        next.addProperty("status", 1);
                        notifyStep(review, next, 1, user, comment);
                    } else {
                        review.addProperty("state", "passed");
                        review.addProperty("is_complete", true);
                        notifyUser(review, starter.get("id").getAsLong(), 6, user, comment);
                    }
                }
            } else if (action == 2) {
                step.addProperty("status", 3);
                review.addProperty("state", "rejected");
                review.addProperty("is_complete", true);
                notifyUser(review, starter.get("id").getAsLong(), 7, user, comment);
            } else if (action == 3) {
                long target = body.has("target_definition_id") ? body.get("target_definition_id").getAsLong() : -1;
                int back = -1;
                for (int i = 0; i < current; i++) {
                    back = steps.get(i).getAsJsonObject().get("definition_id").getAsLong() == target ? i : back;
                }
                if (back < 0) {
                    throw new ApiError(400, "invalid_request_data", "The review goes back only to an earlier step");
                }
                for (int i = back; i <= current; i++) {
                    JsonObject later = steps.get(i).getAsJsonObject();
                    later.add("passed_ids", new JsonArray());
                    later.addProperty("status", i == back ? 1 : i == current ? 4 : 0);
                }
                notifyStep(review, steps.get(back).getAsJsonObject(), 9, user, comment);
            } else {
                throw new ApiError(400, "invalid_request_data", "Unknown review action");
            }
            return success();
        }
    }

    /** The people of the step get the review's message of the source. */
    private void notifyStep(JsonObject review, JsonObject step, int source, JsonObject actor, String content) {
        for (JsonElement id : step.getAsJsonArray("user_ids")) {
            notifyUser(review, id.getAsLong(), source, actor, content);
        }
    }

    /** The user's message of the review, made or brought up with one more unread entry. */
    private void notifyUser(JsonObject review, long userId, int source, JsonObject actor, String content) {
        JsonObject latest = new JsonObject();
        latest.addProperty("source", source);
        latest.add("review_name", review.get("title"));
        latest.add("reviewer_full_name", actor.get("name"));
        latest.addProperty("content", content == null ? "" : content);
        latest.addProperty("is_voice", false);
        JsonObject message = null;
        long id = 0;
        for (JsonElement element : state.getAsJsonArray("messages")) {
            JsonObject other = element.getAsJsonObject();
            id = Math.max(id, other.get("id").getAsLong());
            if (other.get("user_id").getAsLong() == userId && ("review_" + review.get("id").getAsLong()).equals(string(other, "object_typed_id"))) {
                message = other;
            }
        }
        if (message == null) {
            message = new JsonObject();
            message.addProperty("id", id + 1);
            message.addProperty("user_id", userId);
            message.addProperty("type", "review");
            message.addProperty("unread_count", 0);
            message.addProperty("object_typed_id", "review_" + review.get("id").getAsLong());
            state.getAsJsonArray("messages").add(message);
        }
        message.addProperty("modified_at", System.currentTimeMillis() / 1000);
        message.addProperty("unread_count", message.get("unread_count").getAsInt() + 1);
        message.add("most_recent_message", latest);
    }

    /**
     * The starter changes the due time (due_date, seconds) and the reviewers (added_reviewers,
     * deleted_reviewers); added reviewers join the current step of a review with steps. Answered
     * as the review's info.
     */
    private JsonObject editReview(JsonObject review, JsonObject body, JsonObject user) {
        synchronized (state) {
            starterOnly(review, user);
            if (body.has("due_date")) {
                review.addProperty("due_time", Long.parseLong(body.get("due_date").getAsString()));
            }
            JsonArray reviewers = review.getAsJsonArray("reviewer_ids");
            if (body.has("deleted_reviewers")) {
                for (JsonElement id : body.getAsJsonArray("deleted_reviewers")) {
                    reviewers.remove(id);
                    for (JsonElement step : review.has("steps") ? review.getAsJsonArray("steps") : new JsonArray()) {
                        step.getAsJsonObject().getAsJsonArray("user_ids").remove(id);
                    }
                }
            }
            if (body.has("added_reviewers")) {
                for (JsonElement id : body.getAsJsonArray("added_reviewers")) {
                    user(id.getAsLong()).get("id");
                    if (!reviewers.contains(id)) {
                        reviewers.add(id);
                    }
                    for (JsonElement step : review.has("steps") ? review.getAsJsonArray("steps") : new JsonArray()) {
                        if (step.getAsJsonObject().get("status").getAsInt() == 1) {
                            step.getAsJsonObject().getAsJsonArray("user_ids").add(id);
                        }
                    }
                    notifyUser(review, id.getAsLong(), 1, user, null);
                }
            }
            return reviewInfo(review);
        }
    }

    private JsonObject completeReview(JsonObject review, JsonObject user) {
        synchronized (state) {
            starterOnly(review, user);
            review.addProperty("is_complete", true);
            // Completed, the review ends passed: no step waits any more.
            review.addProperty("state", "passed");
            for (JsonElement step : review.has("steps") ? review.getAsJsonArray("steps") : new JsonArray()) {
                if (step.getAsJsonObject().get("status").getAsInt() <= 1) {
                    step.getAsJsonObject().addProperty("status", 2);
                }
            }
            return success();
        }
    }

    private JsonObject closeReview(JsonObject body, JsonObject user) {
        if (isApproval(body.get("review_id").getAsLong())) {
            return approvalClose(body, user);
        }
        synchronized (state) {
            JsonObject review = review(body.get("review_id").getAsLong(), user);
            starterOnly(review, user);
            review.addProperty("is_closed", true);
            return success();
        }
    }

    private static void starterOnly(JsonObject review, JsonObject user) {
        if (!review.get("inviter_id").equals(user.get("id"))) {
            throw new ApiError(403, "action_permission_denied", "Only the review's starter may change it");
        }
    }

    /** The current version of each "file_N" of item_typed_ids (1 for a file never updated). */
    private JsonObject currentVersions(JsonObject body) {
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (JsonElement typed : body.getAsJsonArray("item_typed_ids")) {
                String name = typed.getAsString();
                JsonObject file = file(Long.parseLong(name.substring(name.lastIndexOf('_') + 1)));
                JsonObject item = new JsonObject();
                item.add("id", file.get("id"));
                item.addProperty("current_version", file.has("version") ? file.get("version").getAsInt() : 1);
                items.add(item);
            }
        }
        JsonObject answer = success();
        answer.add("items", items);
        return answer;
    }

    // ---- share links sent, listed, edited and closed; saving a received share --------
    // A process is kept in the store of its kind ("collections" for file collections, type 1;
    // "share_links" for shares, type 2), with its
    // invited actors (actor_ids) and, for a link, the users who opened it (visitor_ids).

    private static final Map<Integer, String> PROCESS_KINDS = Map.of(1, "collections", 2, "share_links");

    /** A process of any kind by its id, with the store it is kept in; none: not found. */
    private JsonObject process(long id) {
        for (String kind : PROCESS_KINDS.values()) {
            if (state.has(kind) && find(kind, id) != null) {
                return find(kind, id);
            }
        }
        throw new ApiError(404, "resource_not_found", "No such process");
    }

    private static boolean isExpired(JsonObject link) {
        long due = link.has("due_time") ? link.get("due_time").getAsLong() : 0;
        return due > 0 && due < System.currentTimeMillis() / 1000;
    }

    private static boolean isClosed(JsonObject link) {
        return link.has("is_closed") && link.get("is_closed").getAsBoolean();
    }

    private static JsonArray ids(JsonObject object, String field) {
        if (!object.has(field) || object.get(field).isJsonNull()) {
            object.add(field, new JsonArray());
        }
        return object.getAsJsonArray(field);
    }

    /** A new visitor of the link counts in its visitors and views. */
    private void recordVisit(JsonObject link, JsonObject user) {
        link.addProperty("view_count", (link.has("view_count") ? link.get("view_count").getAsInt() : 0) + 1);
        JsonArray visitors = ids(link, "visitor_ids");
        if (!visitors.contains(user.get("id")) && !link.get("user_id").equals(user.get("id"))) {
            visitors.add(user.get("id"));
        }
    }

    /** The link as a share process: its state, its settings and its item (the password left out). */
    private JsonObject shareProcessJson(JsonObject link) {
        long itemId = link.get("item_id").getAsLong();
        JsonObject item;
        if ("file".equals(string(link, "item_type"))) {
            item = fileJson(file(itemId));
        } else {
            item = find("folders", itemId).deepCopy();
            item.addProperty("type", "folder");
        }
        JsonObject shareLink = new JsonObject();
        for (String field : new String[]{"unique_name", "customized_page_title", "share_link_verification_code",
                "item_version", "disable_download", "due_time", "view_count", "preview_count", "download_count_total"}) {
            if (link.has(field)) {
                shareLink.add(field, link.get(field));
            }
        }
        shareLink.addProperty("access", link.has("access") ? link.get("access").getAsString() : "open");
        shareLink.addProperty("password_protected", link.has("password"));
        shareLink.add("item", item);
        JsonObject process = new JsonObject();
        process.add("id", link.get("id"));
        process.addProperty("process_type", 2);
        process.add("name", item.get("name"));
        process.addProperty("description", link.has("description") ? link.get("description").getAsString() : "");
        process.addProperty("serial_number", "S" + link.get("id").getAsLong());
        process.addProperty("created", link.has("created") ? link.get("created").getAsLong() : 0);
        process.addProperty("expired", link.has("due_time") ? link.get("due_time").getAsLong() : 0);
        process.addProperty("is_closed", isClosed(link));
        process.addProperty("is_expired", isExpired(link));
        process.addProperty("is_valid", !isClosed(link) && !isExpired(link));
        process.add("share_link", shareLink);
        return process;
    }

    /** The users of the group ids: a group stands for its user_ids, a department's group (its group_id) for its members. */
    private List<JsonElement> groupMembers(JsonObject body, String field) {
        List<JsonElement> members = new ArrayList<>();
        if (body.has(field)) {
            for (JsonElement group : body.getAsJsonArray(field)) {
                JsonObject named = find("groups", group.getAsLong());
                if (named != null) {
                    named.getAsJsonArray("user_ids").forEach(members::add);
                }
                for (JsonElement department : state.getAsJsonArray("departments")) {
                    if (group.equals(department.getAsJsonObject().get("group_id"))) {
                        for (JsonElement user : state.getAsJsonArray("users")) {
                            if (ids(user.getAsJsonObject(), "department_ids").contains(department.getAsJsonObject().get("id"))) {
                                members.add(user.getAsJsonObject().get("id"));
                            }
                        }
                    }
                }
            }
        }
        return members;
    }

    /**
     * Invites the users to the link (not its owner, nor anyone already invited); each gets a
     * share_link message. The actors added.
     */
    private JsonArray invite(JsonObject link, List<JsonElement> userIds, JsonObject sender) {
        JsonArray added = new JsonArray();
        JsonArray actors = ids(link, "actor_ids");
        JsonArray messages = state.getAsJsonArray("messages");
        for (JsonElement userId : userIds) {
            if (actors.contains(userId) || userId.equals(link.get("user_id")) || user(userId.getAsLong()) == null) {
                continue;
            }
            actors.add(userId);
            added.add(actorJson(userId.getAsLong()));
            long messageId = 0;
            for (JsonElement message : messages) {
                messageId = Math.max(messageId, message.getAsJsonObject().get("id").getAsLong());
            }
            JsonObject content = new JsonObject();
            content.add("unique_name", link.get("unique_name"));
            content.add("item_name", shareProcessJson(link).get("name"));
            content.add("sender_name", sender.get("name"));
            JsonObject message = new JsonObject();
            message.addProperty("id", messageId + 1);
            message.add("user_id", userId);
            message.addProperty("type", "share_link");
            message.addProperty("modified_at", System.currentTimeMillis() / 1000);
            message.addProperty("unread_count", 1);
            message.addProperty("object_typed_id", "share_link_" + link.get("id").getAsLong());
            message.add("most_recent_message", content);
            messages.add(message);
        }
        return added;
    }

    private JsonObject actorJson(long userId) {
        JsonObject actor = new JsonObject();
        actor.addProperty("id", userId);
        actor.add("actor", copyWithout(user(userId), "password"));
        return actor;
    }

    /** The link's settings as the send page gives them; a protected link keeps its password unless a new one comes. */
    private void applyShareSettings(JsonObject link, JsonObject body) {
        for (String field : new String[]{"access", "disable_download", "due_time", "description"}) {
            if (body.has(field)) {
                link.add(field, body.get(field));
            }
        }
        if (body.has("password_protected") && !body.get("password_protected").getAsBoolean()) {
            link.remove("password");
        } else if (string(body, "password") != null) {
            link.add("password", body.get("password"));
        } else if (!link.has("password")) {
            throw new ApiError(400, "invalid_request_data", "A protected link needs a password");
        }
    }

    /** A new share link of the user's item, to the invited users and groups. */
    private JsonObject createShareLink(JsonObject body, JsonObject user) {
        synchronized (state) {
            if (body.has("behavior_review_id")) {
                body = runApproval(body.get("behavior_review_id").getAsLong(), 3, user).getAsJsonObject("behavior_params");
            }
            JsonObject item = typedItem(body.get("item_typed_id").getAsString());
            long id = nextProcessId();
            JsonObject link = new JsonObject();
            link.addProperty("id", id);
            link.add("user_id", user.get("id"));
            link.addProperty("unique_name", "share-" + id);
            link.addProperty("item_type", body.get("item_typed_id").getAsString().startsWith("file_") ? "file" : "folder");
            link.add("item_id", item.get("id"));
            link.addProperty("share_link_verification_code", "v-" + id);
            link.addProperty("created", System.currentTimeMillis() / 1000);
            applyShareSettings(link, body);
            state.getAsJsonArray("share_links").add(link);
            List<JsonElement> invited = new ArrayList<>();
            if (body.has("invited_user_ids")) {
                body.getAsJsonArray("invited_user_ids").forEach(invited::add);
            }
            invited.addAll(groupMembers(body, "group_ids"));
            invite(link, invited, user);
            JsonObject answer = success();
            answer.add("process", shareProcessJson(link));
            return answer;
        }
    }

    /** The owner's changes to a link: settings, closed, users and groups added, users removed. */
    private JsonObject updateShareLink(String uniqueName, JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject link = null;
            for (JsonElement element : state.getAsJsonArray("share_links")) {
                if (element.getAsJsonObject().get("unique_name").getAsString().equals(uniqueName)) {
                    link = element.getAsJsonObject();
                }
            }
            if (link == null) {
                throw new ApiError(404, "share_link_not_found_or_deleted", "No such share link");
            }
            if (!link.get("user_id").equals(user.get("id"))) {
                throw new ApiError(403, "action_permission_denied", "Only the sharer may change the share");
            }
            applyShareSettings(link, body);
            if (body.has("closed")) {
                link.add("is_closed", body.get("closed"));
            }
            JsonArray deleted = new JsonArray();
            if (body.has("delete_user_ids")) {
                for (JsonElement userId : body.getAsJsonArray("delete_user_ids")) {
                    if (!ids(link, "actor_ids").remove(userId)) {
                        throw new ApiError(400, "invalid_request_data", "Not invited: " + userId);
                    }
                    deleted.add(actorJson(userId.getAsLong()));
                }
            }
            List<JsonElement> invited = new ArrayList<>();
            if (body.has("add_user_ids")) {
                body.getAsJsonArray("add_user_ids").forEach(invited::add);
            }
            invited.addAll(groupMembers(body, "add_group_ids"));
            JsonObject answer = success();
            answer.add("add_actors", invite(link, invited, user));
            answer.add("delete_actors", deleted);
            answer.add("process", shareProcessJson(link));
            return answer;
        }
    }

    /** The user's processes of the kind (type) on the item (typed_id), newest first, 20 a page. */
    private JsonObject processList(Map<String, String> query, JsonObject user) {
        if ("3".equals(query.get("type"))) {
            return reviewList(query, user);
        }
        String kind = PROCESS_KINDS.get(Integer.parseInt(query.getOrDefault("type", "0")));
        String[] typed = query.getOrDefault("typed_id", "").split("_");
        List<JsonObject> found = new ArrayList<>();
        synchronized (state) {
            if (kind != null && state.has(kind)) {
                for (JsonElement element : state.getAsJsonArray(kind)) {
                    JsonObject process = element.getAsJsonObject();
                    if (process.get("user_id").equals(user.get("id")) && typed[0].equals(string(process, "item_type"))
                            && process.get("item_id").getAsString().equals(typed[1])) {
                        found.add(0, processJson(process));
                    }
                }
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page_number", "1"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * 20; i >= 0 && i < Math.min(found.size(), page * 20); i++) {
            items.add(found.get(i));
        }
        JsonObject answer = success();
        answer.add("items", items);
        return answer;
    }

    /** A process its owner looks at, or a collection one it was handed to. */
    private JsonObject processInfo(long id, JsonObject user) {
        synchronized (state) {
            JsonObject process = process(id);
            if (!process.get("user_id").equals(user.get("id")) && !isCollection(process)) {
                throw new ApiError(403, "action_permission_denied", "Not your process");
            } else if (!process.get("user_id").equals(user.get("id")) && !mayHandIn(process, user)) {
                throw new ApiError(403, "resource_access_denied", "Not invited to this collection");
            }
            JsonObject answer = success();
            answer.add("process", processJson(process));
            return answer;
        }
    }

    /** The process's actors: the users invited to it, then those who opened it without an invitation. */
    private JsonObject processActors(long id, JsonObject user) {
        JsonArray actors = new JsonArray();
        synchronized (state) {
            JsonObject process = process(id);
            if (!process.get("user_id").equals(user.get("id"))) {
                throw new ApiError(403, "action_permission_denied", "Not your process");
            }
            if (isCollection(process)) {
                return collectionActors(process, null);
            }
            List<JsonElement> userIds = new ArrayList<>();
            ids(process, "actor_ids").forEach(userIds::add);
            for (JsonElement visitor : ids(process, "visitor_ids")) {
                if (!userIds.contains(visitor)) {
                    userIds.add(visitor);
                }
            }
            for (JsonElement userId : userIds) {
                actors.add(actorJson(userId.getAsLong()));
            }
        }
        JsonObject answer = success();
        answer.add("actors", actors);
        return answer;
    }

    /**
     * A copy made with a share link's credentials (Share-Link-Token, and its verification code
     * when it has one) takes only the link's item or what lies in it, while the link is open, into
     * a place the user may write: their own space, a folder whose permissions let them upload
     * (owner, collaborator by role), or a department they belong to.
     */
    private void checkShareSave(JsonObject body, JsonObject user) {
        String token = lastHeaders.getFirst("Share-Link-Token");
        if (token == null) {
            return;
        }
        synchronized (state) {
            JsonObject link = null;
            for (JsonElement element : state.getAsJsonArray("share_links")) {
                if (element.getAsJsonObject().get("unique_name").getAsString().equals(token)) {
                    link = element.getAsJsonObject();
                }
            }
            if (link == null || isClosed(link) || isExpired(link)
                    || link.has("share_link_verification_code") && !link.get("share_link_verification_code").getAsString()
                    .equals(lastHeaders.getFirst("Share-Link-Verification-Code"))) {
                throw new ApiError(404, "share_link_not_found_or_deleted", "No such share link");
            }
            for (JsonElement typedId : body.getAsJsonArray("item_typed_ids")) {
                JsonObject item = typedItem(typedId.getAsString());
                boolean isFile = typedId.getAsString().startsWith("file_");
                boolean shared = "folder".equals(string(link, "item_type"))
                        ? inFolder(isFile ? item.get("parent_folder_id").getAsLong() : item.get("id").getAsLong(), link.get("item_id").getAsLong())
                        : isFile && item.get("id").equals(link.get("item_id"));
                if (!shared) {
                    throw new ApiError(403, "action_permission_denied", "Not in the share: " + typedId.getAsString());
                }
            }
            long target = body.get("target_folder_id").getAsLong();
            JsonObject folder = target > 0 ? find("folders", target) : null;
            JsonElement department = folder != null ? folder.get("department_id")
                    : body.has("department_id") && body.get("department_id").getAsLong() > 0 ? body.get("department_id") : null;
            boolean writable = department != null && ids(user, "department_ids").contains(department)
                    || (folder != null ? permissionsOf(folder, user).contains(new JsonPrimitive("item_upload")) : department == null);
            if (!writable) {
                throw new ApiError(403, "action_permission_denied", "The user may not write there");
            }
        }
    }

    // ---- what each role may do with an item, items to the trash ------------------

    private static final String[] OWNER_PERMISSIONS = {"item_preview", "item_download", "item_upload", "item_delete",
            "item_share", "item_create_comment", "item_create_collab", "edit_properties"};
    private static final String[] COLLABORATOR_PERMISSIONS = {"item_preview", "item_download", "item_upload", "item_create_comment"};
    private static final String[] MEMBER_PERMISSIONS = {"item_preview", "item_download"};
    /** A collaborator's by role: a manager (co-owner) may do all the owner may, a previewer only preview. */
    private static final Map<String, String[]> ROLE_PERMISSIONS = Map.of("manager", OWNER_PERMISSIONS,
            "collaborator", new String[]{"item_preview", "item_download", "item_upload", "item_create_comment", "item_share"},
            "editor", COLLABORATOR_PERMISSIONS, "uploader", new String[]{"item_upload"}, "viewer", MEMBER_PERMISSIONS,
            "previewer", new String[]{"item_preview"}, "noaccess", new String[0]);

    /**
     * The owner may do all; a collaborator (on the item's folder or one above it, inside or outside
     * the enterprise, an outside one as an editor) what the role gives; anyone else listing it may
     * preview and download.
     */
    private JsonArray permissionsOf(JsonObject item, JsonObject user) {
        boolean folder = !item.has("content");
        String role = null;
        for (JsonObject at = folder ? item : find("folders", item.get("parent_folder_id").getAsLong()); at != null && role == null;
             at = find("folders", at.get("parent_folder_id").getAsLong())) {
            role = isMember(at, user.get("id")) ? roleOn(at, user)
                    : at.has("external_user_ids") && at.getAsJsonArray("external_user_ids").contains(user.get("id")) ? "editor" : null;
        }
        JsonArray permissions = new JsonArray();
        for (String permission : item.get("user_id").equals(user.get("id")) ? OWNER_PERMISSIONS
                : role != null ? ROLE_PERMISSIONS.get(role) : MEMBER_PERMISSIONS) {
            permissions.add(permission);
        }
        return permissions;
    }

    /** The item's json (with its type) given the user's permissions and whether the user marked it. */
    private JsonObject granted(JsonObject json, JsonObject item, JsonObject user) {
        json.add("permissions", permissionsOf(item, user));
        json.addProperty("is_frequently_used", findBookmark(user, json.get("type").getAsString() + "_" + item.get("id").getAsLong()) != null);
        return json;
    }

    /** Puts the owner's "file_N" / "folder_N" items in the trash; anyone else is refused. */
    private JsonObject deleteItems(JsonObject body, JsonObject user) {
        synchronized (state) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("items")) {
                JsonObject item = typedItem(id.getAsString());
                if (!permissionsOf(item, user).contains(new JsonPrimitive("item_delete"))) {
                    throw new ApiError(403, "action_permission_denied", "No permission to delete " + id.getAsString());
                }
                items.add(item);
            }
            for (JsonObject item : items) {
                item.addProperty("in_trash", true);
            }
        }
        return success();
    }

    /** Whether the user holds the permissions on everything below the folders named. */
    private JsonObject checkChildrenPermissions(JsonObject body, JsonObject user) {
        boolean valid = true;
        synchronized (state) {
            for (JsonElement id : body.getAsJsonArray("item_typed_ids")) {
                if (id.getAsString().startsWith("folder_")) {
                    valid &= childrenAllow(typedItem(id.getAsString()).get("id").getAsLong(), body.getAsJsonArray("permissions"), user);
                }
            }
        }
        JsonObject answer = success();
        answer.addProperty("permission_validate", valid);
        return answer;
    }

    private boolean childrenAllow(long folderId, JsonArray wanted, JsonObject user) {
        for (String kind : new String[]{"folders", "files"}) {
            for (JsonElement element : state.getAsJsonArray(kind)) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("parent_folder_id").getAsLong() == folderId) {
                    JsonArray held = permissionsOf(item, user);
                    for (JsonElement permission : wanted) {
                        if (!held.contains(permission)) {
                            return false;
                        }
                    }
                    if (kind.equals("folders") && !childrenAllow(item.get("id").getAsLong(), wanted, user)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // ---- people ------------------------------------------------------------------

    /** From now on the enterprise has no seat left for a new member. */
    public void useUpSeats() {
        state.getAsJsonObject("enterprise").addProperty("seats_used_up", true);
    }

    private static boolean isAdmin(JsonObject user) {
        return "admin".equals(string(user, "user_group"));
    }

    private static boolean isMarked(JsonObject user, long userId) {
        return user.has("marked_user_ids") && user.getAsJsonArray("marked_user_ids").contains(new JsonPrimitive(userId));
    }

    /** Stars (or unstars) a colleague for the caller (marked_user_ids). */
    private JsonObject markUser(long userId, boolean add, JsonObject user) {
        synchronized (state) {
            if (user(userId) == null) {
                throw new ApiError(404, "user_not_found", "No such user");
            }
            if (!user.has("marked_user_ids")) {
                user.add("marked_user_ids", new JsonArray());
            }
            JsonArray marked = user.getAsJsonArray("marked_user_ids");
            marked.remove(new JsonPrimitive(userId));
            if (add) {
                marked.add(userId);
            }
        }
        return success();
    }

    /** An administrator takes users out of the enterprise; one already gone answers user_already_deleted. */
    private JsonObject deleteUsers(JsonObject body, JsonObject caller) {
        if (!isAdmin(caller)) {
            throw new ApiError(403, "permission_denied", "Only an administrator deletes users");
        }
        synchronized (state) {
            for (JsonElement id : body.getAsJsonArray("users")) {
                JsonObject user = user(id.getAsLong());
                if (user == null) {
                    throw new ApiError(404, "user_already_deleted", "This user has already been deleted");
                }
                state.getAsJsonArray("users").remove(user);
                for (JsonElement other : state.getAsJsonArray("users")) {
                    if (other.getAsJsonObject().has("marked_user_ids")) {
                        other.getAsJsonObject().getAsJsonArray("marked_user_ids").remove(id);
                    }
                }
            }
        }
        return success();
    }

    /** The enterprise's groups (seed "groups" with their user_ids), with their size and whether the caller is in. */
    private JsonObject groupList(JsonObject user) {
        JsonArray groups = new JsonArray();
        synchronized (state) {
            for (JsonElement element : state.getAsJsonArray("groups")) {
                JsonObject group = copyWithout(element.getAsJsonObject(), "user_ids");
                JsonArray ids = element.getAsJsonObject().getAsJsonArray("user_ids");
                group.addProperty("is_group", true);
                group.addProperty("user_count", ids.size());
                group.addProperty("current_user", ids.contains(user.get("id")));
                groups.add(group);
            }
        }
        JsonObject answer = success();
        answer.add("groups", groups);
        return answer;
    }

    /** A group's users as GroupContact, those whose name or email holds search_string when one is given. */
    private JsonObject groupUsers(JsonObject body, JsonObject caller) {
        JsonArray users = new JsonArray();
        String search = string(body, "search_string");
        synchronized (state) {
            JsonObject group = find("groups", body.get("group_id").getAsLong());
            if (group == null) {
                throw new ApiError(404, "group_not_found", "No such group");
            }
            for (JsonElement id : group.getAsJsonArray("user_ids")) {
                JsonObject user = user(id.getAsLong());
                if (user != null && matches(user, search)) {
                    JsonObject contact = contact(user);
                    contact.addProperty("is_group_admin", group.has("admin_id") && group.get("admin_id").equals(id));
                    users.add(contact);
                }
            }
        }
        JsonObject answer = success();
        answer.add("users", users);
        return answer;
    }

    /** The enterprise's invite link (state "invite_link"); seats used up or no link answer their errors. */
    private JsonObject inviteLink(JsonObject user, boolean created) {
        synchronized (state) {
            JsonObject enterprise = state.getAsJsonObject("enterprise");
            if (!created && enterprise.has("seats_used_up") && enterprise.get("seats_used_up").getAsBoolean()) {
                throw new ApiError(403, "enterprise_seats_used_up", "All seats of the enterprise are used up");
            }
            if (!state.has("invite_link")) {
                throw new ApiError(404, "invite_link_not_exist", "The invite link does not exist");
            }
            JsonObject answer = success();
            answer.add("invite_link", state.get("invite_link").deepCopy());
            return answer;
        }
    }

    /** A new invite link of the enterprise, valid expire_time seconds from now (due_time in epoch seconds). */
    private JsonObject createInviteLink(long expireSeconds, JsonObject user) {
        if (!user.has("can_invite") || !user.get("can_invite").getAsBoolean()) {
            throw new ApiError(403, "permission_denied", "You may not invite");
        }
        synchronized (state) {
            JsonObject link = new JsonObject();
            link.addProperty("code", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            link.addProperty("due_time", System.currentTimeMillis() / 1000 + expireSeconds);
            state.add("invite_link", link);
        }
        return inviteLink(user, true);
    }

    private JsonObject disinvite(JsonObject user) {
        synchronized (state) {
            if (state.remove("invite_link") == null) {
                throw new ApiError(404, "invite_link_not_exist", "The invite link does not exist");
            }
        }
        return success();
    }

    /** A real-name check sent in: with a name and an 18-character number it is under verification. */
    private JsonObject verifyIdentity(JsonObject body, JsonObject user) {
        String name = string(body, "identity_name");
        String number = string(body, "identity_number");
        if (name == null || name.trim().isEmpty() || number == null || !number.matches("\\d{17}[\\dXx]")) {
            throw new ApiError(400, "invalid_identity", "Enter your name and your 18-character ID number");
        }
        synchronized (state) {
            user.addProperty("enterprise_admin_user_real_name_identity_status", "in_verification");
        }
        return success();
    }

    /** Whether the name, or a person's email, holds the search string; no string matches all. */
    private static boolean matches(JsonElement named, String search) {
        String email = string(named.getAsJsonObject(), "email");
        return search == null || named.getAsJsonObject().get("name").getAsString().toLowerCase().contains(search.toLowerCase())
                || email != null && email.toLowerCase().contains(search.toLowerCase());
    }

    /** The users who reach an item ("file_ID" or "folder_ID"): its folder's owner and collaborators; null for no item. */
    private List<Long> itemUserIds(String typedId) {
        if (typedId == null) {
            return null;
        }
        long id = Long.parseLong(typedId.substring(typedId.indexOf('_') + 1));
        JsonObject folder = typedId.startsWith("file") ? find("folders", file(id).get("parent_folder_id").getAsLong()) : find("folders", id);
        List<Long> ids = new ArrayList<>();
        if (folder != null) {
            ids.add(folder.get("user_id").getAsLong());
            if (folder.has("collab_user_ids")) {
                for (JsonElement user : folder.getAsJsonArray("collab_user_ids")) {
                    ids.add(user.getAsLong());
                }
            }
        }
        return ids;
    }

    // ---- collaborations with roles ("collabs": a folder's member by user_id, or an
    // outside invitee by account, external), outside invitations, and feeds of what users did --

    /** The folder's collab entries; a member of collab_user_ids without one gets one (editor). */
    private List<JsonObject> collabsOf(JsonObject folder) {
        JsonArray members = folder.has("collab_user_ids") ? folder.getAsJsonArray("collab_user_ids") : new JsonArray();
        for (JsonElement member : members) {
            if (memberCollab(folder, member) == null) {
                JsonObject collab = new JsonObject();
                collab.addProperty("id", nextId("collabs"));
                collab.add("folder_id", folder.get("id"));
                collab.add("user_id", member);
                collab.addProperty("role", "editor");
                state.getAsJsonArray("collabs").add(collab);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("collabs")) {
            if (element.getAsJsonObject().get("folder_id").equals(folder.get("id"))) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject memberCollab(JsonObject folder, JsonElement userId) {
        for (JsonElement element : state.getAsJsonArray("collabs")) {
            JsonObject collab = element.getAsJsonObject();
            if (collab.get("folder_id").equals(folder.get("id")) && userId.equals(collab.get("user_id"))) {
                return collab;
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject folder, JsonElement userId) {
        return folder.has("collab_user_ids") && folder.getAsJsonArray("collab_user_ids").contains(userId);
    }

    /** The user's role on the folder: owner, an accepted member's role, else null. */
    private String roleOn(JsonObject folder, JsonObject user) {
        if (folder.get("user_id").equals(user.get("id"))) {
            return "owner";
        }
        if (!isMember(folder, user.get("id"))) {
            return null;
        }
        JsonObject collab = memberCollab(folder, user.get("id"));
        return collab != null && collab.has("role") ? collab.get("role").getAsString() : "editor";
    }

    /** A folder the user collaborates on: gone answers resource_not_found, else collab_operation_denied. */
    private JsonObject collabFolder(long folderId, JsonObject user) {
        JsonObject folder = find("folders", folderId);
        if (folder == null || folder.has("in_trash") && folder.get("in_trash").getAsBoolean()) {
            throw new ApiError(404, "resource_not_found", "No such folder");
        }
        if (roleOn(folder, user) == null) {
            throw new ApiError(403, "collab_operation_denied", "You do not collaborate on this folder");
        }
        return folder;
    }

    private static boolean canManage(String role) {
        return "owner".equals(role) || "manager".equals(role);
    }

    /**
     * The folder's collaborators as Collaber parses them: the owner and accepted members, then
     * pending and outside invitees; with search_string only those whose name or email holds it.
     */
    private JsonObject collabInfo(long folderId, String search, JsonObject user) {
        synchronized (state) {
            JsonObject folder = collabFolder(folderId, user);
            String viewerRole = roleOn(folder, user);
            JsonArray accepted = new JsonArray();
            JsonArray unaccepted = new JsonArray();
            JsonObject ownerEntry = new JsonObject();
            ownerEntry.addProperty("id", 0);
            ownerEntry.add("user_id", folder.get("user_id"));
            ownerEntry.addProperty("role", "owner");
            List<JsonObject> entries = new ArrayList<>();
            entries.add(ownerEntry);
            entries.addAll(collabsOf(folder));
            for (JsonObject collab : entries) {
                boolean external = collab.has("external") && collab.get("external").getAsBoolean();
                JsonObject person;
                if (external) {
                    person = new JsonObject();
                    person.addProperty("id", 0);
                    String account = collab.get("account").getAsString();
                    person.addProperty("name", collab.has("name") && !collab.get("name").getAsString().isEmpty() ? collab.get("name").getAsString() : account);
                    person.addProperty(account.contains("@") ? "email" : "phone", account);
                } else {
                    person = contact(user(collab.get("user_id").getAsLong()));
                }
                if (!matches(person, search)) {
                    continue;
                }
                String role = collab.has("role") ? collab.get("role").getAsString() : "editor";
                boolean self = !external && collab.get("user_id").equals(user.get("id"));
                JsonObject json = new JsonObject();
                json.add("collab_id", collab.get("id"));
                json.addProperty("final_role", role);
                json.addProperty("final_role_editable", canManage(viewerRole) && !"owner".equals(role) && !self);
                json.addProperty("direct_role", true);
                json.addProperty("current_user", self);
                json.addProperty("same_enterprise_with_owner", !external);
                json.add("enterprise_id", external ? new JsonPrimitive(0) : state.getAsJsonObject("enterprise").get("id"));
                json.add("user", person);
                boolean joined = collab == ownerEntry || !external && isMember(folder, collab.get("user_id"));
                json.addProperty("accepted", joined);
                (joined ? accepted : unaccepted).add(json);
            }
            JsonObject answer = success();
            answer.addProperty("final_role", viewerRole);
            answer.add("accepted_collabs", accepted);
            answer.add("unaccepted_collabs", unaccepted);
            return answer;
        }
    }

    /** The folder's owner or a manager gives collaborators (collab_id, role) new roles. */
    private JsonObject editCollabs(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject folder = collabFolder(body.get("item_id").getAsLong(), user);
            if (!canManage(roleOn(folder, user))) {
                throw new ApiError(403, "collab_operation_denied", "Only the owner or a manager changes roles");
            }
            for (String list : new String[]{"edit_collabs_roles", "invite_user_collabs_roles", "invite_group_collabs_roles"}) {
                for (JsonElement element : body.has(list) ? body.getAsJsonArray(list) : new JsonArray()) {
                    JsonObject change = element.getAsJsonObject();
                    JsonObject collab = find("collabs", change.get("collab_id").getAsLong());
                    if (collab == null || !collab.get("folder_id").equals(folder.get("id"))) {
                        throw new ApiError(404, "resource_not_found", "No such collaborator");
                    }
                    collab.addProperty("role", change.get("role").getAsString().toLowerCase());
                }
            }
            return success();
        }
    }

    /** Collaborators leave (their own collab) or are removed by the folder's owner or a manager. */
    private JsonObject deleteCollabs(JsonObject body, JsonObject user) {
        synchronized (state) {
            for (JsonElement id : body.getAsJsonArray("collab_ids")) {
                JsonObject collab = find("collabs", id.getAsLong());
                if (collab == null) {
                    throw new ApiError(404, "resource_not_found", "No such collaborator");
                }
                JsonObject folder = collabFolder(collab.get("folder_id").getAsLong(), user);
                if (!user.get("id").equals(collab.get("user_id")) && !canManage(roleOn(folder, user))) {
                    throw new ApiError(403, "collab_operation_denied", "Only the owner or a manager removes collaborators");
                }
                state.getAsJsonArray("collabs").remove(collab);
                if (collab.has("user_id") && isMember(folder, collab.get("user_id"))) {
                    folder.getAsJsonArray("collab_user_ids").remove(collab.get("user_id"));
                }
            }
            return success();
        }
    }

    /**
     * A collaborator invites someone outside by "account:name" (a phone as "(+code)number" or an
     * email) with the role in invitation_message. Malformed accounts, colleagues' accounts (their
     * number or address as stored) and accounts already invited are listed instead; past the
     * enterprise's external_collab_limit the invite fails.
     */
    private JsonObject inviteExternal(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject folder = collabFolder(body.get("folder_id").getAsLong(), user);
            String[] accountAndName = body.get("invited_users").getAsString().split(":", 2);
            String account = accountAndName[0];
            JsonArray invalid = new JsonArray();
            JsonArray existed = new JsonArray();
            JsonArray internal = new JsonArray();
            Matcher phone = Pattern.compile("\\(\\+(\\d{1,4})\\)(\\d{5,15})").matcher(account);
            boolean isPhone = phone.matches();
            if (!isPhone && !account.matches("[^@\\s:]+@[^@\\s:]+\\.[^@\\s:]+")) {
                invalid.add(account);
            } else {
                String bare = isPhone ? phone.group(2) : account;
                for (JsonElement element : state.getAsJsonArray("users")) {
                    if (bare.equalsIgnoreCase(string(element.getAsJsonObject(), isPhone ? "phone" : "email"))) {
                        internal.add(bare);
                    }
                }
                int externals = 0;
                for (JsonElement element : state.getAsJsonArray("collabs")) {
                    JsonObject collab = element.getAsJsonObject();
                    if (collab.has("external")) {
                        externals++;
                        if (collab.get("folder_id").equals(folder.get("id")) && account.equals(string(collab, "account"))) {
                            existed.add(account);
                        }
                    }
                }
                JsonObject enterprise = state.getAsJsonObject("enterprise");
                if (internal.size() == 0 && existed.size() == 0) {
                    if (enterprise.has("external_collab_limit") && externals >= enterprise.get("external_collab_limit").getAsInt()) {
                        throw new ApiError(403, "enterprise_external_collab_used_up", "Your enterprise has used up its outside collaborators");
                    }
                    JsonObject collab = new JsonObject();
                    collab.addProperty("id", nextId("collabs"));
                    collab.add("folder_id", folder.get("id"));
                    collab.addProperty("account", account);
                    collab.addProperty("name", accountAndName.length > 1 ? accountAndName[1] : "");
                    String role = string(body, "invitation_message");
                    collab.addProperty("role", role == null || role.isEmpty() ? "editor" : role);
                    collab.addProperty("external", true);
                    collab.add("inviter_id", user.get("id"));
                    state.getAsJsonArray("collabs").add(collab);
                }
            }
            JsonObject answer = success();
            answer.add("identifiers_invalid", invalid);
            answer.add("identifiers_existed", existed);
            answer.add("identifiers_internal", internal);
            return answer;
        }
    }

    /**
     * What users did to an item (type_id "folder_<id>" or "file_<id>"), newest first, read from
     * the state: uploads of its files (or of the file) when they were created, their "actions"
     * (renames, new versions), comments on them, and for a folder its own actions and the members
     * who joined it (when, from its "joined_at"). With time_start (milliseconds) only older ones.
     */
    private JsonObject feedsList(Map<String, String> query, JsonObject user) {
        synchronized (state) {
            String[] typed = query.get("type_id").split("_");
            long id = Long.parseLong(typed[1]);
            List<JsonObject> feeds = new ArrayList<>();
            List<JsonObject> files = new ArrayList<>();
            JsonObject where;
            if ("folder".equals(typed[0])) {
                where = find("folders", id);
                if (where == null) {
                    throw new ApiError(404, "resource_not_found", "No such folder");
                }
                for (JsonElement element : state.getAsJsonArray("files")) {
                    JsonObject file = element.getAsJsonObject();
                    if (file.get("parent_folder_id").getAsLong() == id && !(file.has("in_trash") && file.get("in_trash").getAsBoolean())) {
                        files.add(file);
                    }
                }
                JsonObject joined = where.has("joined_at") ? where.getAsJsonObject("joined_at") : new JsonObject();
                for (JsonElement member : where.has("collab_user_ids") ? where.getAsJsonArray("collab_user_ids") : new JsonArray()) {
                    feeds.add(feed("collab", member.getAsLong(), joined.has(member.getAsString()) ? joined.get(member.getAsString()).getAsLong() * 1000 : 0,
                            itemRef(where, "folder"), null));
                }
                actionFeeds(feeds, where, "folder", null);
            } else {
                JsonObject file = file(id);
                where = find("folders", file.get("parent_folder_id").getAsLong());
                files.add(file);
            }
            for (JsonObject file : files) {
                JsonObject parent = find("folders", file.get("parent_folder_id").getAsLong());
                JsonObject object = parent == null ? null : itemRef(parent, "folder");
                feeds.add(feed("upload", file.get("user_id").getAsLong(), file.has("created_at") ? file.get("created_at").getAsLong() * 1000 : 0, itemRef(file, "file"), object));
                actionFeeds(feeds, file, "file", object);
                for (JsonElement element : state.getAsJsonArray("comments")) {
                    JsonObject comment = element.getAsJsonObject();
                    if (comment.get("file_id").equals(file.get("id"))) {
                        feeds.add(feed("comment", comment.get("user_id").getAsLong(), seconds(comment) * 1000, itemRef(file, "file"), object));
                    }
                }
            }
            feeds.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            long timeStart = Long.parseLong(query.getOrDefault("time_start", "0"));
            JsonArray list = new JsonArray();
            for (JsonObject feed : feeds) {
                if (timeStart <= 0 || feed.get("time").getAsLong() < timeStart) {
                    list.add(feed);
                }
            }
            JsonObject answer = success();
            answer.add("feeds", list);
            return answer;
        }
    }

    private static long seconds(JsonObject object) {
        return object.has("modified_at") ? object.get("modified_at").getAsLong() : object.has("created") ? object.get("created").getAsLong() : 0;
    }

    /** Keeps what the user did to the item now ({action, user_id, time} in its "actions"), for its feeds. */
    private static void record(JsonObject item, String action, JsonElement userId) {
        if (!item.has("actions")) {
            item.add("actions", new JsonArray());
        }
        JsonObject done = new JsonObject();
        done.addProperty("action", action);
        done.add("user_id", userId);
        done.addProperty("time", System.currentTimeMillis() / 1000);
        item.getAsJsonArray("actions").add(done);
    }

    /** Keeps when the user joined the folder's collaborators, in its "joined_at" (user id to seconds). */
    private static void joinedNow(JsonObject folder, JsonObject user) {
        if (!folder.has("joined_at")) {
            folder.add("joined_at", new JsonObject());
        }
        folder.getAsJsonObject("joined_at").addProperty(user.get("id").getAsString(), System.currentTimeMillis() / 1000);
    }

    private void actionFeeds(List<JsonObject> feeds, JsonObject item, String type, JsonObject object) {
        for (JsonElement element : item.has("actions") ? item.getAsJsonArray("actions") : new JsonArray()) {
            JsonObject done = element.getAsJsonObject();
            feeds.add(feed(done.get("action").getAsString(), done.get("user_id").getAsLong(), done.get("time").getAsLong() * 1000, itemRef(item, type), object));
        }
    }

    private static JsonObject itemRef(JsonObject item, String type) {
        JsonObject ref = new JsonObject();
        ref.add("id", item.get("id"));
        ref.add("name", item.get("name"));
        ref.addProperty("type", type);
        return ref;
    }

    private JsonObject feed(String action, long actorId, long time, JsonObject target, JsonObject object) {
        JsonObject feed = new JsonObject();
        feed.addProperty("action", action);
        JsonArray actors = new JsonArray();
        actors.add(contact(user(actorId)));
        feed.add("actors", actors);
        feed.addProperty("time", time);
        JsonArray targets = new JsonArray();
        targets.add(target);
        feed.add("targets", targets);
        JsonArray objects = new JsonArray();
        if (object != null) {
            objects.add(object);
        }
        feed.add("objects", objects);
        return feed;
    }

    // ---- file collections ("collections", process type 1) --------------------------
    // A collection gathers files into its folder (item_id): the invited users (actor_ids; with
    // is_anonymous anyone who hands in joins them) hand files in, each kept as {user_id, file_id}
    // in handed_in. The ids of all processes are drawn from one sequence.

    private long nextProcessId() {
        long id = 0;
        for (String kind : PROCESS_KINDS.values()) {
            if (state.has(kind)) {
                for (JsonElement element : state.getAsJsonArray(kind)) {
                    id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
                }
            }
        }
        return id + 1;
    }

    private boolean isCollection(JsonObject process) {
        for (JsonElement element : state.getAsJsonArray("collections")) {
            if (element == process) {
                return true;
            }
        }
        return false;
    }

    private JsonObject processJson(JsonObject process) {
        return isCollection(process) ? collectionJson(process) : shareProcessJson(process);
    }

    private JsonObject collection(long id) {
        JsonObject process = process(id);
        if (!isCollection(process)) {
            throw new ApiError(404, "resource_not_found", "No such collection");
        }
        return process;
    }

    private JsonObject ownCollection(long id, JsonObject user) {
        JsonObject collection = collection(id);
        if (!collection.get("user_id").equals(user.get("id"))) {
            throw new ApiError(403, "action_permission_denied", "Not your collection");
        }
        return collection;
    }

    private boolean mayHandIn(JsonObject collection, JsonObject user) {
        return isCollection(collection) && (collection.get("is_anonymous").getAsBoolean() || ids(collection, "actor_ids").contains(user.get("id")));
    }

    private static boolean isOver(JsonObject collection) {
        long expired = collection.get("expired").getAsLong();
        return isClosed(collection) || expired > 0 && expired < System.currentTimeMillis() / 1000;
    }

    private List<Long> handedIn(JsonObject collection, JsonElement userId) {
        List<Long> files = new ArrayList<>();
        for (JsonElement element : ids(collection, "handed_in")) {
            if (element.getAsJsonObject().get("user_id").equals(userId)) {
                files.add(element.getAsJsonObject().get("file_id").getAsLong());
            }
        }
        return files;
    }

    /** The collection as its pages read it; it stays valid while its folder is out of the trash. */
    private JsonObject collectionJson(JsonObject collection) {
        JsonObject folder = find("folders", collection.get("item_id").getAsLong());
        long expired = collection.get("expired").getAsLong();
        int finished = 0;
        for (JsonElement userId : ids(collection, "actor_ids")) {
            finished += handedIn(collection, userId).isEmpty() ? 0 : 1;
        }
        JsonObject json = new JsonObject();
        for (String field : new String[]{"id", "name", "description", "created", "expired", "is_anonymous"}) {
            json.add(field, collection.get(field));
        }
        json.addProperty("process_type", 1);
        json.addProperty("serial_number", "C" + collection.get("id").getAsLong());
        json.addProperty("is_closed", isClosed(collection));
        json.addProperty("is_expired", expired > 0 && expired < System.currentTimeMillis() / 1000);
        json.addProperty("is_valid", folder != null && !(folder.has("in_trash") && folder.get("in_trash").getAsBoolean()));
        JsonObject progress = new JsonObject();
        progress.addProperty("finished_count", finished);
        progress.addProperty("total_count", ids(collection, "actor_ids").size());
        json.add("progress", progress);
        if (folder != null) {
            JsonObject item = folder.deepCopy();
            item.addProperty("type", "folder");
            json.add("item", item);
        }
        json.add("user", copyWithout(user(collection.get("user_id").getAsLong()), "password"));
        return json;
    }

    /** The actors (all, or those of actorIds): whether each has handed files in, and how many. */
    private JsonObject collectionActors(JsonObject collection, List<Long> actorIds) {
        JsonArray actors = new JsonArray();
        for (JsonElement userId : ids(collection, "actor_ids")) {
            if (actorIds == null || actorIds.contains(userId.getAsLong())) {
                JsonObject actor = actorJson(userId.getAsLong());
                int count = handedIn(collection, userId).size();
                actor.addProperty("is_finished", count > 0);
                actor.addProperty("item_count", count);
                actors.add(actor);
            }
        }
        JsonObject answer = success();
        answer.add("actors", actors);
        return answer;
    }

    /** Each invited user gets a collection message; source 1 invites, 2 tells of a relaunch. */
    private void sendCollectionMessages(JsonObject collection, List<JsonElement> userIds, int source, JsonObject sender) {
        JsonArray messages = state.getAsJsonArray("messages");
        for (JsonElement userId : userIds) {
            long messageId = 0;
            for (JsonElement message : messages) {
                messageId = Math.max(messageId, message.getAsJsonObject().get("id").getAsLong());
            }
            JsonObject content = new JsonObject();
            content.addProperty("source", source);
            content.add("process_id", collection.get("id"));
            content.add("process_name", collection.get("name"));
            content.add("process_user_name", sender.get("name"));
            content.add("actor_name", user(userId.getAsLong()).get("name"));
            JsonObject message = new JsonObject();
            message.addProperty("id", messageId + 1);
            message.add("user_id", userId);
            message.addProperty("type", "process_collection");
            message.addProperty("modified_at", System.currentTimeMillis() / 1000);
            message.addProperty("unread_count", 1);
            message.addProperty("object_typed_id", "process_" + collection.get("id").getAsLong());
            message.add("most_recent_message", content);
            messages.add(message);
        }
    }

    /** Adds the users (not the owner, nor anyone in already) as actors; those added. */
    private List<JsonElement> addActors(JsonObject collection, List<JsonElement> userIds) {
        List<JsonElement> added = new ArrayList<>();
        for (JsonElement userId : userIds) {
            if (!ids(collection, "actor_ids").contains(userId) && !userId.equals(collection.get("user_id")) && user(userId.getAsLong()) != null) {
                ids(collection, "actor_ids").add(userId);
                added.add(userId);
            }
        }
        return added;
    }

    private List<JsonElement> invited(JsonObject body, String users, String groups) {
        List<JsonElement> invited = new ArrayList<>();
        if (body.has(users)) {
            body.getAsJsonArray(users).forEach(invited::add);
        }
        invited.addAll(groupMembers(body, groups));
        return invited;
    }

    /** A new collection on the user's folder; a named one needs someone invited. */
    private JsonObject addCollection(JsonObject body, JsonObject user) {
        synchronized (state) {
            String name = string(body, "name");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiError(400, "invalid_request_data", "A collection needs a name");
            }
            JsonObject folder = typedItem(body.get("typed_id").getAsString());
            if (!folder.get("user_id").equals(user.get("id"))) {
                throw new ApiError(403, "action_permission_denied", "Only the folder's owner may collect into it");
            }
            JsonObject collection = new JsonObject();
            collection.addProperty("id", nextProcessId());
            collection.add("user_id", user.get("id"));
            collection.addProperty("name", name.trim());
            collection.addProperty("description", string(body, "description") == null ? "" : string(body, "description"));
            collection.addProperty("expired", body.has("expired") ? body.get("expired").getAsLong() : 0);
            collection.addProperty("is_anonymous", body.has("is_anonymous") && body.get("is_anonymous").getAsBoolean());
            collection.addProperty("item_type", "folder");
            collection.add("item_id", folder.get("id"));
            collection.addProperty("created", System.currentTimeMillis() / 1000);
            List<JsonElement> added = addActors(collection, invited(body, "invited_user_ids", "group_ids"));
            if (added.isEmpty() && !collection.get("is_anonymous").getAsBoolean()) {
                throw new ApiError(400, "invalid_request_data", "Invite someone to the collection");
            }
            state.getAsJsonArray("collections").add(collection);
            sendCollectionMessages(collection, added, 1, user);
            JsonObject answer = success();
            answer.add("process", collectionJson(collection));
            return answer;
        }
    }

    /**
     * The owner's changes: name, description, deadline, closed; users and groups added, users
     * removed. Reopening an ended collection tells its actors.
     */
    private JsonObject updateCollection(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject collection = ownCollection(body.get("id").getAsLong(), user);
            boolean wasOver = isOver(collection);
            for (String field : new String[]{"name", "description", "expired"}) {
                if (body.has(field)) {
                    collection.add(field, body.get(field));
                }
            }
            if (body.has("closed")) {
                collection.add("is_closed", body.get("closed"));
            }
            JsonArray deleted = new JsonArray();
            if (body.has("deleted_user_ids")) {
                for (JsonElement userId : body.getAsJsonArray("deleted_user_ids")) {
                    if (ids(collection, "actor_ids").remove(userId)) {
                        deleted.add(actorJson(userId.getAsLong()));
                    }
                }
            }
            List<JsonElement> added = addActors(collection, invited(body, "added_user_ids", "added_group_ids"));
            sendCollectionMessages(collection, added, 1, user);
            if (wasOver && !isOver(collection)) {
                List<JsonElement> others = new ArrayList<>();
                ids(collection, "actor_ids").forEach(others::add);
                others.removeAll(added);
                sendCollectionMessages(collection, others, 2, user);
            }
            JsonArray addActors = new JsonArray();
            for (JsonElement userId : added) {
                addActors.add(actorJson(userId.getAsLong()));
            }
            JsonObject answer = success();
            answer.add("process", collectionJson(collection));
            answer.add("add_actors", addActors);
            answer.add("delete_actors", deleted);
            return answer;
        }
    }

    /**
     * The actors' handed-in files: to the owner those of the actors asked for (or all), to a
     * participant their own.
     */
    private JsonObject actorItems(Map<String, String> query, JsonObject user) {
        synchronized (state) {
            JsonObject collection = collection(Long.parseLong(query.get("process_id")));
            List<Long> asked = null;
            if (!collection.get("user_id").equals(user.get("id"))) {
                if (!mayHandIn(collection, user)) {
                    throw new ApiError(403, "resource_access_denied", "Not invited to this collection");
                }
                asked = Collections.singletonList(user.get("id").getAsLong());
            } else if (query.containsKey("process_actor_ids")) {
                asked = new ArrayList<>();
                for (String id : query.get("process_actor_ids").split(",")) {
                    asked.add(Long.parseLong(id));
                }
            }
            JsonArray actors = new JsonArray();
            for (JsonElement userId : ids(collection, "actor_ids")) {
                List<Long> files = handedIn(collection, userId);
                if (asked == null ? !files.isEmpty() : asked.contains(userId.getAsLong())) {
                    JsonObject actor = actorJson(userId.getAsLong());
                    JsonArray items = new JsonArray();
                    for (long fileId : files) {
                        JsonObject file = find("files", fileId);
                        if (file != null && !(file.has("in_trash") && file.get("in_trash").getAsBoolean())) {
                            JsonObject json = fileJson(file);
                            JsonArray permissions = new JsonArray();
                            permissions.add("item_preview");
                            permissions.add("item_download");
                            if (file.get("user_id").equals(user.get("id"))) {
                                permissions.add("item_delete");
                            }
                            json.add("permissions", permissions);
                            JsonObject item = new JsonObject();
                            item.add("item", json);
                            items.add(item);
                        }
                    }
                    actor.add("process_items", items);
                    actors.add(actor);
                }
            }
            JsonObject answer = success();
            answer.add("actors", actors);
            return answer;
        }
    }

    private JsonObject deleteActors(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject collection = ownCollection(body.get("process_id").getAsLong(), user);
            for (JsonElement userId : body.getAsJsonArray("process_actor_ids")) {
                if (!ids(collection, "actor_ids").remove(userId)) {
                    throw new ApiError(400, "invalid_request_data", "Not in the collection: " + userId);
                }
            }
            return success();
        }
    }

    /** The folder a file handed in to the collection is uploaded into, when the user may hand in. */
    private JsonElement collectionUploadFolder(long processId, JsonObject user) {
        synchronized (state) {
            JsonObject collection = collection(processId);
            checkHandIn(collection, user);
            return collection.get("item_id");
        }
    }

    private void checkHandIn(JsonObject collection, JsonObject user) {
        if (!mayHandIn(collection, user) || !collectionJson(collection).get("is_valid").getAsBoolean()) {
            throw new ApiError(403, "resource_access_denied", "Not invited to this collection");
        }
        if (isOver(collection)) {
            throw new ApiError(403, "process_is_stopped", "The collection is over");
        }
    }

    /**
     * Files handed in: copies of the user's files (is_copy) or files uploaded into the collection's
     * folder; the copies land in that folder, owned by its owner.
     */
    private JsonObject submitToCollection(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject collection = collection(body.get("id").getAsLong());
            checkHandIn(collection, user);
            boolean copy = body.has("is_copy") && body.get("is_copy").getAsBoolean();
            List<JsonElement> joining = new ArrayList<>();
            joining.add(user.get("id"));
            addActors(collection, joining);
            for (JsonElement fileId : body.getAsJsonArray("file_ids")) {
                JsonObject file = file(fileId.getAsLong());
                if (copy) {
                    JsonObject original = file;
                    file = copyWithout(original, "in_trash");
                    file.addProperty("id", nextFileId());
                    file.add("parent_folder_id", collection.get("item_id"));
                    file.add("user_id", collection.get("user_id"));
                    file.addProperty("modified_at", System.currentTimeMillis() / 1000);
                    state.getAsJsonArray("files").add(file);
                } else if (!file.get("parent_folder_id").equals(collection.get("item_id"))) {
                    throw new ApiError(400, "invalid_request_data", "Not uploaded into the collection");
                }
                JsonObject handedIn = new JsonObject();
                handedIn.add("user_id", user.get("id"));
                handedIn.add("file_id", file.get("id"));
                ids(collection, "handed_in").add(handedIn);
            }
            return success();
        }
    }

    // ---- approvals, kept in "reviews" from id 500 up with a behavior_type -------------

    /** From now on the item ("file_N" / "folder_N") may be moved, copied, shared or downloaded only after an approval. */
    public void requireApproval(String typedId) {
        synchronized (state) {
            typedItem(typedId).addProperty("is_need_behavior_review", true);
        }
    }

    private boolean isApproval(long id) {
        JsonObject review = find("reviews", id);
        return id >= 500 && review != null && review.has("behavior_type");
    }

    /** An item needing approval is answered item_is_encrypted: the app then offers to ask for one. */
    private void refuseItemsNeedingApproval(JsonArray typedIds) {
        synchronized (state) {
            for (JsonElement typedId : typedIds) {
                JsonObject item = typedItem(typedId.getAsString());
                if (item.has("is_need_behavior_review") && item.get("is_need_behavior_review").getAsBoolean()) {
                    throw new ApiError(400, "item_is_encrypted", "This item needs an approval first");
                }
            }
        }
    }

    /** The approval, for its requester or one of its reviewers only. */
    private JsonObject approval(long id, JsonObject user) {
        if (!isApproval(id)) {
            throw new ApiError(404, "resource_not_found", "No such approval");
        }
        return review(id, user);
    }

    /**
     * A new approval of behavior_type 1 move, 2 copy (item_typed_ids, target_folder_id,
     * department_id), 3 share (item_typed_id and the link's settings) or 4 download (file_id),
     * asked of the approval_reviewer_ids other than the user; each of them and the user get a
     * behavior_review message.
     */
    private JsonObject startApproval(JsonObject body, JsonObject user) {
        int type = body.get("behavior_type").getAsInt();
        JsonObject params = body.getAsJsonObject("behavior_params");
        JsonArray items = new JsonArray();
        if (params.has("item_typed_ids")) {
            items = params.getAsJsonArray("item_typed_ids");
        } else if (params.has("item_typed_id")) {
            items.add(params.get("item_typed_id"));
        } else if (params.has("file_id")) {
            items.add("file_" + params.get("file_id").getAsLong());
        }
        if (type < 1 || type > 4 || items.size() == 0) {
            throw new ApiError(400, "invalid_request_data", "Unknown approval");
        }
        synchronized (state) {
            JsonObject first = typedItem(items.get(0).getAsString());
            JsonArray reviewers = new JsonArray();
            for (JsonElement id : state.getAsJsonArray("approval_reviewer_ids")) {
                if (!id.equals(user.get("id"))) {
                    reviewers.add(id);
                }
            }
            long id = Math.max(500, nextId("reviews"));
            long now = System.currentTimeMillis() / 1000;
            JsonObject approval = new JsonObject();
            approval.addProperty("id", id);
            approval.addProperty("title", first.get("name").getAsString() + (items.size() > 1 ? " (+" + (items.size() - 1) + ")" : ""));
            approval.add("inviter_id", user.get("id"));
            approval.add("reviewer_ids", reviewers);
            approval.add("file_ids", new JsonArray());
            approval.addProperty("due_time", 0);
            approval.addProperty("is_complete", false);
            approval.addProperty("behavior_type", type);
            approval.add("behavior_params", params);
            approval.add("items", items);
            approval.addProperty("created", now);
            approval.addProperty("is_closed", false);
            approval.addProperty("is_behavior_executed", false);
            approval.add("actions", new JsonObject());
            state.getAsJsonArray("reviews").add(approval);
            for (JsonElement reviewer : reviewers) {
                approvalMessage(approval, reviewer.getAsLong(), 1, user);
            }
            approvalMessage(approval, user.get("id").getAsLong(), 1, user);
        }
        return success();
    }

    /** A new behavior_review message to the user about the approval, from the named user. */
    private void approvalMessage(JsonObject approval, long to, int source, JsonObject from) {
        JsonObject bundle = new JsonObject();
        bundle.addProperty("source", source);
        bundle.add("behavior_type", approval.get("behavior_type"));
        bundle.add("review_name", approval.get("title"));
        bundle.add("reviewer_full_name", from.get("name"));
        JsonObject info = new JsonObject();
        info.add("review_owner_id", approval.get("inviter_id"));
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId("messages"));
        message.addProperty("user_id", to);
        message.addProperty("type", "behavior_review");
        message.addProperty("modified_at", System.currentTimeMillis() / 1000);
        message.addProperty("unread_count", 1);
        message.addProperty("object_typed_id", "review_" + approval.get("id").getAsLong());
        message.add("additional_info", info);
        message.add("most_recent_message", bundle);
        state.getAsJsonArray("messages").add(message);
    }

    /** 0 while a reviewer has not acted, 2 once one rejected, 1 once all passed. */
    private int approvalOutcome(JsonObject approval) {
        JsonObject actions = approval.getAsJsonObject("actions");
        int passed = 0;
        for (JsonElement reviewer : approval.getAsJsonArray("reviewer_ids")) {
            JsonObject done = actions.getAsJsonObject(reviewer.getAsString());
            if (done != null && done.get("action").getAsInt() == 2) {
                return 2;
            }
            passed += done != null ? 1 : 0;
        }
        return passed == approval.getAsJsonArray("reviewer_ids").size() ? 1 : 0;
    }

    /** The approval as ApprovalProcess; an id the server doesn't know (or no longer valid) is answered is_valid false. */
    private JsonObject approvalInfo(long id, JsonObject user) {
        JsonObject process = new JsonObject();
        process.addProperty("id", id);
        process.addProperty("is_valid", false);
        synchronized (state) {
            if (isApproval(id)) {
                JsonObject approval = approval(id, user);
                JsonObject requester = user(approval.get("inviter_id").getAsLong());
                long created = approval.get("created").getAsLong();
                process.addProperty("is_valid", true);
                process.add("name", approval.get("title"));
                process.addProperty("serial_number", String.valueOf(id));
                process.addProperty("created", created);
                process.add("is_closed", approval.get("is_closed"));
                process.add("user", contact(requester));
                JsonObject review = new JsonObject();
                review.addProperty("id", id);
                review.add("behavior_type", approval.get("behavior_type"));
                int type = approval.get("behavior_type").getAsInt();
                review.addProperty("behavior_execute_type", type == 4 ? "file_download" : null);
                review.add("is_behavior_executed", approval.get("is_behavior_executed"));
                review.add("behavior_params", approvalParams(approval));
                JsonArray steps = new JsonArray();
                JsonObject submitter = new JsonObject();
                submitter.add("user", contact(requester));
                submitter.addProperty("action", 1);
                submitter.addProperty("finished", created);
                steps.add(approvalStep(id * 10 + 1, 1, 1, submitter));
                JsonObject step = approvalStep(id * 10 + 2, 2, approvalOutcome(approval));
                for (JsonElement reviewer : approval.getAsJsonArray("reviewer_ids")) {
                    JsonObject done = approval.getAsJsonObject("actions").getAsJsonObject(reviewer.getAsString());
                    JsonObject actor = new JsonObject();
                    actor.add("user", contact(user(reviewer.getAsLong())));
                    actor.addProperty("action", done == null ? 0 : done.get("action").getAsInt());
                    actor.addProperty("finished", done == null ? 0 : done.get("finished").getAsLong());
                    step.getAsJsonArray("review_users").add(actor);
                }
                steps.add(step);
                review.add("process_definition_history", steps);
                process.add("review", review);
            }
        }
        JsonObject answer = success();
        answer.add("process", process);
        return answer;
    }

    private static JsonObject approvalStep(long id, int sort, int action, JsonObject... actors) {
        JsonObject step = new JsonObject();
        step.addProperty("id", id);
        step.addProperty("definition_id", id);
        step.addProperty("definition_sort", sort);
        step.addProperty("action", action);
        JsonArray users = new JsonArray();
        for (JsonObject actor : actors) {
            users.add(actor);
        }
        step.add("review_users", users);
        return step;
    }

    /** What the approval asks for: the source and target folders of a move or copy, a share's link settings and invited users. */
    private JsonObject approvalParams(JsonObject approval) {
        JsonObject params = approval.getAsJsonObject("behavior_params");
        JsonObject answer = new JsonObject();
        int type = approval.get("behavior_type").getAsInt();
        if (type == 1 || type == 2) {
            JsonObject first = typedItem(approval.getAsJsonArray("items").get(0).getAsString());
            answer.add("source_folder", approvalFolder(first.get("parent_folder_id").getAsLong(), first.get("department_id")));
            answer.add("target_folder", approvalFolder(params.get("target_folder_id").getAsLong(), params.get("department_id")));
        } else if (type == 3) {
            JsonObject share = new JsonObject();
            for (String key : new String[]{"access", "disable_download", "due_time", "password_protected", "description"}) {
                share.add(key, params.get(key));
            }
            answer.add("share_params", share);
            if (params.has("invited_user_ids")) {
                JsonArray users = new JsonArray();
                for (JsonElement id : params.getAsJsonArray("invited_user_ids")) {
                    users.add(contact(user(id.getAsLong())));
                }
                answer.add("share_invited_users", users);
            }
        }
        return answer;
    }

    /**
     * A folder (0: the top of the department named, else of the personal space) with its space
     * (full_space) and the folders above it (path), top first.
     */
    private JsonObject approvalFolder(long id, JsonElement departmentId) {
        JsonObject folder = id > 0 ? find("folders", id) : null;
        JsonObject json = folder == null ? new JsonObject() : described(folder.deepCopy(), folder);
        json.addProperty("id", id);
        json.addProperty("type", "folder");
        JsonObject top = folder;
        while (top != null && find("folders", top.get("parent_folder_id").getAsLong()) != null) {
            top = find("folders", top.get("parent_folder_id").getAsLong());
        }
        JsonElement department = top != null ? top.get("department_id") : departmentId;
        JsonObject space = new JsonObject();
        if (department != null && department.getAsLong() > 0) {
            space.addProperty("type", "department_space");
            space.add("department", department(department.getAsLong()));
        } else if (top != null && top.has("external_enterprise_id")) {
            space.addProperty("type", "external_space");
            space.add("enterprise", find("external_enterprises", top.get("external_enterprise_id").getAsLong()));
        } else {
            space.addProperty("type", top != null && top.has("collab_user_ids") ? "collab_space" : "personal_space");
        }
        json.add("full_space", space);
        if (folder == null) {
            json.add("path", new JsonArray());
        }
        return json;
    }

    /** The approval's items with their version (0: the newest). */
    private JsonObject approvalItems(JsonObject approval) {
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (JsonElement typedId : approval.getAsJsonArray("items")) {
                JsonObject item = typedItem(typedId.getAsString());
                JsonObject json = typedId.getAsString().startsWith("file_") ? fileJson(item) : item.deepCopy();
                json.addProperty("type", typedId.getAsString().startsWith("file_") ? "file" : "folder");
                JsonObject entry = new JsonObject();
                entry.add("item", json);
                entry.addProperty("version", 0);
                items.add(entry);
            }
        }
        JsonObject answer = success();
        answer.add("items", items);
        return answer;
    }

    /**
     * A reviewer who has not acted passes (action 1) or rejects (2) a pending approval, with the
     * comment as a comment on it; once decided, the requester gets a message (source 6 or 7).
     */
    private JsonObject approvalSubmit(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject approval = approval(body.get("review_id").getAsLong(), user);
            JsonObject actions = approval.getAsJsonObject("actions");
            int action = body.get("action").getAsInt();
            if (!approval.getAsJsonArray("reviewer_ids").contains(user.get("id")) || actions.has(user.get("id").getAsString())
                    || approval.get("is_closed").getAsBoolean() || approvalOutcome(approval) != 0 || action < 1 || action > 2) {
                throw new ApiError(403, "action_permission_denied", "This approval cannot be decided by you now");
            }
            JsonObject done = new JsonObject();
            done.addProperty("action", action);
            done.addProperty("finished", System.currentTimeMillis() / 1000);
            actions.add(user.get("id").getAsString(), done);
            String comment = string(body, "comment");
            if (comment != null && !comment.isEmpty()) {
                Map<String, String> form = new LinkedHashMap<>();
                form.put("content", comment);
                addComment("review_comments", "review_id", approval.get("id"), form, user);
            }
            int outcome = approvalOutcome(approval);
            if (outcome != 0) {
                approvalMessage(approval, approval.get("inviter_id").getAsLong(), outcome == 1 ? 6 : 7, user);
            }
        }
        return success();
    }

    /** The requester closes a pending approval; its reviewers get a message (source 8). */
    private JsonObject approvalClose(JsonObject body, JsonObject user) {
        synchronized (state) {
            JsonObject approval = approval(body.get("review_id").getAsLong(), user);
            if (!approval.get("inviter_id").equals(user.get("id")) || approval.get("is_closed").getAsBoolean() || approvalOutcome(approval) != 0) {
                throw new ApiError(403, "action_permission_denied", "Only a pending approval can be closed, by its requester");
            }
            approval.addProperty("is_closed", true);
            for (JsonElement reviewer : approval.getAsJsonArray("reviewer_ids")) {
                approvalMessage(approval, reviewer.getAsLong(), 8, user);
            }
        }
        return success();
    }

    /** The requester's passed, open approval of the type, not yet carried out: marked carried out now. */
    private JsonObject runApproval(long id, int type, JsonObject user) {
        JsonObject approval = approval(id, user);
        if (!approval.get("inviter_id").equals(user.get("id")) || approval.get("behavior_type").getAsInt() != type
                || approval.get("is_closed").getAsBoolean() || approvalOutcome(approval) != 1
                || approval.get("is_behavior_executed").getAsBoolean()) {
            throw new ApiError(403, "action_permission_denied", "The approval does not allow this now");
        }
        approval.addProperty("is_behavior_executed", true);
        return approval;
    }

    /** The copy or move body an approval (type 1 move, 2 copy) stands for. */
    private JsonObject approvedCopyMove(long id, boolean move, JsonObject user) {
        synchronized (state) {
            JsonObject params = runApproval(id, move ? 1 : 2, user).getAsJsonObject("behavior_params");
            JsonObject body = new JsonObject();
            body.addProperty("behavior_review_id", id);
            body.add("item_typed_ids", params.get("item_typed_ids"));
            body.add("target_folder_id", params.get("target_folder_id"));
            body.add("department_id", params.get("department_id"));
            return body;
        }
    }

    /** The content of a file whose download approval (type 4) passed, once. */
    private Raw approvedDownload(long fileId, String reviewId, JsonObject user) {
        synchronized (state) {
            if (reviewId == null || !approval(Long.parseLong(reviewId), user).getAsJsonArray("items").contains(new JsonPrimitive("file_" + fileId))) {
                throw new ApiError(403, "action_permission_denied", "No approval for this download");
            }
            runApproval(Long.parseLong(reviewId), 4, user);
            return new Raw(file(fileId).get("content").getAsString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    // ---- a computer shows a QR code of /qr/confirm?code=...; the phone that scans it
    // confirms on this page and the computer, asking /qr/status, is signed in as that user ----
    private final Map<String, Long> pcSignIns = new ConcurrentHashMap<>();

    private Page pcSignInPage(String code, String authToken) {
        return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in on the computer</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<button id=\"confirm\">Sign in on the computer</button><p id=\"error\"></p><script>\n"
                + "document.getElementById('confirm').onclick = function () {\n"
                + "  fetch('/qr/confirm', {method: 'POST',\n"
                + "      headers: {'Content-Type': 'application/json', 'Auth-Token': '" + authToken + "'},\n"
                + "      body: JSON.stringify({code: '" + escape(code) + "'})})\n"
                + "    .then(function (answer) { return answer.json(); })\n"
                + "    .then(function (answer) {\n"
                + "      if (answer.success) { fangcloud.onJsLoaded(JSON.stringify(answer)); }\n"
                + "      else { document.getElementById('error').textContent = answer.message; }\n"
                + "    });\n"
                + "};\n</script></body></html>");
    }

    private JsonObject confirmPcSignIn(String code, JsonObject user) {
        if (code == null || code.isEmpty()) {
            throw new ApiError(400, "invalid_qr_code", "No sign-in code");
        }
        if (pcSignIns.putIfAbsent(code, user.get("id").getAsLong()) != null) {
            throw new ApiError(409, "qr_code_used", "This code was used already");
        }
        return success();
    }

    private JsonObject pcSignInStatus(String code) {
        Long userId = code == null ? null : pcSignIns.get(code);
        JsonObject answer = success();
        answer.addProperty("signed_in", userId != null);
        if (userId != null) {
            answer.addProperty("user_id", userId);
        }
        return answer;
    }

    // ---- history versions -------------------------------------------------------

    /**
     * A file's versions, newest first, from its "version_history" (each {id, version,
     * file_version_key}, an older one's content with it); a file without one has its current version only.
     */
    private JsonObject fileVersions(JsonObject file) {
        JsonObject answer = success();
        JsonArray versions = new JsonArray();
        synchronized (state) {
            JsonArray history = file.getAsJsonArray("version_history");
            if (history == null) {
                history = new JsonArray();
                history.add(versionEntry(file, 1, fileJson(file).get("file_version_key")));
            }
            for (JsonElement element : history) {
                JsonObject version = element.getAsJsonObject().deepCopy();
                version.add("file_id", file.get("id"));
                version.add("name", file.get("name"));
                version.add("preview_category", fileJson(file).get("preview_category"));
                version.addProperty("size", versionContent(file, version.get("id").getAsString()).getBytes(StandardCharsets.ISO_8859_1).length);
                versions.add(version);
            }
        }
        answer.add("versions", versions);
        return answer;
    }

    /** An entry of the file's version_history: {id, version, file_version_key}. */
    private static JsonObject versionEntry(JsonObject file, int version, JsonElement key) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", file.get("id").getAsLong() * 10 + version);
        entry.addProperty("version", version);
        entry.add("file_version_key", key);
        return entry;
    }

    /** The content of the file's version of that id where its version_history gives one, else the file's own. */
    private String versionContent(JsonObject file, String versionId) {
        synchronized (state) {
            for (JsonElement version : file.has("version_history") ? file.getAsJsonArray("version_history") : new JsonArray()) {
                if (version.getAsJsonObject().get("id").getAsString().equals(versionId) && version.getAsJsonObject().has("content")) {
                    return version.getAsJsonObject().get("content").getAsString();
                }
            }
            return file.get("content").getAsString();
        }
    }
}
