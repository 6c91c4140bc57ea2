package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Objects;

/**
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on 127.0.0.1
 * (a free port) that keeps the data of stubs/localserver/data.json in memory and answers the
 * endpoints that the program's start calls from it: the app's config documents, the main page's
 * feed tabs, the signed-in user and other users' profiles (their follower, followee and recording
 * counts counted from the data), and the unread counts of the signed-in user's messages per kind.
 * Documents that a client writes (PUT or POST with a JSON body) are kept under their path and
 * answered to a GET of the same path, but for sign-in, payments and purchases: no account service
 * or store stands behind this server, so it signs nobody in and verifies no purchase (403).
 * Anything else is 404. The start command and the tests start it; the app.server setting points
 * the app at it.
 */
public final class AppServer {

    private static final File DATA = new File("stubs/localserver/data.json");

    private final HttpServer http;
    private final JsonObject data;
    private final JsonObject written = new JsonObject();

    private AppServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** A server holding the data file's data. */
    public static AppServer start() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(DATA.toPath()), StandardCharsets.UTF_8)) {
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
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        boolean refused = path.contains("payment") || path.contains("purchase") || path.startsWith("/passport/")
                || path.equals("/sm/anonymous");
        JsonElement answer;
        if (refused) {
            answer = null;
        } else if ("GET".equals(method)) {
            answer = get(path, HttpUrl.parse("http://127.0.0.1" + exchange.getRequestURI()));
        } else {
            answer = write(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        int status = refused ? 403 : answer == null ? 404 : 200;
        byte[] body = (answer == null ? "{\"error\":\"" + (refused ? "refused" : "not found") + "\"}"
                : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        System.out.println("[server] " + method + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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
                if (path.startsWith("/users/profile/")) {
                    return profile(path.substring("/users/profile/".length()));
                }
                return null;
        }
    }

    /** Keeps a JSON body under its path; a body that is not JSON is refused (null, 404). */
    private JsonElement write(String path, String body) {
        try {
            JsonElement element = JsonParser.parseString(body.isEmpty() ? "{}" : body);
            written.add(path, element);
            return element;
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    private String sessionUserId() {
        return data.getAsJsonObject("session").get("user_id").getAsString();
    }

    /** {"user": the user with its counts}, or null for an unknown user. */
    private JsonObject profile(String userId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (userId.equals(user.get("id").getAsString())) {
                JsonObject counted = user.deepCopy();
                counted.addProperty("follower_count", count("follows", "followee", userId));
                counted.addProperty("followee_count", count("follows", "follower", userId));
                counted.addProperty("recording_count", count("recordings", "user_id", userId));
                JsonObject profile = new JsonObject();
                profile.add("user", counted);
                return profile;
            }
        }
        return null;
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

    private int count(String collection, String field, String value) {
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
