package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import okhttp3.HttpUrl;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on 127.0.0.1
 * (a free port) that keeps the data of stubs/localserver/data.json in memory and answers the
 * endpoints that the program's start calls from it: the app's config documents, the main page's
 * feed tabs, the signed-in user and other users' profiles (their follower, followee and recording
 * counts counted from the data), and the unread counts of the signed-in user's messages per kind.
 * Documents that a client writes (PUT or POST with a JSON body) are kept under their path and
 * answered to a GET of the same path, but for payments and purchases: no store stands behind this
 * server, so it verifies no purchase (403). Anything else is 404. Sign-in and the session are
 * AccountEndpoints'. Each part of the app puts the endpoints that its jobs call in a file of its
 * own beside this one (an {@link Endpoints}, listed in {@link #parts}), answered from the same data.
 * The start command and the tests start it; the app.server setting points the app at it.
 */
public final class AppServer {

    private static final File DATA = new File("stubs/localserver/data.json");
    private static final String PORT_SETTING = "localserver.port";

    private final HttpServer http;
    private final JsonObject data;
    private final JsonObject written = new JsonObject();
    /** Each part's endpoints, asked in turn before the server's own. */
    private final List<Endpoints> parts = new ArrayList<>();
    /** The object storage that uploads go to (its keys stand for their addresses in what the app sends). */
    final StorageEndpoints storage = new StorageEndpoints(this);
    /** The headers of the request being answered. */
    private Headers headers = new Headers();
    private byte[] requestBytes = new byte[0];

    /** One part's endpoints: the answer to a request, or null for a path that the part does not serve. */
    public interface Endpoints {
        JsonElement answer(String method, String path, HttpUrl url, JsonElement body);
    }

    /** A kept picture (JPEG), by its name (the path's last part) among pictures, or 404. */
    static void sendPicture(HttpExchange exchange, Map<String, byte[]> pictures) throws IOException {
        byte[] picture = pictures.get(new File(exchange.getRequestURI().getPath()).getName());
        System.out.println("[server] GET " + exchange.getRequestURI() + " -> " + (picture != null ? 200 : 404));
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(picture != null ? 200 : 404, picture != null ? picture.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (picture != null) {
                out.write(picture);
            }
        }
    }

    /** A request refused with an HTTP status and the {"error":{"code","message"}} body that the app reads. */
    public static final class Refusal extends RuntimeException {
        final int status;
        final int code;

        public Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final FamilyEndpoints families = new FamilyEndpoints(this);
    private final AccountEndpoints accounts = new AccountEndpoints(this);

    private AppServer(JsonObject data) throws IOException {
        this.data = data;
        // each part's endpoints, one line a part: parts.add(new XxxEndpoints(this));
        parts.add(accounts);
        // before the song part's, which takes any /songs/ID for a song's id
        parts.add(new ContentEndpoints(this));
        SingEndpoints sing = new SingEndpoints(this);
        parts.add(sing);
        parts.add(new FeedEndpoints(this));
        KtvEndpoints ktv = new KtvEndpoints(this);
        parts.add(ktv);
        UserEndpoints user = new UserEndpoints(this);
        parts.add(user);
        parts.add(new LiveEndpoints(this));
        parts.add(new ChatEndpoints(this));
        parts.add(families);
        parts.add(new VoiceEndpoints(this));
        parts.add(new DiscoverEndpoints(this));
        parts.add(new UserPagesEndpoints(this));
        parts.add(new PostPagesEndpoints(this));
        parts.add(new RecPagesEndpoints(this));
        parts.add(new UpNextEndpoints(this));
        parts.add(new ReportEndpoints(this));
        parts.add(storage);
        // One port for the whole JVM: the app builds its API clients once and keeps the address they
        // were built with, so each server that a run starts answers where the first one did.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_SETTING, 0)), 0);
        System.setProperty(PORT_SETTING, String.valueOf(http.getAddress().getPort()));
        // Each answer closes its connection: a client kept alive on the one port would otherwise retry
        // forever on a connection that an earlier (stopped) server of the run left behind.
        Filter closing = Filter.beforeHandler("Connection: close", exchange -> exchange.getResponseHeaders().set("Connection", "close"));
        http.createContext("/", this::handle).getFilters().add(closing);
        http.createContext("/media/", FeedEndpoints::sendMedia).getFilters().add(closing);
        http.createContext("/pictures/", sing::sendPicture).getFilters().add(closing);
        http.createContext("/avatars/", user::sendAvatar).getFilters().add(closing);
        http.createContext("/cos/", storage::serve).getFilters().add(closing);
        http.createContext("/ktv-covers/", ktv::covers).getFilters().add(closing);
        http.start();
    }

    /** A server holding the data file's data. */
    public static AppServer start() throws IOException {
        return start(DATA);
    }

    /** A server holding the data of the given file. */
    public static AppServer start(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new AppServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** The base address, e.g. "http://127.0.0.1:40123". */
    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        long started = System.nanoTime();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        boolean refused = path.contains("payment") || path.contains("purchase");
        headers = exchange.getRequestHeaders();
        HttpUrl url = HttpUrl.parse("http://127.0.0.1" + exchange.getRequestURI());
        requestBytes = exchange.getRequestBody().readAllBytes();
        String text = new String(requestBytes, StandardCharsets.UTF_8);
        JsonElement answer = null;
        Refusal refusal = refused ? new Refusal(403, 403, "refused") : null;
        JsonElement sent = null;
        try {
            sent = text.isEmpty() ? null : JsonParser.parseString(text);
        } catch (JsonParseException notJson) {
            // not JSON (a file): the parts read it through requestBytes(); else the server's own paths below
        }
        try {
            for (int i = 0; !refused && answer == null && i < parts.size(); i++) {
                answer = parts.get(i).answer(method, path, url, sent);
            }
        } catch (Refusal partRefused) {
            refusal = partRefused;
        }
        if (refusal == null && answer == null) {
            answer = "GET".equals(method) ? get(path, url) : write(path, text.isEmpty() ? new JsonObject() : sent);
        }
        int status = refusal != null ? refusal.status : answer == null ? 404 : 200;
        byte[] body = (answer != null ? new Gson().toJson(answer) : error(refusal == null ? 404 : refusal.code,
                refusal == null ? "not found" : refusal.getMessage())).getBytes(StandardCharsets.UTF_8);
        System.out.println("[server] " + method + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // as the app's server does: an answer that says how long it took is final, not retried
        exchange.getResponseHeaders().set("x-time-elapsed", String.valueOf((System.nanoTime() - started) / 1_000_000));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body.toString();
    }

    /** The body of the request being answered, as it was sent (a file that a part keeps). */
    public byte[] requestBytes() {
        return requestBytes;
    }

    /** The data that the server keeps, for the parts' endpoints to read and change. */
    public JsonObject data() {
        return data;
    }

    /** The last code that the server sent to an email address or phone number, or null. */
    public String code(String to) {
        // AccountEndpoints keeps an address in lower case
        JsonObject code = accounts.code(to.toLowerCase(Locale.ROOT));
        return code == null ? null : code.get("code").getAsString();
    }

    private JsonElement get(String path, HttpUrl url) {
        if (written.has(path)) {
            return written.get(path);
        }
        switch (path) {
            case "/config":
                return data.get("config");
            case "/app/content/config":
                return data.get("content_config");
            case "/moment/tab-config":
                JsonObject channel = new JsonObject();
                channel.add("tabs", data.get("tabs"));
                return channel;
            case "/users/me":
                return profile(sessionUserId());
            case "/users/info":
                JsonObject info = profile(Objects.toString(url.queryParameter("user_id"), ""));
                return info == null ? null : info.get("user");
            case "/messages/new":
                return unreadCounts(sessionUserId());
            default:
                return null;
        }
    }

    /** Keeps a JSON body under its path; a body that is not JSON (null) is refused (null, 404). */
    private JsonElement write(String path, JsonElement body) {
        if (body != null) {
            written.add(path, body);
        }
        return body;
    }

    /** A header of the request being answered, or null. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    /**
     * The signed-in user: the user of the session whose token the request being answered sends
     * (X-Auth-Token), or "" when it sends none that the server keeps.
     */
    public String sessionUserId() {
        String token = header("X-Auth-Token");
        JsonArray sessions = data.getAsJsonArray("sessions");
        for (int i = 0; token != null && sessions != null && i < sessions.size(); i++) {
            JsonObject session = sessions.get(i).getAsJsonObject();
            if (token.equals(session.get("token").getAsString())) {
                return session.get("user_id").getAsString();
            }
        }
        return "";
    }

    /** {"user": the user with its counts}, or null for an unknown user. */
    public JsonObject profile(String userId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (userId.equals(user.get("id").getAsString())) {
                JsonObject counted = user.deepCopy();
                // the profile's texts that the user has not set are empty
                for (String text : new String[] {"signature", "birthday", "hometown"}) {
                    if (!counted.has(text)) counted.addProperty(text, "");
                }
                counted.addProperty("follower_count", count("follows", "followee", userId));
                counted.addProperty("followee_count", count("follows", "follower", userId));
                counted.addProperty("recording_count", count("recordings", "user_id", userId));
                counted.addProperty("is_chat_enable", ChatEndpoints.mayChat(this, userId));
                // the user's family, which the server keeps among the families' members
                JsonObject family = familyOfUser(userId);
                if (family != null) {
                    counted.add("family", family);
                }
                JsonObject profile = new JsonObject();
                profile.add("user", counted);
                return profile;
            }
        }
        return null;
    }

    /** The family that the user is in, as a user's "family" (FamilyEndpoints), or null. */
    public JsonObject familyOfUser(String userId) {
        return families.familyOfUser(userId);
    }

    /** A profile's "family_group": the user's family with the user's role, or null (FamilyEndpoints). */
    public JsonObject familyGroup(String userId) {
        return families.familyGroup(userId);
    }

    /** A profile's count rows (x_list): fans, followees, and friends (both ways). */
    public JsonArray profileRows(String userId) {
        int friends = 0;
        for (JsonElement element : data.getAsJsonArray("follows")) {
            JsonObject follow = element.getAsJsonObject();
            if (userId.equals(follow.get("follower").getAsString())) {
                String other = follow.get("followee").getAsString();
                for (JsonElement back : data.getAsJsonArray("follows")) {
                    JsonObject followBack = back.getAsJsonObject();
                    if (other.equals(followBack.get("follower").getAsString()) && userId.equals(followBack.get("followee").getAsString())) {
                        friends++;
                    }
                }
            }
        }
        JsonArray rows = new JsonArray();
        rows.add(profileRow("follower", "Fans", count("follows", "followee", userId)));
        rows.add(profileRow("followee", "Following", count("follows", "follower", userId)));
        rows.add(profileRow("friend", "Friends", friends));
        return rows;
    }

    private static JsonObject profileRow(String key, String name, int count) {
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("name", name);
        row.addProperty("all_num", count);
        return row;
    }

    /** unread_<kind>_number per kind of the user's unread messages, and their total. */
    private JsonObject unreadCounts(String userId) {
        JsonObject counts = new JsonObject();
        int total = 0;
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (userId.equals(message.get("to").getAsString()) && !message.get("read").getAsBoolean()) {
                String name = "unread_" + message.get("kind").getAsString() + "_number";
                counts.addProperty(name, (counts.has(name) ? counts.get(name).getAsInt() : 0) + 1);
                total++;
            }
        }
        counts.addProperty("unread_message_number", total);
        return counts;
    }

    public int count(String collection, String field, String value) {
        JsonArray items = data.getAsJsonArray(collection);
        int n = 0;
        for (JsonElement item : items) {
            if (value.equals(item.getAsJsonObject().get(field).getAsString())) {
                n++;
            }
        }
        return n;
    }
}
