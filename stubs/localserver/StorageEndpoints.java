package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import okhttp3.HttpUrl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the object storage (Tencent COS) that the app uploads media to, and for the app server's
 * side of it, part of {@link AppServer}: the server hands out a temporary credential for the storage
 * (/upload/cos/credential: the bucket and a session token) and the keys to upload files as
 * (/upload/cos/urls: one a file, named by what it is for and its type); the storage (under /cos/, where
 * the COS stand-in's setting cos.address points) keeps a file that is sent as a handed-out key with a
 * handed-out token, refuses any other, and serves what it keeps. A key that the app then sends back
 * (a recording's cover, a post's pictures) stands for its address in the storage ({@link #addressOf}).
 */
final class StorageEndpoints implements AppServer.Endpoints {

    static final String BUCKET = "quasato-media";

    private final AppServer server;
    /** The keys handed out, and the session tokens. */
    private final Set<String> keys = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();
    /** The files kept, by key. */
    private final Map<String, byte[]> objects = new HashMap<>();

    StorageEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if ("GET".equals(method) && path.equals("/upload/cos/credential")) {
            return credential();
        }
        if ("POST".equals(method) && path.equals("/upload/cos/urls")) {
            return keys(body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
        }
        return null;
    }

    private synchronized JsonObject credential() {
        long now = System.currentTimeMillis() / 1000;
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject credential = new JsonObject();
        credential.addProperty("bucket", BUCKET);
        credential.addProperty("app_id", "local");
        credential.addProperty("region", "local");
        credential.addProperty("tmp_secret_id", "id-" + server.sessionUserId());
        credential.addProperty("tmp_secret_key", UUID.randomUUID().toString());
        credential.addProperty("session_token", token);
        credential.addProperty("sign_start_time", now);
        credential.addProperty("expired_time", now + 3600);
        return credential;
    }

    /** A key for each file type of ext_list, under the business_type's folder; a request for no file is refused. */
    private synchronized JsonObject keys(JsonObject request) {
        JsonArray types = request.has("ext_list") && request.get("ext_list").isJsonArray() ? request.getAsJsonArray("ext_list") : new JsonArray();
        if (types.size() == 0) {
            throw new AppServer.Refusal(400, 400, "no file to upload");
        }
        String folder = request.has("business_type") && !request.get("business_type").isJsonNull()
                && !request.get("business_type").getAsString().isEmpty() ? request.get("business_type").getAsString() : "file";
        JsonArray urls = new JsonArray();
        for (JsonElement type : types) {
            String mime = type.isJsonNull() ? "" : type.getAsString();
            String extension = mime.contains("/") ? mime.substring(mime.indexOf('/') + 1).toLowerCase(Locale.ROOT) : "bin";
            String key = folder + "/" + server.sessionUserId() + "/" + UUID.randomUUID() + "." + ("jpeg".equals(extension) ? "jpg" : extension);
            keys.add(key);
            urls.add(key);
        }
        JsonObject answer = new JsonObject();
        answer.add("urls", urls);
        return answer;
    }

    /** The storage: PUT keeps a file sent as a handed-out key with a handed-out token (else 403); GET serves a kept one (else 404). */
    void serve(HttpExchange exchange) throws IOException {
        String prefix = "/cos/" + BUCKET + "/";
        String path = exchange.getRequestURI().getPath();
        String key = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] file = null;
        int status;
        synchronized (this) {
            if ("PUT".equals(exchange.getRequestMethod())) {
                boolean allowed = keys.contains(key) && tokens.contains(exchange.getRequestHeaders().getFirst("x-cos-security-token"));
                if (allowed) {
                    objects.put(key, body);
                }
                status = allowed ? 200 : 403;
            } else {
                file = objects.get(key);
                status = file != null ? 200 : 404;
            }
        }
        System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " -> " + status);
        if (file != null && key.endsWith(".jpg")) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        }
        exchange.sendResponseHeaders(status, file != null ? file.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (file != null) {
                out.write(file);
            }
        }
    }

    /** The storage's address of a kept file's key; anything else as it is. */
    synchronized String addressOf(String url) {
        return url != null && objects.containsKey(url) ? server.getAddress() + "/cos/" + BUCKET + "/" + url : url;
    }
}
