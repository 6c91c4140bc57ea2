package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the server stand-in (see AppServer): the discover page's endpoints, answered from the data
 * that the server keeps. The discover page's sections are its charts, counted from the data: the top
 * works (the recordings of the posts, ranked by their likes, comments and reposts as the feed's
 * charts rank them) and the hot hashtags (the #words of the posts' texts, by how many posts use
 * them), and the top pictures (the picture posts by their likes, comments and reposts, each
 * opening the picture's page). A chart's own page reads it page by page, each page naming the next one. Above the charts,
 * the page's labels (data's "discover_labels", each a link: the contests page's among them); the
 * contests page lists the contests that the server keeps ("contests"), page by page. The search page's
 * suggestions and its topics tab find the hashtags of that chart. The charts' regions are the users'
 * countries (users' "country"): the top works name the signed-in user's, and a region's chart holds
 * the top works of its users. The hashtag square lists that chart's hashtags with their picture posts.
 */
public final class DiscoverEndpoints implements AppServer.Endpoints {

    private static final int PAGE_SIZE = 10;
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final AppServer server;
    /** The feed's part, for its recordings as the app reads them and its ranking of posts. */
    private final FeedEndpoints feed;

    public DiscoverEndpoints(AppServer server) {
        this.server = server;
        this.feed = new FeedEndpoints(server);
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if (!"GET".equals(method)) {
            return null;
        }
        if (path.equals("/search/instant")) {
            return suggestions(url.queryParameter("keyword"));
        }
        if (path.equals("/sm/topic/square")) {
            return square();
        }
        if (path.equals("/sm/search/topics")) {
            return topics(url.queryParameter("keyword"), url.queryParameter("page"));
        }
        if (path.equals("/discover")) {
            JsonArray sections = new JsonArray();
            JsonObject labels = new JsonObject();
            labels.addProperty("type", "label");
            labels.add("list", data("discover_labels"));
            sections.add(labels);
            sections.add(chart("works", 1));
            sections.add(chart("hashtags", 1));
            sections.add(chart("pictures", 1));
            return sections;
        }
        if (path.equals("/contest")) {
            String page = url.queryParameter("page");
            return contests(page == null || page.isEmpty() ? 1 : Integer.parseInt(page));
        }
        if (path.equals("/app/province-list")) {
            // the region that the charts start from: the signed-in user's country
            JsonObject regions = new JsonObject();
            regions.add("location", country(countryOf(server.sessionUserId())));
            return regions;
        }
        String[] parts = path.substring(1).split("/");
        if (parts.length == 2 && parts[0].equals("discover") && !parts[1].equals("countries")) {
            String page = url.queryParameter("page");
            String region = url.queryParameter("province");
            // a region's chart (the chart page's region switch): the top works of the region's users
            return region != null ? chart("works", 1, region) : chart(parts[1], page == null || page.isEmpty() ? 1 : Integer.parseInt(page));
        }
        return null;
    }

    /** A chart's page: its kind, title and entries, and the address of its next page while there is one. */
    private JsonObject chart(String id, int page) {
        return chart(id, page, null);
    }

    /** A chart's page; the top works of one region's users (a country's code) when region is given. */
    private JsonObject chart(String id, int page, String region) {
        JsonObject chart = new JsonObject();
        chart.addProperty("id", id);
        List<JsonElement> entries = new ArrayList<>();
        if (id.equals("works")) {
            chart.addProperty("type", "recording_chart");
            chart.addProperty("title", "Top works");
            chart.addProperty("action_text", "More");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement post : data("feed_posts")) {
                if (post.getAsJsonObject().has("recording_id")
                        && (region == null || region.equals(countryOf(post.getAsJsonObject().get("user_id").getAsString())))) {
                    posts.add(post.getAsJsonObject());
                }
            }
            // the chart names the region that its page's switch starts from (the user's), or the region shown
            String shown = region != null ? region : countryOf(server.sessionUserId());
            if (shown != null) {
                chart.addProperty("region", shown);
                chart.addProperty("name", country(shown).get("name").getAsString());
            }
            posts.sort(feed.byScore());
            for (JsonObject post : posts) {
                JsonObject recording = find("recordings", post.get("recording_id").getAsString());
                if (recording != null) {
                    entries.add(feed.recording(recording));
                }
            }
        } else if (id.equals("hashtags")) {
            chart.addProperty("type", "hashtag_chart");
            chart.addProperty("title", "Hot hashtags");
            chart.addProperty("action_text", "More");
            chart.addProperty("url", "imy://hothashtags?chartId=hashtags&actionTitle=Hot%20hashtags");
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonElement post : data("feed_posts")) {
                JsonElement text = post.getAsJsonObject().get("text");
                Matcher tag = HASHTAG.matcher(text == null || text.isJsonNull() ? "" : text.getAsString());
                while (tag.find()) {
                    counts.merge(tag.group(1).toLowerCase(Locale.ROOT), 1, Integer::sum);
                }
            }
            counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(entry -> {
                JsonObject hashtag = new JsonObject();
                hashtag.addProperty("name", entry.getKey());
                hashtag.addProperty("count", entry.getValue());
                entries.add(hashtag);
            });
        } else if (id.equals("pictures")) {
            chart.addProperty("type", "image_list");
            chart.addProperty("title", "Top pictures");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement post : data("feed_posts")) {
                if (post.getAsJsonObject().has("images")) {
                    posts.add(post.getAsJsonObject());
                }
            }
            posts.sort(feed.byScore());
            for (JsonObject post : posts) {
                JsonObject image = new JsonObject();
                image.addProperty("id", post.get("id").getAsString());
                image.add("picture_url", post.getAsJsonArray("images").get(0).getAsJsonObject().get("url"));
                JsonObject picture = new JsonObject();
                picture.add("image", image);
                picture.add("user", find("users", post.get("user_id").getAsString()));
                entries.add(picture);
            }
        } else {
            throw new AppServer.Refusal(404, 404, "This chart does not exist");
        }
        JsonArray list = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(entries.size(), from + PAGE_SIZE); i++) {
            list.add(entries.get(i));
        }
        if (from + PAGE_SIZE < entries.size()) {
            chart.addProperty("callback", "/discover/" + id + "?page=" + (page + 1));
        }
        chart.add("list", list);
        return chart;
    }

    /** A page of the contests' banners (data's "contests", in the order kept), naming the next page while there is one. */
    private JsonObject contests(int page) {
        JsonArray contests = data("contests");
        JsonArray items = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(contests.size(), from + PAGE_SIZE); i++) {
            items.add(contests.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        if (from + PAGE_SIZE < contests.size()) {
            answer.addProperty("next", "/contest?page=" + (page + 1));
        }
        return answer;
    }

    /** The words suggested while the user types: songs, artists, users and hashtags that hold the keyword. */
    private JsonObject suggestions(String keyword) {
        String wanted = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        JsonObject options = new JsonObject();
        options.add("songs", matching("songs", "title", wanted));
        options.add("artists", matching("songs", "artist", wanted));
        options.add("users", matching("users", "stage_name", wanted));
        JsonArray tags = new JsonArray();
        for (JsonElement hashtag : chart("hashtags", 1).getAsJsonArray("list")) {
            String name = hashtag.getAsJsonObject().get("name").getAsString();
            if (!wanted.isEmpty() && name.contains(wanted)) {
                tags.add("#" + name);
            }
        }
        options.add("tags", tags);
        return options;
    }

    /**
     * The hashtag square (HashtagSummaryActivity): the hot hashtags chart's hashtags, most used first
     * (the first tagged HOT), each with its posts' count and its picture posts; all on one page.
     */
    private JsonObject square() {
        JsonArray items = new JsonArray();
        for (JsonElement hashtag : chart("hashtags", 1).getAsJsonArray("list")) {
            String name = hashtag.getAsJsonObject().get("name").getAsString();
            JsonObject topic = new JsonObject();
            topic.addProperty("topicId", name);
            topic.addProperty("title", "#" + name);
            topic.add("topicNum", hashtag.getAsJsonObject().get("count"));
            topic.addProperty("tagStyle", items.size() == 0 ? 2 : 0);
            JsonArray tweets = new JsonArray();
            for (JsonElement post : data("feed_posts")) {
                JsonElement text = post.getAsJsonObject().get("text");
                Matcher tag = HASHTAG.matcher(text == null || text.isJsonNull() ? "" : text.getAsString());
                boolean tagged = false;
                while (tag.find()) {
                    tagged |= tag.group(1).toLowerCase(Locale.ROOT).equals(name);
                }
                if (tagged && post.getAsJsonObject().has("images")) {
                    JsonObject tweet = new JsonObject();
                    tweet.add("tweet_id", post.getAsJsonObject().get("id"));
                    tweet.add("images", post.getAsJsonObject().get("images"));
                    tweets.add(tweet);
                }
            }
            topic.add("tweetBeans", tweets);
            JsonObject item = new JsonObject();
            item.add("topic", topic);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("feed_list", items);
        answer.addProperty("callback", "");
        return answer;
    }

    /** The search page's topics tab: the hashtags that hold the word (a leading # aside), the most used first, with their posts' count; all on page 1. */
    private JsonObject topics(String keyword, String page) {
        String wanted = keyword == null ? "" : keyword.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        JsonArray topics = new JsonArray();
        for (JsonElement hashtag : chart("hashtags", 1).getAsJsonArray("list")) {
            String name = hashtag.getAsJsonObject().get("name").getAsString();
            if (!wanted.isEmpty() && name.contains(wanted) && (page == null || page.equals("1"))) {
                JsonObject topic = new JsonObject();
                topic.addProperty("topic_id", name);
                topic.addProperty("name", "#" + name);
                topic.add("hot_num", hashtag.getAsJsonObject().get("count"));
                topics.add(topic);
            }
        }
        JsonObject found = new JsonObject();
        found.add("topics", topics);
        return found;
    }

    /** The distinct values of a field of a collection that hold the (lower-case) keyword. */
    private JsonArray matching(String collection, String field, String wanted) {
        JsonArray found = new JsonArray();
        for (JsonElement element : data(collection)) {
            JsonElement value = element.getAsJsonObject().get(field);
            if (!wanted.isEmpty() && value != null && value.getAsString().toLowerCase(Locale.ROOT).contains(wanted)
                    && !found.contains(value)) {
                found.add(value);
            }
        }
        return found;
    }

    /** The country that a user is from (data's users' "country", a code), or null. */
    private String countryOf(String userId) {
        JsonObject user = find("users", userId);
        return user == null || !user.has("country") ? null : user.get("country").getAsString();
    }

    /** A country as the app reads one: its code and its name in English (none for a null code). */
    private static JsonObject country(String code) {
        if (code == null) {
            return null;
        }
        JsonObject country = new JsonObject();
        country.addProperty("code", code);
        country.addProperty("name", new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        return country;
    }

    private JsonArray data(String collection) {
        JsonArray items = server.data().getAsJsonArray(collection);
        return items == null ? new JsonArray() : items;
    }

    private JsonObject find(String collection, String id) {
        for (JsonElement element : data(collection)) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
