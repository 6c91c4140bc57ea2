package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import okhttp3.HttpUrl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the server stand-in (see AppServer): the feed's endpoints, answered from the data that the
 * server keeps. Posts ("feed_posts": recordings, text, pictures and reposts of users), the recordings
 * with their songs and media files, comments, likes, playlists and songs. The Following tab lists
 * the posts of the users that the signed-in user follows, Popular every public post by its likes, the
 * billboard's charts rank recordings by their likes, comments and reposts counted from the data.
 * Comments, likes and reposts that the app sends are kept and show on the next read. A recording's
 * star ranking is counted from the gifts that the live part keeps ("live"'s "gifts" whose work, kept
 * as their "live_id", is the recording). A picture post's page reads the post's picture (/image).
 * Favourites of posts, pictures and recordings are kept ("favorites"); a poster deletes its own post.
 */
public final class FeedEndpoints implements AppServer.Endpoints {

    private static final File MEDIA = new File("stubs/localserver/media");

    private final AppServer server;
    private int nextId = 1;

    public FeedEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        String[] parts = path.substring(1).split("/");
        boolean get = "GET".equals(method);
        switch (path) {
            case "/sm/feeds/following":
                List<String> followees = followees(server.sessionUserId());
                return feed(post -> followees.contains(str(post, "user_id")), byTime());
            case "/moment/popular":
            case "/moment/explore":
                return feed(post -> true, byScore());
            case "/moment/billboard/top-trending":
                return feed(post -> post.has("recording_id"), byScore());
            case "/moment/billboard/rising-stars":
                return risingStars();
            case "/sm/users/nearby":
                return nearby(url);
            case "/moment/billboard/region-viral":
                return feed(post -> "record".equals(str(post, "type")), byScore());
            case "/sm/detail":
                JsonObject container = new JsonObject();
                container.addProperty("container_id", "");
                container.addProperty("container_type", "sm");
                container.add("tweet", tweet(postOrRefuse(url)));
                return container;
            case "/sm/detail/related":
            case "/sm/detail/recommend":
                String shown = str(postOrRefuse(url), "user_id");
                return feed(post -> shown.equals(str(post, "user_id")) && !post.equals(postOrRefuse(url)), byScore());
            case "/sm/comments":
                return tweetComments(postOrRefuse(url));
            case "/sm/comment/add":
                JsonObject request = body.getAsJsonObject();
                JsonObject post = find("feed_posts", str(request, "tweet_id"));
                if (post == null) {
                    throw new AppServer.Refusal(404, 404, "This post has been deleted");
                }
                JsonObject added = keep(post.has("recording_id") ? "recording_id" : "tweet_id",
                        post.has("recording_id") ? str(post, "recording_id") : str(post, "id"),
                        str(request, "comment"), str(request, "reply_user_id"));
                return tweetComment(added, str(post, "id"));
            case "/sm/comment/del":
                return remove("comments", str(body.getAsJsonObject(), "comment_id"));
            case "/sm/like":
                return like(str(body.getAsJsonObject(), "tweet_id"), body.getAsJsonObject().get("is_like").getAsBoolean());
            case "/comment/comments":
                // another version's comment list of a post (newdetail's CommentListFragment), newest first
                return contentComments(postOrRefuse(url));
            case "/comment/add": {
                JsonObject sent = body.getAsJsonObject();
                JsonObject onPost = find("feed_posts", str(sent, "sm_id"));
                if (onPost == null) {
                    throw new AppServer.Refusal(404, 404, "This post has been deleted");
                }
                return contentComment(keep(onPost.has("recording_id") ? "recording_id" : "tweet_id",
                        onPost.has("recording_id") ? str(onPost, "recording_id") : str(onPost, "id"),
                        str(sent, "comment"), str(sent, "reply_user_id")), str(onPost, "id"));
            }
            case "/comment/like":
                return like(commentOrRefuse(str(body.getAsJsonObject(), "comment_id")), body.getAsJsonObject().get("like").getAsBoolean());
            case "/comment/comment":
                return remove("comments", commentOrRefuse(url.queryParameter("comment_id")));
            case "/playlists":
                JsonObject offered = new JsonObject();
                JsonArray cards = new JsonArray();
                for (JsonElement kept : data("playlists")) {
                    JsonObject card = new JsonObject();
                    card.addProperty("id", str(kept.getAsJsonObject(), "id"));
                    card.addProperty("title", str(kept.getAsJsonObject(), "title"));
                    card.addProperty("cover", str(kept.getAsJsonObject(), "cover"));
                    card.addProperty("tracks", kept.getAsJsonObject().getAsJsonArray("song_ids").size());
                    cards.add(card);
                }
                offered.add("playlist", cards);
                return offered;
            case "/image":
                return picture(url.queryParameter("image_id"));
            case "/image/comment/like":
            case "/sm/comment/like":
                // a picture's or a post's comment liked, or the like undone
                return like(commentOrRefuse(str(body.getAsJsonObject(), "comment_id")), body.getAsJsonObject().get("is_like").getAsBoolean());
            case "/image/comment":
                return get ? comments("tweet_id", str(picturePost(url.queryParameter("image_id")), "id")) : pictureComment(body.getAsJsonObject());
            case "/sm/publish/repost":
                return repost(body.getAsJsonObject());
            case "/search/people":
                return search("users", "stage_name", url.queryParameter("keyword"), this::user);
            case "/search/users":
                return search("users", "stage_name", url.queryParameter("keyword"), this::searchUser);
            case "/search/songs":
                JsonObject songs = new JsonObject();
                songs.add("songs", search("songs", "title", url.queryParameter("keyword"), song -> song));
                songs.add("recSongs", new JsonArray());
                return songs;
            case "/search/union":
                return searchAll(url.queryParameter("keyword"), url.queryParameter("page"));
            case "/sm/delete":
                return deletePost(find("feed_posts", str(body.getAsJsonObject(), "tweet_id")));
            case "/sm/favor":
                if (find("feed_posts", str(body.getAsJsonObject(), "tweet_id")) == null) {
                    throw new AppServer.Refusal(404, 404, "This post has been deleted");
                }
                return favor(str(body.getAsJsonObject(), "tweet_id"), body.getAsJsonObject().get("is_favorite").getAsBoolean());
            case "/image/favorite":
                return favor(str(picturePost(str(body.getAsJsonObject(), "image_id")), "id"), body.getAsJsonObject().get("is_favorite").getAsBoolean());
            case "/search/artists":
                JsonObject artists = new JsonObject();
                artists.add("artists", "1".equals(url.queryParameter("page")) || url.queryParameter("page") == null
                        ? artists(url.queryParameter("keyword")) : new JsonArray());
                return artists;
            case "/sm/search/posts":
                JsonObject posts = new JsonObject();
                JsonArray found = new JsonArray();
                for (JsonElement match : search("feed_posts", "text", url.queryParameter("keyword"), this::tweet)) {
                    JsonObject item = new JsonObject();
                    item.add("tweet", match);
                    found.add(item);
                }
                posts.add("feed_list", found);
                return posts;
            default:
                break;
        }
        if (get && path.equals("/artist/banner")) {
            // the banner over an artist's songs, as the data keeps it (artist_banners by the artist's id); none: empty
            JsonObject banners = server.data().has("artist_banners") ? server.data().getAsJsonObject("artist_banners") : new JsonObject();
            String artist = String.valueOf(url.queryParameter("artist_id"));
            return banners.has(artist) ? banners.get(artist) : new JsonObject();
        }
        if (get && parts.length == 3 && parts[0].equals("artists") && parts[2].equals("songs")) {
            // an artist's songs (the singer's page), all on one page: no callback to a next one
            JsonObject answer = new JsonObject();
            JsonArray songs = new JsonArray();
            for (JsonElement song : server.data().getAsJsonArray("songs")) {
                if (parts[1].equals(str(song.getAsJsonObject(), "artist_id"))) {
                    songs.add(song);
                }
            }
            answer.add("song_list", songs);
            return answer;
        }
        if (parts.length >= 2 && parts[0].equals("recordings")) {
            String id = parts[1];
            if (parts.length == 2 && get) {
                return recordingOrRefuse(id);
            }
            if (parts.length == 3 && parts[2].equals("availability")) {
                JsonObject available = new JsonObject();
                available.addProperty("valid", find("recordings", id) != null);
                return available;
            }
            if (parts.length == 3 && parts[2].equals("user-ranking-list") && get) {
                recordingOrRefuse(id);
                return star(id);
            }
            if (parts.length == 3 && parts[2].equals("favorite") && !get) {
                // favoured (POST) or no longer (DELETE)
                recordingOrRefuse(id);
                return favor(id, "POST".equals(method));
            }
            if (parts.length == 3 && parts[2].equals("comment_list")) {
                recordingOrRefuse(id);
                return comments("recording_id", id);
            }
            if (parts.length == 3 && parts[2].equals("comment") && "POST".equals(method)) {
                // a reply names its recording in the body (the path names the comment it answers)
                return comment(body.getAsJsonObject().has("ref_id") ? str(body.getAsJsonObject(), "ref_id") : id, body.getAsJsonObject());
            }
            if (parts.length == 3 && id.equals("comment") && "DELETE".equals(method)) {
                return remove("comments", parts[2]);
            }
            if (parts.length == 4 && id.equals("comment") && parts[3].equals("like") && "POST".equals(method)) {
                // a comment's like ("delta" 1) or its undoing (-1), kept and counted as a recording's
                return like(commentOrRefuse(parts[2]), !"-1".equals(url.queryParameter("delta")));
            }
        }
        if (parts.length == 2 && parts[0].equals("likes")) {
            recordingOrRefuse(parts[1]);
            return like(parts[1], "POST".equals(method));
        }
        if (parts.length == 3 && parts[0].equals("playlists") && parts[2].equals("songs")) {
            return playlist(parts[1]);
        }
        if (parts.length == 2 && parts[0].equals("playlist") && get) {
            return recordingPlaylist(parts[1]);
        }
        return null;
    }

    /** A recording's file (GET /media/NAME, from stubs/localserver/media), or 404. */
    static void sendMedia(HttpExchange exchange) throws IOException {
        File file = new File(MEDIA, new File(exchange.getRequestURI().getPath()).getName());
        byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        System.out.println("[server] GET " + exchange.getRequestURI() + " -> " + (file.isFile() ? 200 : 404));
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".wav") ? "audio/wav" : "application/octet-stream");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the feed ----

    JsonObject feed(Predicate<JsonObject> which, Comparator<JsonObject> order) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : data("feed_posts")) {
            JsonObject post = element.getAsJsonObject();
            if (which.test(post)) {
                posts.add(post);
            }
        }
        posts.sort(order);
        JsonArray list = new JsonArray();
        for (JsonObject post : posts) {
            JsonObject item = new JsonObject();
            item.add("tweet", tweet(post));
            list.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("feed_list", list);
        page.addProperty("post_num", list.size());
        return page;
    }

    Comparator<JsonObject> byTime() {
        return Comparator.comparingLong((JsonObject post) -> post.get("create_time").getAsLong()).reversed();
    }

    /** Most liked, commented and reposted first. */
    Comparator<JsonObject> byScore() {
        return Comparator.comparingInt((JsonObject post) -> likes(str(post, "id")) + comments(post) + reposts(str(post, "id")))
                .reversed().thenComparing(byTime());
    }

    /** A post as the app reads a tweet: its user, its recording or the post it reposts, and its counts. */
    JsonObject tweet(JsonObject post) {
        String id = str(post, "id");
        JsonObject tweet = new JsonObject();
        tweet.addProperty("tweet_id", id);
        tweet.addProperty("tweet_type", str(post, "type"));
        tweet.addProperty("user_id", str(post, "user_id"));
        tweet.add("user", user(find("users", str(post, "user_id"))));
        tweet.addProperty("text", post.has("text") ? str(post, "text") : "");
        tweet.addProperty("create_time", post.get("create_time").getAsLong());
        tweet.addProperty("is_public", true);
        tweet.addProperty("valid", true);
        tweet.addProperty("comment_status", 1);
        if (post.has("images")) {
            tweet.add("images", post.get("images"));
        }
        if (post.has("recording_id")) {
            tweet.add("recording", recording(find("recordings", str(post, "recording_id"))));
        }
        if (post.has("repost_id")) {
            JsonObject origin = find("feed_posts", str(post, "repost_id"));
            if (origin != null) {
                tweet.add("repost", tweet(origin));
            }
        }
        tweet.addProperty("like_num", likes(id));
        tweet.addProperty("is_liked", liked(id));
        tweet.addProperty("comment_num", comments(post));
        tweet.addProperty("repost_num", reposts(id));
        tweet.addProperty("is_favored", favored(id));
        return tweet;
    }

    /**
     * A picture post as the picture page reads it: its first picture with the post's text and
     * counts, and its poster; a post that is gone, or holds no picture, refused.
     */
    private JsonObject picture(String id) {
        JsonObject post = picturePost(id);
        JsonObject picture = post.getAsJsonArray("images").get(0).getAsJsonObject();
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.addProperty("image_url", str(picture, "url"));
        image.addProperty("picture_url", str(picture, "url"));
        image.addProperty("desc", post.has("text") ? str(post, "text") : "");
        image.add("width", picture.get("width"));
        image.add("height", picture.get("height"));
        image.addProperty("like_num", likes(id));
        image.addProperty("is_liked", liked(id));
        image.addProperty("comment_count", comments(post));
        image.addProperty("share_count", reposts(id));
        image.addProperty("is_public", true);
        image.addProperty("comment_open", true);
        image.addProperty("is_favored", favored(id));
        JsonObject detail = new JsonObject();
        detail.add("image", image);
        detail.add("user", user(find("users", str(post, "user_id"))));
        return detail;
    }

    private JsonObject picturePost(String id) {
        JsonObject post = id == null ? null : find("feed_posts", id);
        if (post == null || !post.has("images")) {
            throw new AppServer.Refusal(404, 4008, "This picture has been deleted");
        }
        return post;
    }

    /** Keeps a comment on a picture post ({"image_id", "comment"}), or a reply to the comment that "parent_id" names. */
    private JsonObject pictureComment(JsonObject request) {
        JsonObject post = picturePost(str(request, "image_id"));
        JsonObject parent = request.has("parent_id") ? find("comments", str(request, "parent_id")) : null;
        JsonObject item = commentItem(keep("tweet_id", str(post, "id"), str(request, "comment"), parent == null ? null : str(parent, "user_id")));
        item.addProperty("image_id", str(post, "id"));
        return item;
    }

    private JsonObject user(JsonObject user) {
        JsonObject model = user.deepCopy();
        String me = server.sessionUserId();
        model.addProperty("is_followed", followees(me).contains(str(user, "id")));
        JsonObject family = server.familyOfUser(str(user, "id"));
        if (family != null) {
            model.add("family", family);
        }
        return model;
    }

    List<String> followees(String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement element : data("follows")) {
            if (userId.equals(str(element.getAsJsonObject(), "follower"))) {
                ids.add(str(element.getAsJsonObject(), "followee"));
            }
        }
        return ids;
    }

    /** Each singer's best recording post (by likes, comments and reposts), the best singers first. */
    private JsonObject risingStars() {
        List<String> ranked = new ArrayList<>();
        List<JsonObject> recordings = new ArrayList<>();
        for (JsonElement element : data("feed_posts")) {
            if (element.getAsJsonObject().has("recording_id")) {
                recordings.add(element.getAsJsonObject());
            }
        }
        recordings.sort(byScore());
        for (JsonObject post : recordings) {
            if (ranked.stream().noneMatch(id -> str(find("feed_posts", id), "user_id").equals(str(post, "user_id")))) {
                ranked.add(str(post, "id"));
            }
        }
        return feed(post -> ranked.contains(str(post, "id")), byScore());
    }

    /**
     * The users near the asking one (the query's position, else the signed-in user's kept one in
     * "user_locations"), nearest first, each with the distance and its recording posts; users with
     * no kept position, and the asking user, are not listed.
     */
    private JsonObject nearby(HttpUrl url) {
        JsonObject places = server.data().has("user_locations") ? server.data().getAsJsonObject("user_locations") : new JsonObject();
        String me = server.sessionUserId();
        double latitude = Double.parseDouble(url.queryParameter("latitude") == null ? "0" : url.queryParameter("latitude"));
        double longitude = Double.parseDouble(url.queryParameter("longitude") == null ? "0" : url.queryParameter("longitude"));
        if (latitude == 0 && longitude == 0 && places.has(me)) {
            latitude = places.getAsJsonObject(me).get("latitude").getAsDouble();
            longitude = places.getAsJsonObject(me).get("longitude").getAsDouble();
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement element : data("users")) {
            JsonObject user = element.getAsJsonObject();
            if (places.has(str(user, "id")) && !str(user, "id").equals(me)) {
                JsonObject place = places.getAsJsonObject(str(user, "id"));
                JsonObject shown = user(user);
                shown.addProperty("km", kilometres(latitude, longitude, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()));
                near.add(shown);
            }
        }
        near.sort(Comparator.comparingDouble(user -> user.get("km").getAsDouble()));
        JsonArray list = new JsonArray();
        for (JsonObject user : near) {
            user.addProperty("distance", String.format(Locale.ROOT, "%.1f km", user.remove("km").getAsDouble()));
            JsonArray records = new JsonArray();
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement post : data("feed_posts")) {
                if (str(user, "id").equals(str(post.getAsJsonObject(), "user_id")) && post.getAsJsonObject().has("recording_id")) {
                    posts.add(post.getAsJsonObject());
                }
            }
            posts.sort(byTime());
            for (JsonObject post : posts) {
                JsonObject item = new JsonObject();
                item.add("tweet", tweet(post));
                records.add(item);
            }
            JsonObject item = new JsonObject();
            item.add("user", user);
            item.add("records", records);
            list.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("feed_list", list);
        page.addProperty("post_num", list.size());
        return page;
    }

    /** The great-circle distance between two positions. */
    private static double kilometres(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- recordings ----

    /** {"recording", "song", "user"} of a recording, with its file's address and counts. */
    JsonObject recording(JsonObject recording) {
        String id = str(recording, "id");
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        bean.addProperty("user_id", str(recording, "user_id"));
        bean.addProperty("song_id", str(recording, "song_id"));
        bean.addProperty("media_type", str(recording, "media_type"));
        bean.addProperty("media_url", server.getAddress() + "/media/" + str(recording, "file"));
        bean.addProperty("duration", recording.get("duration").getAsInt());
        bean.addProperty("likes", likes(id));
        bean.addProperty("has_liked", liked(id));
        bean.addProperty("has_favored", favored(id));
        bean.addProperty("is_public", true);
        bean.addProperty("comment_status", 1);
        for (JsonElement post : data("feed_posts")) {
            if (id.equals(str(post.getAsJsonObject(), "recording_id"))) {
                bean.addProperty("sm_id", str(post.getAsJsonObject(), "id"));
            }
        }
        JsonObject song = find("songs", str(recording, "song_id"));
        bean.addProperty("song_name", song == null ? str(recording, "title") : str(song, "title"));
        JsonObject recordings = new JsonObject();
        recordings.add("recording", bean);
        recordings.add("song", song);
        recordings.add("user", user(find("users", str(recording, "user_id"))));
        recordings.add("star", star(id));
        return recordings;
    }

    /** A recording's gifts: the starlight that they brought and their givers, the most giving first. */
    private JsonObject star(String recordingId) {
        long starlight = 0;
        Map<String, Long> given = new HashMap<>();
        JsonObject live = server.data().getAsJsonObject("live");
        for (JsonElement element : live == null ? new JsonArray() : live.getAsJsonArray("gifts")) {
            JsonObject gift = element.getAsJsonObject();
            if (recordingId.equals(str(gift, "live_id"))) {
                starlight += gift.get("diamonds").getAsLong();
                given.merge(str(gift, "from"), gift.get("diamonds").getAsLong(), Long::sum);
            }
        }
        List<String> givers = new ArrayList<>(given.keySet());
        givers.sort(Comparator.comparing((String giver) -> given.get(giver)).reversed());
        JsonArray users = new JsonArray();
        for (String giver : givers) {
            users.add(user(find("users", giver)));
        }
        JsonObject star = new JsonObject();
        star.addProperty("starlight", starlight);
        star.add("users", users);
        return star;
    }

    /** The id of a kept comment; one that is gone is refused. */
    private String commentOrRefuse(String id) {
        if (find("comments", id) == null) {
            throw new AppServer.Refusal(404, 404, "This comment has been deleted");
        }
        return id;
    }

    /** A recording that is gone is refused as the app's recording page expects (its code 200010, "deleted"). */
    private JsonObject recordingOrRefuse(String id) {
        JsonObject recording = find("recordings", id);
        if (recording == null) {
            throw new AppServer.Refusal(404, 200010, "This recording has been deleted");
        }
        return recording(recording);
    }

    // ---- comments, likes, reposts ----

    /** The comments on the recording or picture post (the post's own) whose id stands under "on", newest first; a picture's carry its "image_id". */
    private JsonObject comments(String on, String id) {
        JsonArray list = new JsonArray();
        JsonArray kept = data("comments");
        for (int i = kept.size() - 1; i >= 0; i--) {
            JsonObject comment = kept.get(i).getAsJsonObject();
            if (id.equals(str(comment, on))) {
                JsonObject item = commentItem(comment);
                if (on.equals("tweet_id")) {
                    item.addProperty("image_id", id);
                }
                list.add(item);
            }
        }
        JsonObject page = new JsonObject();
        page.add("data", list);
        page.add("hot_comment", new JsonArray());
        page.addProperty("comment_num", list.size());
        page.addProperty("comment_status", 1);
        return page;
    }

    private JsonObject commentItem(JsonObject comment) {
        JsonObject item = new JsonObject();
        item.addProperty("comment_id", str(comment, "id"));
        item.addProperty("recording_id", str(comment, "recording_id"));
        item.addProperty("comment", str(comment, "content"));
        item.addProperty("create_time", comment.get("create_time").getAsLong());
        item.addProperty("like_count", likes(str(comment, "id")));
        item.addProperty("is_liked", liked(str(comment, "id")));
        item.add("user", user(find("users", str(comment, "user_id"))));
        if (comment.has("reply_to")) {
            item.add("reply_user", user(find("users", str(comment, "reply_to"))));
        }
        return item;
    }

    /** Keeps a comment or reply ({"content"[, "owner_id"]}) on a recording. */
    private JsonObject comment(String recordingId, JsonObject request) {
        recordingOrRefuse(recordingId);
        return commentItem(keep("recording_id", recordingId, str(request, "content"), str(request, "owner_id")));
    }

    /** Keeps the signed-in user's comment (a reply when replyTo is a user's id); an empty one is refused. */
    private JsonObject keep(String on, String id, String text, String replyTo) {
        String content = text == null ? "" : text.trim();
        if (content.isEmpty()) {
            throw new AppServer.Refusal(400, 400, "The comment is empty");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c-new-" + nextId++);
        comment.addProperty(on, id);
        comment.addProperty("user_id", server.sessionUserId());
        comment.addProperty("content", content);
        comment.addProperty("create_time", System.currentTimeMillis() / 1000);
        if (replyTo != null && !replyTo.isEmpty()) {
            comment.addProperty("reply_to", replyTo);
        }
        data("comments").add(comment);
        return comment;
    }

    /** The post that ?sm_id= (or ?record_id=) names; one that is gone is refused (404, "deleted"). */
    private JsonObject postOrRefuse(HttpUrl url) {
        String recordingId = url.queryParameter("record_id");
        for (JsonElement element : data("feed_posts")) {
            JsonObject post = element.getAsJsonObject();
            if (recordingId != null ? recordingId.equals(str(post, "recording_id")) : str(post, "id").equals(url.queryParameter("sm_id"))) {
                return post;
            }
        }
        throw new AppServer.Refusal(404, 404, "This post has been deleted");
    }

    /** A post's comments, newest first, as its detail page reads them. */
    private JsonObject tweetComments(JsonObject post) {
        String on = post.has("recording_id") ? "recording_id" : "tweet_id";
        String id = post.has("recording_id") ? str(post, "recording_id") : str(post, "id");
        JsonArray list = new JsonArray();
        for (JsonElement element : data("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (id.equals(str(comment, on))) {
                list.add(tweetComment(comment, str(post, "id")));
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("comments", newestFirst);
        page.add("hot_comments", new JsonArray());
        page.addProperty("total", list.size());
        return page;
    }

    /** A post's comments, newest first, as another version's comment list reads them ({"comments", "next"}: one page). */
    private JsonObject contentComments(JsonObject post) {
        String on = post.has("recording_id") ? "recording_id" : "tweet_id";
        String id = post.has("recording_id") ? str(post, "recording_id") : str(post, "id");
        JsonArray list = new JsonArray();
        JsonArray kept = data("comments");
        for (int i = kept.size() - 1; i >= 0; i--) {
            JsonObject comment = kept.get(i).getAsJsonObject();
            if (id.equals(str(comment, on))) {
                list.add(contentComment(comment, str(post, "id")));
            }
        }
        JsonObject page = new JsonObject();
        page.add("comments", list);
        return page;
    }

    private JsonObject contentComment(JsonObject comment, String postId) {
        JsonObject item = new JsonObject();
        item.addProperty("comment_id", str(comment, "id"));
        item.addProperty("sm_id", postId);
        item.addProperty("comment", str(comment, "content"));
        item.addProperty("user_id", str(comment, "user_id"));
        item.addProperty("num_likes", likes(str(comment, "id")));
        item.addProperty("is_liked", liked(str(comment, "id")));
        item.add("comment_user", user(find("users", str(comment, "user_id"))));
        if (comment.has("reply_to")) {
            item.addProperty("reply_user_id", str(comment, "reply_to"));
            item.add("reply_user", user(find("users", str(comment, "reply_to"))));
        }
        return item;
    }

    private JsonObject tweetComment(JsonObject comment, String postId) {
        JsonObject item = new JsonObject();
        item.addProperty("comment_id", str(comment, "id"));
        item.addProperty("sm_id", postId);
        item.addProperty("content", str(comment, "content"));
        item.addProperty("create_time", comment.get("create_time").getAsLong());
        item.addProperty("like_num", likes(str(comment, "id")));
        item.addProperty("is_liked", liked(str(comment, "id")));
        item.add("user", user(find("users", str(comment, "user_id"))));
        if (comment.has("reply_to")) {
            item.add("reply_user", user(find("users", str(comment, "reply_to"))));
        }
        return item;
    }

    /** The signed-in user likes (or no longer likes) a post, recording or comment, once. */
    private JsonObject like(String targetId, boolean like) {
        String me = server.sessionUserId();
        JsonArray likes = data("likes");
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject kept = likes.get(i).getAsJsonObject();
            if (targetId.equals(str(kept, "target")) && me.equals(str(kept, "user_id"))) {
                likes.remove(i);
            }
        }
        if (like) {
            JsonObject kept = new JsonObject();
            kept.addProperty("target", targetId);
            kept.addProperty("user_id", me);
            likes.add(kept);
        }
        return new JsonObject();
    }

    /** A repost of a post by the signed-in user: a post of its own, shown in its followers' feeds. */
    private JsonObject repost(JsonObject request) {
        if (find("feed_posts", str(request, "repost_id")) == null) {
            throw new AppServer.Refusal(404, 404, "This post has been deleted");
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", String.valueOf(data("feed_posts").size() + 1));
        post.addProperty("user_id", server.sessionUserId());
        post.addProperty("type", "repost");
        post.addProperty("repost_id", str(request, "repost_id"));
        post.addProperty("text", request.has("text") && !request.get("text").isJsonNull() ? str(request, "text") : "");
        post.addProperty("create_time", System.currentTimeMillis() / 1000);
        data("feed_posts").add(post);
        return tweet(post);
    }

    /** The signed-in user favours (or no longer favours) a post, picture or recording, once. */
    private JsonObject favor(String targetId, boolean favor) {
        String me = server.sessionUserId();
        JsonArray favorites = data("favorites");
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject kept = favorites.get(i).getAsJsonObject();
            if (targetId.equals(str(kept, "target")) && me.equals(str(kept, "user_id"))) {
                favorites.remove(i);
            }
        }
        if (favor) {
            JsonObject kept = new JsonObject();
            kept.addProperty("target", targetId);
            kept.addProperty("user_id", me);
            favorites.add(kept);
        }
        return new JsonObject();
    }

    private boolean favored(String targetId) {
        for (JsonElement element : data("favorites")) {
            JsonObject favorite = element.getAsJsonObject();
            if (targetId.equals(str(favorite, "target")) && server.sessionUserId().equals(str(favorite, "user_id"))) {
                return true;
            }
        }
        return false;
    }

    /** Deletes the signed-in user's own post (with its comments); another's, or one that is gone, is refused. */
    private JsonObject deletePost(JsonObject post) {
        if (post == null) {
            throw new AppServer.Refusal(404, 404, "This post has been deleted");
        }
        if (!server.sessionUserId().equals(str(post, "user_id"))) {
            throw new AppServer.Refusal(403, 403, "Only its poster can delete a post");
        }
        data("feed_posts").remove(post);
        return new JsonObject();
    }

    private int likes(String targetId) {
        return countWhere("likes", "target", targetId);
    }

    private boolean liked(String targetId) {
        for (JsonElement element : data("likes")) {
            JsonObject like = element.getAsJsonObject();
            if (targetId.equals(str(like, "target")) && server.sessionUserId().equals(str(like, "user_id"))) {
                return true;
            }
        }
        return false;
    }

    private int comments(JsonObject post) {
        return post.has("recording_id") ? countWhere("comments", "recording_id", str(post, "recording_id"))
                : countWhere("comments", "tweet_id", str(post, "id"));
    }

    /** A recording's likes and comments, as a song's hot chart ranks it. */
    int score(String recordingId) {
        return likes(recordingId) + countWhere("comments", "recording_id", recordingId);
    }

    private int countWhere(String collection, String field, String value) {
        int n = 0;
        for (JsonElement element : data(collection)) {
            if (value.equals(str(element.getAsJsonObject(), field))) {
                n++;
            }
        }
        return n;
    }

    private int reposts(String postId) {
        int n = 0;
        for (JsonElement element : data("feed_posts")) {
            if (element.getAsJsonObject().has("repost_id") && postId.equals(str(element.getAsJsonObject(), "repost_id"))) {
                n++;
            }
        }
        return n;
    }

    // ---- playlists and search ----

    /** A user as the search results show one. */
    private JsonObject searchUser(JsonObject user) {
        JsonObject found = new JsonObject();
        found.addProperty("id", str(user, "id"));
        found.addProperty("name", str(user, "stage_name"));
        found.addProperty("profileImage", str(user, "profile_image"));
        found.addProperty("signature", str(user, "signature"));
        found.addProperty("isFollow", followees(server.sessionUserId()).contains(str(user, "id")));
        return found;
    }

    /**
     * The search page's first answer: the songs whose title or artist holds the keyword, the artists and
     * the users whose names hold it (the posts the app asks for on their own); later pages hold nothing more.
     */
    private JsonObject searchAll(String keyword, String page) {
        boolean first = page == null || page.equals("1");
        JsonObject all = new JsonObject();
        JsonArray songs = new JsonArray();
        if (first) {
            songs.addAll(search("songs", "title", keyword, song -> song));
            for (JsonElement bySinger : search("songs", "artist", keyword, song -> song)) {
                if (!songs.contains(bySinger)) {
                    songs.add(bySinger);
                }
            }
        }
        all.add("songs", songs);
        all.add("artists", first ? artists(keyword) : new JsonArray());
        all.add("users", first ? search("users", "stage_name", keyword, this::searchUser) : new JsonArray());
        all.addProperty("showPostTab", true);
        all.addProperty("showTabTopic", true);
        return all;
    }

    /** The artists whose names hold the keyword, once each, as the search results show one. */
    private JsonArray artists(String keyword) {
        JsonArray artists = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonElement song : search("songs", "artist", keyword, song -> song)) {
            if (seen.add(str(song.getAsJsonObject(), "artist_id"))) {
                JsonObject artist = new JsonObject();
                artist.addProperty("id", str(song.getAsJsonObject(), "artist_id"));
                artist.addProperty("name", str(song.getAsJsonObject(), "artist"));
                artist.addProperty("isArtist", true);
                artists.add(artist);
            }
        }
        return artists;
    }

    /** A playlist's songs ({"song_list"}). */
    private JsonObject playlist(String id) {
        JsonObject playlist = find("playlists", id);
        if (playlist == null) {
            throw new AppServer.Refusal(404, 404, "This playlist does not exist");
        }
        JsonObject answer = new JsonObject();
        JsonArray songs = new JsonArray();
        for (JsonElement songId : playlist.getAsJsonArray("song_ids")) {
            JsonObject song = find("songs", songId.getAsString());
            if (song != null) {
                songs.add(song);
            }
        }
        answer.add("song_list", songs);
        return answer;
    }

    /** A playlist of recordings ({"playlist": its name, counts and recordings in order}). */
    private JsonObject recordingPlaylist(String id) {
        JsonObject kept = find("recording_playlists", id);
        if (kept == null) {
            throw new AppServer.Refusal(404, 404, "This playlist does not exist");
        }
        JsonArray recordings = new JsonArray();
        for (JsonElement recordingId : kept.getAsJsonArray("recording_ids")) {
            JsonObject recording = find("recordings", recordingId.getAsString());
            if (recording != null) {
                recordings.add(recording(recording));
            }
        }
        JsonObject playlist = new JsonObject();
        playlist.addProperty("playlist_id", id);
        playlist.addProperty("name", str(kept, "name"));
        playlist.addProperty("cover_image", kept.has("cover_image") ? str(kept, "cover_image") : "");
        playlist.addProperty("total_view", kept.has("views") ? kept.get("views").getAsLong() : 0);
        playlist.addProperty("recording_num", recordings.size());
        playlist.add("recording_list", recordings);
        JsonObject answer = new JsonObject();
        answer.add("playlist", playlist);
        return answer;
    }

    /** The items of a collection whose field holds the keyword (any case). */
    private JsonArray search(String collection, String field, String keyword, java.util.function.Function<JsonObject, JsonObject> shown) {
        String wanted = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : data(collection)) {
            JsonObject item = element.getAsJsonObject();
            if (!wanted.isEmpty() && item.has(field) && str(item, field).toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(shown.apply(item));
            }
        }
        return found;
    }

    // ---- the data ----

    private JsonArray data(String collection) {
        if (!server.data().has(collection)) {
            server.data().add(collection, new JsonArray());
        }
        return server.data().getAsJsonArray(collection);
    }

    JsonObject find(String collection, String id) {
        for (JsonElement element : data(collection)) {
            if (id != null && id.equals(str(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject remove(String collection, String id) {
        JsonObject item = find(collection, id);
        if (item == null) {
            throw new AppServer.Refusal(404, 404, "not found");
        }
        data(collection).remove(item);
        return new JsonObject();
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
