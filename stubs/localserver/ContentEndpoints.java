package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the server stand-in (see AppServer): the endpoints of the song library's list pages,
 * answered from the songs that the server keeps ("songs"; the later in the data, the newer). The
 * new songs (newest first) and the most sung ones (by their "sing_count"), the free and the VIP
 * songs ("is_vip"), each hot (most sung first) or new; the artists page: the most popular artists
 * (by how often their songs were sung) and a label of each song category ("song_categories"), whose
 * address lists the category's artists (/artists?category=ID; the popular ones: /artists?sort=hot).
 * The duets page ("duets"): its banner and feature card as kept, and its sections of songs to
 * sing a duet of (the stars' and the digital stars'), each opening the song's page.
 * A props' page ("props") and a video template's ("group_templates"): the props or template, its
 * uses (the posts that name it, "props_id" or "tpl_id") and its tab of those posts.
 * Each list is one page: its "callback" names no next one.
 */
public final class ContentEndpoints implements AppServer.Endpoints {

    private final AppServer server;

    public ContentEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if (!"GET".equals(method)) {
            return null;
        }
        switch (path) {
            case "/songs/new":
                return songs(song -> true, false);
            case "/songs/most-sung":
                return songs(song -> true, true);
            case "/songs/recommend/exit":
                // the songs recommended when a take ends (SMSongsRecommendManager): the most sung
                return songs(song -> true, true);
            case "/songs/free/hot":
                return songs(song -> !vip(song), true);
            case "/songs/free/new":
                return songs(song -> !vip(song), false);
            case "/songs/vip/hot":
                return songs(this::vip, true);
            case "/songs/vip/new":
                return songs(this::vip, false);
            case "/promotion/duet":
                return duets();
            case "/sm/props/detail":
                return props(url.queryParameter("props_id"));
            case "/sm/props/videos":
                return made("props_id", url.queryParameter("props_id"));
            case "/sm/video/tpl/detail":
                return template(url.queryParameter("tpl_id"));
            case "/sm/video/tpl/videos":
                return made("tpl_id", url.queryParameter("tpl_id"));
            case "/feeds/sing/library/artist":
                return artistSections();
            case "/artists":
                JsonObject page = new JsonObject();
                String category = url.queryParameter("category");
                page.add("artist_list", artists(song -> category == null || category.equals(str(song, "category"))));
                page.addProperty("callback", "");
                return page;
            default:
                return null;
        }
    }

    private boolean vip(JsonObject song) {
        return song.has("is_vip") && song.get("is_vip").getAsBoolean();
    }

    /** {"song_list", "callback"}: the songs that pass, most sung first (hot) or newest first. */
    private JsonObject songs(Predicate<JsonObject> which, boolean hot) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement song : server.data().getAsJsonArray("songs")) {
            if (which.test(song.getAsJsonObject())) {
                found.add(0, song.getAsJsonObject());
            }
        }
        if (hot) {
            found.sort(Comparator.comparingInt((JsonObject song) -> song.get("sing_count").getAsInt()).reversed());
        }
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        answer.add("song_list", list);
        answer.addProperty("callback", "");
        return answer;
    }

    /** The artists of the songs that pass, the most sung first (their songs' sing counts summed). */
    private JsonArray artists(Predicate<JsonObject> which) {
        Map<String, JsonObject> artists = new LinkedHashMap<>();
        Map<String, Integer> sung = new LinkedHashMap<>();
        for (JsonElement element : server.data().getAsJsonArray("songs")) {
            JsonObject song = element.getAsJsonObject();
            if (!which.test(song)) {
                continue;
            }
            String id = str(song, "artist_id");
            if (!artists.containsKey(id)) {
                JsonObject artist = new JsonObject();
                artist.addProperty("id", id);
                artist.addProperty("artist_id", id);
                artist.addProperty("name", str(song, "artist"));
                artist.addProperty("is_artist", true);
                artists.put(id, artist);
            }
            sung.merge(id, song.get("sing_count").getAsInt(), Integer::sum);
        }
        List<String> ids = new ArrayList<>(artists.keySet());
        ids.sort(Comparator.comparingInt((String id) -> sung.get(id)).reversed());
        JsonArray list = new JsonArray();
        ids.forEach(id -> list.add(artists.get(id)));
        return list;
    }

    /** The artists page: the most popular artists, then the labels of the song categories. */
    private JsonArray artistSections() {
        JsonArray sections = new JsonArray();
        JsonObject popular = new JsonObject();
        popular.addProperty("container_title", "Most popular");
        popular.addProperty("action_url", "/artists?sort=hot");
        popular.add("artist_list", artists(song -> true));
        sections.add(popular);
        JsonObject labels = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement category : server.data().getAsJsonArray("song_categories")) {
            JsonObject label = new JsonObject();
            label.addProperty("text", str(category.getAsJsonObject(), "name"));
            label.addProperty("url", "/artists?category=" + str(category.getAsJsonObject(), "id"));
            list.add(label);
        }
        labels.add("label_list", list);
        sections.add(labels);
        return sections;
    }

    /** The duets page: banner, feature card and the sections' songs as duet cells. */
    private JsonObject duets() {
        JsonObject kept = server.data().getAsJsonObject("duets");
        JsonObject answer = new JsonObject();
        answer.add("banner", kept.get("banner"));
        answer.add("feature", kept.get("feature"));
        for (String section : new String[]{"recommend", "digital_star"}) {
            JsonArray cells = new JsonArray();
            for (JsonElement songId : kept.getAsJsonArray(section)) {
                for (JsonElement song : server.data().getAsJsonArray("songs")) {
                    if (songId.getAsString().equals(str(song.getAsJsonObject(), "id"))) {
                        JsonObject cell = new JsonObject();
                        String link = HttpUrl.get("http://songdetail/").newBuilder()
                                .addQueryParameter("songId", songId.getAsString())
                                .addQueryParameter("songName", str(song.getAsJsonObject(), "title")).build().toString();
                        cell.addProperty("url", link.replace("http://", "imy://"));
                        cell.addProperty("url_join", link.replace("http://", "imy://"));
                        cell.addProperty("desc", str(song.getAsJsonObject(), "title"));
                        cells.add(cell);
                    }
                }
            }
            answer.add(section, cells);
        }
        answer.addProperty("callback", "");
        return answer;
    }

    /** A props with its uses counted and its one tab, the posts made with it; an unknown one refused. */
    private JsonObject props(String id) {
        for (JsonElement kept : server.data().getAsJsonArray("props")) {
            if (String.valueOf(id).equals(str(kept.getAsJsonObject(), "props_id"))) {
                JsonObject props = kept.getAsJsonObject().deepCopy();
                props.addProperty("use_num", made("props_id", id).getAsJsonArray("feed_list").size());
                JsonObject answer = new JsonObject();
                answer.add("props", props);
                answer.add("tabs", videosTab("props_" + id, "/sm/props/videos?props_id=" + id));
                return answer;
            }
        }
        throw new AppServer.Refusal(404, 6001, "This props is gone");
    }

    /** A video template with its uses counted and its one tab, the posts made with it; an unknown one refused. */
    private JsonObject template(String id) {
        for (JsonElement kept : server.data().getAsJsonArray("group_templates")) {
            if (String.valueOf(id).equals(str(kept.getAsJsonObject(), "tpl_id"))) {
                JsonObject template = kept.getAsJsonObject().deepCopy();
                template.addProperty("tpl_cover", server.getAddress() + "/media/" + str(template, "tpl_cover"));
                template.addProperty("use_num", made("tpl_id", id).getAsJsonArray("feed_list").size());
                JsonObject answer = new JsonObject();
                answer.add("tpl", template);
                answer.add("tabs", videosTab("tpl_" + id, "/sm/video/tpl/videos?tpl_id=" + id));
                return answer;
            }
        }
        throw new AppServer.Refusal(404, 404, "This template is gone");
    }

    /** The one tab of a props' or template's page: the posts made with it. */
    private static JsonArray videosTab(String key, String callback) {
        JsonObject tab = new JsonObject();
        tab.addProperty("id", 1);
        tab.addProperty("name", "Videos");
        tab.addProperty("key", key);
        tab.addProperty("callback", callback);
        JsonArray tabs = new JsonArray();
        tabs.add(tab);
        return tabs;
    }

    /** The posts made with a props or a template (field: "props_id" or "tpl_id"), each as the feed sends a post ({"tweet"}). */
    private JsonObject made(String field, String id) {
        JsonArray posts = new JsonArray();
        for (JsonElement post : server.data().getAsJsonArray("feed_posts")) {
            if (String.valueOf(id).equals(str(post.getAsJsonObject(), field))) {
                JsonObject item = new JsonObject();
                item.add("tweet", new FeedEndpoints(server).tweet(post.getAsJsonObject()));
                posts.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("feed_list", posts);
        answer.addProperty("callback", "");
        return answer;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
