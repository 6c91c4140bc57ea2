package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import okhttp3.HttpUrl;

import java.io.File;
import java.io.IOException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app server's song library and recording upload, part of {@link AppServer}: the
 * song picker's tabs (one a category of data.json's "song_categories") and their songs, the search
 * of songs by title or artist, a song's details and its charts (the song's recordings: new, hot,
 * daily, the followed users', the collabs); and publishing: a recording's info is created
 * under the signed-in user ("recordings"), its file's upload address is handed out for the user's
 * newest recording of that song that still waits for its file, and the file sent there is kept
 * (its size goes into the recording, the bytes stay with the server); the user's recording then
 * takes the description and place that its publish page sends. The song library's pages: a user's
 * songs (the songs of the user's recordings, newest first), the collab page's tabs (one a song
 * category) and the collabs to join (the recordings that start a collab, of a category or all),
 * a category's songs (/tag/CATEGORY/songs: the songs of data.json's "song_categories" id).
 * Posts: a text post (its pictures, uploaded to the storage, at their addresses there: StorageEndpoints), and a picture post (the composer's picture, drawn on one of the picture
 * backgrounds of data.json's "image_templates") whose picture is kept and served. The capture page's
 * group templates (data.json's "group_templates").
 */
final class SingEndpoints implements AppServer.Endpoints {

    private static final String UPLOAD = "/upload/recordings/";

    private final AppServer server;
    /** The files that uploads sent, by recording id. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** The pictures of picture posts, by their names under /pictures/. */
    private final Map<String, byte[]> pictures = new HashMap<>();

    SingEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if ("GET".equals(method)) {
            if (path.equals("/sm/select-music/tab-config")) {
                return tabs();
            }
            if (path.equals("/sm/select-music/songs")) {
                String category = String.valueOf(url.queryParameter("category"));
                return page(song -> category.equals(text(song, "category")));
            }
            if (path.equals("/sm/select-music/search-songs")) {
                String keyword = String.valueOf(url.queryParameter("keyword")).trim().toLowerCase(Locale.ROOT);
                return page(song -> !keyword.isEmpty() && (text(song, "title").toLowerCase(Locale.ROOT).contains(keyword)
                        || text(song, "artist").toLowerCase(Locale.ROOT).contains(keyword)));
            }
            if (path.startsWith("/tag/") && path.endsWith("/songs")) {
                String category = path.substring("/tag/".length(), path.length() - "/songs".length());
                JsonObject answer = new JsonObject();
                answer.addProperty("container_type", "song");
                answer.add("song_list", page(song -> category.equals(text(song, "category"))).get("items"));
                return answer;
            }
            if (path.startsWith("/users/") && path.endsWith("/songs")) {
                return userSongs(path.substring("/users/".length(), path.length() - "/songs".length()));
            }
            if (path.equals("/library/index/v2")) {
                return libraryHome();
            }
            if (path.equals("/library/recommend/collab/tab-config")) {
                return collabTabs();
            }
            if (path.equals("/library/recommend/collab")) {
                return collabs(url.queryParameter("category"));
            }
            if (path.startsWith("/songs/") && path.contains("/chart/")) {
                return chart(path.substring("/songs/".length(), path.indexOf("/chart/")), path.substring(path.indexOf("/chart/") + "/chart/".length()));
            }
            if (path.startsWith("/songs/") && path.endsWith("/addition")) {
                return songFiles(path.substring("/songs/".length(), path.length() - "/addition".length()));
            }
            if (path.startsWith("/songs/") && path.indexOf('/', "/songs/".length()) < 0) {
                return find("songs", path.substring("/songs/".length()));
            }
            if (path.equals("/sm/video/tpl/config")) {
                return groupTemplates();
            }
            if (path.equals("/image/templates")) {
                return server.data().getAsJsonArray("image_templates");
            }
            return null;
        }
        if ("POST".equals(method) && path.equals("/image/upload")) {
            return picturePost(body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
        }
        if ("POST".equals(method) && path.equals("/recordings")) {
            return createRecording(body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
        }
        if ("POST".equals(method) && path.equals("/media")) {
            return uploadAddress(body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
        }
        if ("POST".equals(method) && path.equals("/sm/update-desc")) {
            return describe(body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
        }
        if ("POST".equals(method) && path.startsWith("/sm/publish/") && !path.equals("/sm/publish/repost")) {
            return post(path.substring("/sm/publish/".length()), body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
        }
        if ("PUT".equals(method) && path.startsWith(UPLOAD)) {
            return keepFile(path.substring(UPLOAD.length()));
        }
        return null;
    }

    private JsonObject tabs() {
        JsonArray tabs = new JsonArray();
        for (JsonElement element : server.data().getAsJsonArray("song_categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject tab = new JsonObject();
            tab.addProperty("name", text(category, "name"));
            tab.addProperty("key", text(category, "id"));
            tab.addProperty("url", "/sm/select-music/songs?category=" + text(category, "id"));
            tabs.add(tab);
        }
        JsonObject answer = new JsonObject();
        answer.add("tabs", tabs);
        return answer;
    }

    /** The songs of the user's recordings, each once, the newest recording's first. */
    private JsonObject userSongs(String userId) {
        JsonArray songs = new JsonArray();
        List<String> seen = new ArrayList<>();
        JsonArray recordings = server.data().getAsJsonArray("recordings");
        for (int i = recordings.size() - 1; i >= 0; i--) {
            JsonObject recording = recordings.get(i).getAsJsonObject();
            String songId = text(recording, "song_id");
            if (userId.equals(text(recording, "user_id")) && !seen.contains(songId)) {
                seen.add(songId);
                songs.add(find("songs", songId).deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("container_type", "song");
        answer.add("song_list", songs);
        return answer;
    }

    /**
     * The song library home (`library_home`): its labels, banner, feed tabs and song selections
     * (each selection's songs by id), with the signed-in user's count of songs sung.
     */
    private JsonObject libraryHome() {
        JsonObject answer = server.data().getAsJsonObject("library_home").deepCopy();
        JsonArray selections = new JsonArray();
        for (JsonElement element : answer.getAsJsonArray("selections")) {
            JsonObject selection = element.getAsJsonObject();
            JsonArray songs = new JsonArray();
            for (JsonElement id : selection.remove("song_ids").getAsJsonArray()) {
                songs.add(find("songs", id.getAsString()).deepCopy());
            }
            selection.add("songs", songs);
            selections.add(selection);
        }
        answer.add("selections", selections);
        answer.addProperty("my_song_count", userSongs(server.sessionUserId()).getAsJsonArray("song_list").size());
        return answer;
    }

    private JsonObject collabTabs() {
        JsonArray tabs = new JsonArray();
        for (JsonElement element : server.data().getAsJsonArray("song_categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject tab = new JsonObject();
            tab.addProperty("name", text(category, "name"));
            tab.addProperty("key", text(category, "id"));
            tab.addProperty("url", "/library/recommend/collab?category=" + text(category, "id"));
            tabs.add(tab);
        }
        JsonObject answer = new JsonObject();
        answer.add("tabs", tabs);
        return answer;
    }

    /** The recordings that start a collab (of the category's songs, or all), newest first, with song and singer. */
    private JsonObject collabs(String category) {
        JsonArray items = new JsonArray();
        JsonArray recordings = server.data().getAsJsonArray("recordings");
        for (int i = recordings.size() - 1; i >= 0; i--) {
            JsonObject recording = recordings.get(i).getAsJsonObject();
            if (!startsCollab(recording)) {
                continue;
            }
            JsonObject song = find("songs", text(recording, "song_id"));
            if (category != null && !category.equals(text(song, "category"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("recording", recording.deepCopy());
            item.add("song", song.deepCopy());
            item.add("user", find("users", text(recording, "user_id")).deepCopy());
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("container_type", "record");
        answer.add("recordings", items);
        return answer;
    }

    private static boolean startsCollab(JsonObject recording) {
        String mediaType = text(recording, "media_type");
        return mediaType.equals("audio_collab_invite") || mediaType.equals("video_collab_invite");
    }

    /**
     * A song's chart (/songs/ID/chart/KIND), one page of the song's recordings as the feed shows a
     * recording: new (newest first), new-hot and new-daily (the most liked and commented first),
     * new-friends (those of the users whom the signed-in user follows) and collab (those that start
     * a collab), newest first.
     */
    private JsonObject chart(String songId, String kind) {
        if (!Arrays.asList("new", "new-hot", "new-daily", "new-friends", "collab").contains(kind)) {
            return null;
        }
        find("songs", songId);
        FeedEndpoints feed = new FeedEndpoints(server);
        List<String> followees = feed.followees(server.sessionUserId());
        List<JsonObject> chosen = new ArrayList<>();
        JsonArray recordings = server.data().getAsJsonArray("recordings");
        for (int i = recordings.size() - 1; i >= 0; i--) {
            JsonObject recording = recordings.get(i).getAsJsonObject();
            if (songId.equals(text(recording, "song_id")) && (!kind.equals("new-friends") || followees.contains(text(recording, "user_id")))
                    && (!kind.equals("collab") || startsCollab(recording))) {
                chosen.add(recording);
            }
        }
        if (kind.equals("new-hot") || kind.equals("new-daily")) {
            chosen.sort(Comparator.comparingInt((JsonObject recording) -> feed.score(text(recording, "id"))).reversed());
        }
        JsonArray list = new JsonArray();
        for (JsonObject recording : chosen) {
            list.add(feed.recording(recording));
        }
        JsonObject answer = new JsonObject();
        answer.add("recording_list", list);
        return answer;
    }

    /** The group templates to shoot in (data.json's "group_templates"), their covers served under /media/. */
    private JsonObject groupTemplates() {
        JsonArray templates = new JsonArray();
        for (JsonElement kept : server.data().getAsJsonArray("group_templates")) {
            JsonObject template = kept.getAsJsonObject().deepCopy();
            template.addProperty("tpl_cover", server.getAddress() + "/media/" + template.get("tpl_cover").getAsString());
            templates.add(template);
        }
        JsonObject config = new JsonObject();
        config.add("tpl_list", templates);
        return config;
    }

    private interface Match {
        boolean test(JsonObject song);
    }

    /** {"items": the songs that match}: one page, with no callback for a next one. */
    private JsonObject page(Match match) {
        JsonArray items = new JsonArray();
        for (JsonElement element : server.data().getAsJsonArray("songs")) {
            if (match.test(element.getAsJsonObject())) {
                items.add(element.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private JsonObject find(String collection, String id) {
        for (JsonElement element : server.data().getAsJsonArray(collection)) {
            if (id.equals(text(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        throw new AppServer.Refusal(404, 404, "no such " + collection.substring(0, collection.length() - 1));
    }

    /**
     * The files to sing a song to (the recorder's download): its accompaniment, guide vocal and
     * lyrics, named by their address under /media/; a song that has none names none.
     */
    private JsonObject songFiles(String songId) {
        JsonObject song = find("songs", songId);
        JsonObject files = song.has("files") ? song.getAsJsonObject("files") : new JsonObject();
        JsonObject answer = new JsonObject();
        for (String kind : new String[]{"instrumental", "guide_vocal", "lyrics"}) {
            String name = text(files, kind);
            answer.addProperty(kind + "_file_name", name.isEmpty() ? "" : "media/" + name);
        }
        return answer;
    }

    /**
     * A post of the signed-in user (text, pictures), kept among the feed's posts; one with neither
     * text nor a picture is refused.
     */
    private JsonObject post(String type, JsonObject request) {
        String text = text(request, "text").trim();
        JsonArray images = request.has("images") && request.get("images").isJsonArray() ? request.getAsJsonArray("images") : new JsonArray();
        if (text.isEmpty() && images.size() == 0) {
            throw new AppServer.Refusal(400, 400, "a post needs its text or a picture");
        }
        JsonArray posts = server.data().getAsJsonArray("feed_posts");
        JsonObject post = new JsonObject();
        post.addProperty("id", String.valueOf(posts.size() + 1));
        post.addProperty("user_id", server.sessionUserId());
        post.addProperty("type", type);
        post.addProperty("text", text);
        for (JsonElement image : images) {
            if (image.isJsonObject() && image.getAsJsonObject().has("url")) {
                image.getAsJsonObject().addProperty("url", server.storage.addressOf(text(image.getAsJsonObject(), "url")));
            }
        }
        if (images.size() > 0) {
            post.add("images", images);
        }
        post.addProperty("create_time", System.currentTimeMillis() / 1000);
        posts.add(post);
        JsonObject tweet = new JsonObject();
        tweet.addProperty("tweet_id", text(post, "id"));
        tweet.addProperty("tweet_type", type);
        tweet.addProperty("user_id", text(post, "user_id"));
        tweet.addProperty("text", text);
        tweet.add("images", images);
        tweet.addProperty("create_time", post.get("create_time").getAsLong());
        return tweet;
    }

    /**
     * A picture post: the picture (base64) is kept and served under /pictures/, and the post, with
     * its text and the picture's address and size, joins the feed's posts; one without a picture
     * is refused.
     */
    private JsonObject picturePost(JsonObject request) {
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(text(request, "image"));
        } catch (IllegalArgumentException notBase64) {
            picture = new byte[0];
        }
        if (picture.length == 0) {
            throw new AppServer.Refusal(400, 400, "a picture post needs its picture");
        }
        JsonArray posts = server.data().getAsJsonArray("feed_posts");
        String id = String.valueOf(posts.size() + 1);
        pictures.put(id + ".jpg", picture);
        JsonObject image = new JsonObject();
        image.addProperty("url", server.getAddress() + "/pictures/" + id + ".jpg");
        image.addProperty("width", request.has("width") ? request.get("width").getAsInt() : 0);
        image.addProperty("height", request.has("height") ? request.get("height").getAsInt() : 0);
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.addProperty("user_id", server.sessionUserId());
        post.addProperty("type", "image");
        post.addProperty("text", text(request, "description").trim());
        JsonArray images = new JsonArray();
        images.add(image);
        post.add("images", images);
        post.addProperty("create_time", System.currentTimeMillis() / 1000);
        posts.add(post);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("image_url", text(image, "url"));
        answer.addProperty("desc", text(post, "text"));
        answer.addProperty("width", image.get("width").getAsInt());
        answer.addProperty("height", image.get("height").getAsInt());
        answer.addProperty("is_public", true);
        return answer;
    }

    /** A kept picture, by its name under /pictures/. */
    void sendPicture(HttpExchange exchange) throws IOException {
        AppServer.sendPicture(exchange, pictures);
    }

    /** The recording's info, kept under the signed-in user; its file comes later through /media. */
    private JsonObject createRecording(JsonObject request) {
        String songId = text(request, "song_id");
        if (songId.isEmpty()) {
            throw new AppServer.Refusal(400, 400, "a recording needs its song");
        }
        JsonArray recordings = server.data().getAsJsonArray("recordings");
        JsonObject recording = request.deepCopy();
        String id = "r" + (recordings.size() + 1);
        recording.addProperty("id", id);
        recording.addProperty("user_id", server.sessionUserId());
        recording.addProperty("sm_id", id);
        recording.addProperty("title", songTitle(songId));
        recording.addProperty("web_url", server.getAddress() + "/recordings/" + id);
        if (request.has("cover")) {
            recording.addProperty("cover_image", server.storage.addressOf(text(request, "cover")));
        }
        recordings.add(recording);
        JsonObject container = new JsonObject();
        container.addProperty("container_type", "recording");
        container.add("recording", recording);
        JsonObject answer = new JsonObject();
        answer.add("recording_container", container);
        return answer;
    }

    /** The upload address of the user's newest recording of the song that has no file yet. */
    private JsonObject uploadAddress(JsonObject request) {
        String songId = text(request, "song_id");
        JsonArray recordings = server.data().getAsJsonArray("recordings");
        for (int i = recordings.size() - 1; i >= 0; i--) {
            JsonObject recording = recordings.get(i).getAsJsonObject();
            if (server.sessionUserId().equals(text(recording, "user_id")) && songId.equals(text(recording, "song_id"))
                    && !recording.has("media_size") && !recording.has("file")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("upload_url", server.getAddress() + UPLOAD + text(recording, "id"));
                return answer;
            }
        }
        throw new AppServer.Refusal(404, 404, "no recording of this song waits for its file");
    }

    /** The signed-in user's recording (by its sm_id) gets the description and place that are sent. */
    private JsonObject describe(JsonObject request) {
        String smId = text(request, "sm_id");
        for (JsonElement element : server.data().getAsJsonArray("recordings")) {
            JsonObject recording = element.getAsJsonObject();
            // a recording's sm id is its id (createRecording), also for the data's own recordings
            if (!smId.isEmpty() && (smId.equals(text(recording, "sm_id")) || smId.equals(text(recording, "id")))) {
                if (!server.sessionUserId().equals(text(recording, "user_id"))) {
                    throw new AppServer.Refusal(403, 403, "not your recording");
                }
                for (String field : new String[]{"description", "latitude", "longitude", "location"}) {
                    if (request.has(field)) {
                        recording.add(field, request.get(field));
                    }
                }
                return new JsonObject();
            }
        }
        throw new AppServer.Refusal(404, 404, "no such recording");
    }

    private JsonObject keepFile(String id) {
        byte[] file = server.requestBytes();
        JsonObject recording = find("recordings", id);
        if (file.length == 0) {
            throw new AppServer.Refusal(400, 400, "the recording's file is empty");
        }
        files.put(id, file);
        recording.addProperty("media_size", file.length);
        return recording;
    }

    private String songTitle(String songId) {
        for (JsonElement element : server.data().getAsJsonArray("songs")) {
            if (songId.equals(text(element.getAsJsonObject(), "id"))) {
                return text(element.getAsJsonObject(), "title");
            }
        }
        return "";
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
