package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

/**
 * The post pages' endpoints of the server stand-in (AppServer), answered from data.json: for the
 * chat's post and collab pickers, a user's own posts (/sm/user/feeds?user_id=ID: the feed's posts of the user, newest
 * first, as the feed shows them) and a user's collabs (/users/ID/collab/: the user's recordings that
 * start a collab, media_type audio_collab_invite or video_collab_invite, newest first, each with its
 * song and singer), each one page, with no address of a next one; and a post's music
 * (/sm/bgm/sm?sm_id=ID: the post as the feed shows it, its recording's background music the
 * accompaniment of its song and its song's lyrics, both served under /media/; a post that is gone
 * refused).
 */
final class PostPagesEndpoints implements AppServer.Endpoints {

    private final AppServer server;
    private final FeedEndpoints feed;

    PostPagesEndpoints(AppServer server) {
        this.server = server;
        this.feed = new FeedEndpoints(server);
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if (!"GET".equals(method)) {
            return null;
        }
        if (path.equals("/sm/user/feeds")) {
            String userId = String.valueOf(url.queryParameter("user_id"));
            return feed.feed(post -> userId.equals(post.get("user_id").getAsString()), feed.byTime());
        }
        if (path.equals("/sm/bgm/sm")) {
            return music(String.valueOf(url.queryParameter("sm_id")));
        }
        if (path.startsWith("/users/") && path.matches("/users/[^/]+/collab/?")) {
            return collabs(path.split("/")[2]);
        }
        return null;
    }

    private JsonObject music(String postId) {
        JsonArray found = feed.feed(post -> postId.equals(post.get("id").getAsString()), feed.byTime()).getAsJsonArray("feed_list");
        if (found.size() == 0) {
            throw new AppServer.Refusal(404, 6001, "This post has been deleted");
        }
        JsonObject tweet = found.get(0).getAsJsonObject().getAsJsonObject("tweet").deepCopy(); // its song is the kept one
        JsonObject recordings = tweet.getAsJsonObject("recording");
        JsonObject song = recordings == null ? null : recordings.getAsJsonObject("song");
        JsonObject files = song == null || !song.has("files") ? new JsonObject() : song.getAsJsonObject("files");
        if (files.has("instrumental")) {
            recordings.getAsJsonObject("recording").addProperty("bgm_url", server.getAddress() + "/media/" + files.get("instrumental").getAsString());
        }
        if (files.has("lyrics")) {
            song.addProperty("lyric_url", server.getAddress() + "/media/" + files.get("lyrics").getAsString());
        }
        JsonObject detail = new JsonObject();
        detail.add("sm", tweet);
        return detail;
    }

    private JsonObject collabs(String userId) {
        JsonArray records = new JsonArray();
        JsonArray recordings = server.data().getAsJsonArray("recordings");
        for (int i = recordings.size() - 1; i >= 0; i--) {
            JsonObject recording = recordings.get(i).getAsJsonObject();
            String mediaType = recording.has("media_type") ? recording.get("media_type").getAsString() : "";
            if (!userId.equals(recording.get("user_id").getAsString())
                    || !(mediaType.equals("audio_collab_invite") || mediaType.equals("video_collab_invite"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("recording", recording.deepCopy());
            item.add("song", find("songs", recording.get("song_id").getAsString()));
            item.add("user", find("users", userId));
            records.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("recording_list", records);
        return page;
    }

    private JsonObject find(String collection, String id) {
        for (JsonElement kept : server.data().getAsJsonArray(collection)) {
            if (id.equals(kept.getAsJsonObject().get("id").getAsString())) {
                return kept.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }
}
