package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;

/**
 * The sharing and reporting endpoints of the server stand-in (AppServer), from data.json: a
 * recording's share (/recordings/ID/share: its title, its singer's name and picture, and its web link, as the share sheet
 * reads them), the reasons offered per report type (/report/reasons?type=N: data.json's
 * "report_reasons" under the type, none for another type), and the reports that the app sends,
 * kept under "reports" with who sent them (the signed-in user) and printed: the report page's
 * (/newreport, multipart: its text fields, and the names of the pictures sent), a recording's
 * (/report/RECORDING_ID), a user's (/users/USER_ID/report) and a chat's (/chat/report).
 */
final class ReportEndpoints implements AppServer.Endpoints {

    private final AppServer server;

    ReportEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if ("GET".equals(method) && path.matches("/recordings/[^/]+/share")) {
            return share(path.split("/")[2]);
        }
        if ("GET".equals(method) && path.equals("/report/reasons")) {
            JsonObject reasons = server.data().getAsJsonObject("report_reasons");
            String type = String.valueOf(url.queryParameter("type"));
            JsonObject answer = new JsonObject();
            answer.add("items", reasons != null && reasons.has(type) ? reasons.get(type) : new JsonArray());
            return answer;
        }
        if ("POST".equals(method) && path.equals("/newreport")) {
            return keep(path, form());
        }
        if ("POST".equals(method) && (path.matches("/report/[^/]+") || path.matches("/users/[^/]+/report") || path.equals("/chat/report"))) {
            return keep(path, body != null && body.isJsonObject() ? body.getAsJsonObject().deepCopy() : new JsonObject());
        }
        return null;
    }

    /** What a recording's share says: its title, its singer's name and picture, and the recording's web link. */
    private JsonObject share(String recordingId) {
        for (JsonElement element : server.data().getAsJsonArray("recordings")) {
            JsonObject recording = element.getAsJsonObject();
            if (recording.get("id").getAsString().equals(recordingId)) {
                JsonObject share = new JsonObject();
                share.add("shared_title", recording.get("title"));
                for (JsonElement user : server.data().getAsJsonArray("users")) {
                    if (user.getAsJsonObject().get("id").equals(recording.get("user_id"))) {
                        share.add("shared_desc", user.getAsJsonObject().get("stage_name"));
                        share.add("shared_cover", user.getAsJsonObject().get("profile_image"));
                    }
                }
                share.addProperty("recording_h5_url", "https://www.quasato.example/recording/" + recordingId);
                return share;
            }
        }
        throw new AppServer.Refusal(404, 404, "No such recording");
    }

    /** A report kept with its sender and the path it came to. */
    private JsonObject keep(String path, JsonObject report) {
        report.addProperty("from", server.sessionUserId());
        report.addProperty("path", path);
        if (!server.data().has("reports")) {
            server.data().add("reports", new JsonArray());
        }
        server.data().getAsJsonArray("reports").add(report);
        System.out.println("[server] report kept: " + report);
        return new JsonObject();
    }

    /** The text fields of the multipart form being answered, and the names of its other parts (pictures). */
    private JsonObject form() {
        JsonObject fields = new JsonObject();
        JsonArray pictures = new JsonArray();
        String type = String.valueOf(server.header("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char a byte, so the parts' texts are decoded as UTF-8 below
        String form = new String(server.requestBytes(), StandardCharsets.ISO_8859_1);
        for (String part : form.split(boundary)) {
            int blank = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (blank < 0 || name < 0 || name > blank) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(blank + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, blank).toLowerCase().contains("content-type: text/")) {
                fields.addProperty(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                pictures.add(key);
            }
        }
        if (pictures.size() > 0) {
            fields.add("pictures", pictures);
        }
        return fields;
    }
}
