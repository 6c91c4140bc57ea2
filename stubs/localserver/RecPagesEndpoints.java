package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.function.BiPredicate;

import okhttp3.HttpUrl;

/**
 * The recorder's and the capture's left-out pages' endpoints of the server stand-in (AppServer),
 * answered from data.json: the capture's music search (/bgm/search-recordings?keyword=WORD, the music
 * picker's search page): the posted recordings (those of the feed's posts) whose song's title or
 * artist, or whose singer's name, holds the word (case aside), newest first, as the feed gives them,
 * each with its music (its song's accompaniment, served under /media/) and its song's lyrics, one page with no address of
 * a next one; the music picker's tabs (/sm/bgm/tabs: one a category of data.json's "song_categories")
 * and each tab's music (/bgm/recordings?tab=CATEGORY: the posted recordings of the category's songs,
 * as the search gives them); the recorder's
 * microphone list (/app/config/microphone, the microphone picker's: data.json's "microphones", the
 * models with their volumes and the shop's address, none here).
 */
final class RecPagesEndpoints implements AppServer.Endpoints {

    private final AppServer server;
    private final FeedEndpoints feed;

    RecPagesEndpoints(AppServer server) {
        this.server = server;
        this.feed = new FeedEndpoints(server);
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if ("GET".equals(method) && path.equals("/bgm/search-recordings")) {
            String keyword = url.queryParameter("keyword");
            return searchRecordings(keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT));
        }
        if ("GET".equals(method) && path.equals("/sm/bgm/tabs")) {
            JsonArray tabs = new JsonArray();
            for (JsonElement category : server.data().getAsJsonArray("song_categories")) {
                JsonObject tab = new JsonObject();
                tab.add("key", category.getAsJsonObject().get("id"));
                tab.add("name", category.getAsJsonObject().get("name"));
                tabs.add(tab);
            }
            JsonObject answer = new JsonObject();
            answer.add("tabs", tabs);
            return answer;
        }
        if ("GET".equals(method) && path.equals("/bgm/recordings")) {
            String tab = String.valueOf(url.queryParameter("tab"));
            return recordings((song, user) -> holds(song, "category", tab));
        }
        if ("GET".equals(method) && path.equals("/app/config/microphone")) {
            return server.data().get("microphones");
        }
        return null;
    }

    private JsonObject searchRecordings(String keyword) {
        return recordings((song, user) -> !keyword.isEmpty()
                && (holds(song, "title", keyword) || holds(song, "artist", keyword) || holds(user, "stage_name", keyword)));
    }

    private JsonObject recordings(BiPredicate<JsonObject, JsonObject> match) {
        JsonArray items = new JsonArray();
        JsonArray recordings = server.data().getAsJsonArray("recordings");
        for (int i = recordings.size() - 1; i >= 0; i--) {
            JsonObject item = feed.recording(recordings.get(i).getAsJsonObject());
            JsonObject recording = item.getAsJsonObject("recording");
            JsonObject song = item.get("song").isJsonObject() ? item.getAsJsonObject("song") : null;
            JsonObject user = item.get("user").isJsonObject() ? item.getAsJsonObject("user") : null;
            if (!recording.has("sm_id") || !match.test(song, user)) {
                continue;
            }
            JsonObject files = song == null || !song.has("files") ? new JsonObject() : song.getAsJsonObject("files");
            if (files.has("instrumental")) {
                recording.addProperty("bgm_url", server.getAddress() + "/media/" + files.get("instrumental").getAsString());
            }
            if (files.has("lyrics")) { // with its lyrics, which the picker downloads with the music
                JsonObject withLyric = song.deepCopy(); // the kept song stays as it is
                withLyric.addProperty("lyric_url", server.getAddress() + "/media/" + files.get("lyrics").getAsString());
                item.add("song", withLyric);
            }
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }

    private static boolean holds(JsonObject object, String key, String keyword) {
        return object != null && object.has(key) && object.get(key).getAsString().toLowerCase(Locale.ROOT).contains(keyword);
    }
}
