package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The live part's endpoints of the server stand-in: the live rankings, counted from the gifts that
 * the server keeps (data.json's "live" key: "gifts", each {from, to, live_id, diamonds, at} with
 * "at" in epoch seconds, and the rankings' "rank_tips").
 * <ul>
 * <li>GET /live/ranking/top-rank?type=diamonds_got|gifts_sent&amp;time=daily|weekly|monthly&amp;page=N: the
 * users who received (or sent) the most diamonds since the start of the day (UTC), in the last 7 or
 * the last 30 days;</li>
 * <li>GET /live/ranking/star/{host}?[live_id=L&amp;]time=...&amp;page=N: who gave the host most, in live L
 * (time "current"), in the last 24 hours (time "24") or ever.</li>
 * </ul>
 * A page holds PAGE_SIZE users; its callback is the address of the next page, empty on the last.
 */
final class LiveEndpoints implements AppServer.Endpoints {

    static final int PAGE_SIZE = 20;
    private static final long DAY = 24 * 3600;

    private final AppServer server;

    LiveEndpoints(AppServer server) {
        this.server = server;
    }

    private JsonObject live() {
        return server.data().getAsJsonObject("live");
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if (!"GET".equals(method)) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        int page = Math.max(1, Integer.parseInt(Objects.toString(url.queryParameter("page"), "1")));
        String time = Objects.toString(url.queryParameter("time"), "");
        if (path.equals("/live/ranking/top-rank")) {
            boolean got = "diamonds_got".equals(url.queryParameter("type"));
            long since = "daily".equals(time) ? now - now % DAY : now - ("weekly".equals(time) ? 7 : 30) * DAY;
            JsonObject ranking = rank(got ? "to" : "from", null, null, since, url, page);
            ranking.add("tips", live().get("rank_tips"));
            return ranking;
        }
        if (path.startsWith("/live/ranking/star/")) {
            String host = path.substring("/live/ranking/star/".length());
            String liveId = "current".equals(time) ? url.queryParameter("live_id") : null;
            long since = "24".equals(time) ? now - DAY : 0;
            return rank("from", host, liveId, since, url, page);
        }
        return null;
    }

    /**
     * Sums the diamonds of the gifts since since (to host, and in liveId, when given) per user of
     * field ("from" or "to"), highest first, and answers the page's users.
     */
    private JsonObject rank(String field, String host, String liveId, long since, HttpUrl url, int page) {
        Map<String, Long> scores = new LinkedHashMap<>();
        for (JsonElement element : live().getAsJsonArray("gifts")) {
            JsonObject gift = element.getAsJsonObject();
            if (gift.get("at").getAsLong() < since
                    || host != null && !host.equals(gift.get("to").getAsString())
                    || liveId != null && !liveId.equals(gift.get("live_id").getAsString())) {
                continue;
            }
            scores.merge(gift.get(field).getAsString(), gift.get("diamonds").getAsLong(), Long::sum);
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(scores.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray users = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(ranked.size(), page * PAGE_SIZE); i++) {
            JsonObject profile = server.profile(ranked.get(i).getKey());
            JsonObject user = new JsonObject();
            user.add("user_info", profile == null ? new JsonObject() : profile.get("user"));
            user.addProperty("score", ranked.get(i).getValue());
            users.add(user);
        }
        JsonObject ranking = new JsonObject();
        ranking.add("user_list", users);
        ranking.addProperty("score_type", "to".equals(field) ? 1 : 0);
        boolean more = ranked.size() > page * PAGE_SIZE;
        HttpUrl next = url.newBuilder().setQueryParameter("page", String.valueOf(page + 1)).build();
        ranking.addProperty("callback", more ? next.encodedPath() + "?" + next.encodedQuery() : "");
        return ranking;
    }
}
