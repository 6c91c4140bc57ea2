package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

/**
 * The recording page's Up next tab's endpoint of the server stand-in (AppServer), answered from
 * data.json: a recording's related recordings (/recordings/ID/related: data.json's other recordings
 * of the same song, or of the same singer (the one who sang it, or the song's artist), in the
 * data's order, each as the feed gives a recording (its recording, song, user and star), under
 * "recording_list"); a recording that is gone is refused as the feed refuses it.
 */
final class UpNextEndpoints implements AppServer.Endpoints {

    private final AppServer server;
    private final FeedEndpoints feed;

    UpNextEndpoints(AppServer server) {
        this.server = server;
        this.feed = new FeedEndpoints(server);
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        String[] parts = path.split("/");
        if (!"GET".equals(method) || parts.length != 4 || !parts[1].equals("recordings") || !parts[3].equals("related")) {
            return null;
        }
        JsonObject of = feed.find("recordings", parts[2]);
        if (of == null) {
            throw new AppServer.Refusal(404, 200010, "This recording has been deleted");
        }
        String artist = artist(of);
        JsonArray related = new JsonArray();
        for (JsonElement element : server.data().getAsJsonArray("recordings")) {
            JsonObject other = element.getAsJsonObject();
            if (other == of) {
                continue;
            }
            if (same(other, of, "song_id") || same(other, of, "user_id") || (artist != null && artist.equals(artist(other)))) {
                related.add(feed.recording(other));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("recording_list", related);
        return answer;
    }

    /** The artist of the recording's song, or null. */
    private String artist(JsonObject recording) {
        JsonObject song = recording.has("song_id") ? feed.find("songs", recording.get("song_id").getAsString()) : null;
        return song == null || !song.has("artist_id") ? null : song.get("artist_id").getAsString();
    }

    private static boolean same(JsonObject a, JsonObject b, String field) {
        return a.has(field) && b.has(field) && a.get(field).getAsString().equals(b.get(field).getAsString());
    }
}
