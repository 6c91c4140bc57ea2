package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.HttpUrl;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice rooms' (voicex) endpoints of the server stand-in (AppServer), answered from data.json's
 * "voicex" key: the signed-in user's level page (the level that the user's experience reaches on
 * the "levels" ladder, its tasks, finished by the user or not ("finished_tasks"), and the level rewards)
 * and the me tab's profile (the user with the counts of its fans, followees and friends, from "follows", and the links of
 * its entries from "me_links"), and the party rooms' rankings: the rooms, the stars (who received) and
 * the gifters (who sent) ranked by the diamonds of the party room gifts (the gifts that the live part
 * keeps, "gifts" of data's "live", of work_type 2: live_id is the room) in this week or month (UTC, weeks
 * from Monday) or the one before (history), with the rules of "rank_rules", and the room tab's rank
 * entrances (each ranking's first three this week), and a room's star page (its gifts' receivers or
 * senders, of today or in all).
 */
final class VoiceEndpoints implements AppServer.Endpoints {

    /** The gifts' work type of a party room. */
    private static final String PARTY_ROOM = "2";
    /** The most rows that a ranking lists. */
    private static final int RANK_LIMIT = 20;
    private static final String[] RANKINGS = {"rooms", "stars", "gifters"};

    private final AppServer server;

    VoiceEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        String me = server.sessionUserId();
        if ("GET".equals(method) && path.equals("/users/level")) {
            return level(me);
        }
        if ("GET".equals(method) && path.equals("/users/me")) {
            return meTab(me);
        }
        path = path.replaceFirst("^/go-service-v1", "");
        if ("GET".equals(method) && path.equals("/ktv/room-ranking")) {
            return ranking("rooms", url.queryParameter("category"), "true".equals(url.queryParameter("history")), null);
        }
        if ("GET".equals(method) && path.equals("/ktv/user-ranking")) {
            return ranking(url.queryParameter("room_id") == null ? url.queryParameter("ranking_type") : "room",
                    url.queryParameter("category"), "true".equals(url.queryParameter("history")), url.queryParameter("room_id"));
        }
        if ("POST".equals(method) && path.equals("/ktv/room-top-ranking")) {
            return ranking("room", "week", false, url.queryParameter("room_id"));
        }
        if ("GET".equals(method) && path.matches("/ktv/ranking/room/\\d+")) {
            return roomStars(path.substring(path.lastIndexOf('/') + 1), url.queryParameter("type"), url.queryParameter("time"));
        }
        return null;
    }

    private JsonObject voicex() {
        return server.data().getAsJsonObject("voicex");
    }

    /** The user's level from the experience that the data keeps, with its tasks and the rewards. */
    private JsonObject level(String userId) {
        JsonObject voicex = voicex();
        JsonObject exps = voicex.getAsJsonObject("exp");
        int exp = exps.has(userId) ? exps.get(userId).getAsInt() : 0;
        JsonArray levels = voicex.getAsJsonArray("levels");
        int index = 0;
        while (index + 1 < levels.size() && exp >= levels.get(index + 1).getAsJsonObject().get("exp").getAsInt()) {
            index++;
        }
        JsonObject current = levels.get(index).getAsJsonObject();
        JsonObject next = levels.get(Math.min(index + 1, levels.size() - 1)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("level", current.get("level").getAsInt());
        answer.addProperty("pre_exp", current.get("exp").getAsInt());
        answer.addProperty("exp", exp);
        answer.addProperty("total_exp", next.get("exp").getAsInt());
        answer.addProperty("next_level", next.get("level").getAsInt());
        answer.addProperty("max_level", levels.get(levels.size() - 1).getAsJsonObject().get("level").getAsInt());
        JsonArray tasks = new JsonArray();
        boolean allFinished = true;
        for (JsonElement element : voicex.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject().deepCopy();
            boolean finished = false;
            for (JsonElement done : voicex.getAsJsonArray("finished_tasks")) {
                JsonObject entry = done.getAsJsonObject();
                finished |= userId.equals(entry.get("user_id").getAsString()) && task.get("id").getAsInt() == entry.get("task_id").getAsInt();
            }
            task.addProperty("is_finished", finished);
            allFinished &= finished;
            tasks.add(task);
        }
        answer.add("tasks", tasks);
        answer.add("rewards", voicex.getAsJsonArray("rewards"));
        answer.addProperty("is_all_finished", allFinished);
        return answer;
    }

    /** The user's profile with its counts as the me tab's rows (x_list, as a profile page has them). */
    private JsonObject meTab(String userId) {
        JsonObject profile = server.profile(userId);
        if (profile != null) {
            profile.add("x_list", server.profileRows(userId));
            // the me tab's entries' links (wallet), as the data gives them
            JsonObject voicex = voicex();
            for (String link : voicex != null && voicex.has("me_links") ? voicex.getAsJsonObject("me_links").keySet() : java.util.Set.<String>of()) {
                profile.add(link, voicex.getAsJsonObject("me_links").get(link));
            }
        }
        return profile;
    }

    /** The room tab's rank entrances: each ranking with the pictures of its first three this week. */
    JsonArray rankEntrances() {
        JsonArray entrances = new JsonArray();
        for (String type : RANKINGS) {
            JsonArray pictures = new JsonArray();
            for (JsonElement row : ranking(type, "week", false, null).getAsJsonObject("data").getAsJsonArray("list")) {
                if (pictures.size() < 3) {
                    pictures.add(row.getAsJsonObject().get("rooms".equals(type) ? "cover_img" : "profile_image"));
                }
            }
            JsonObject entrance = new JsonObject();
            entrance.addProperty("type", type);
            entrance.add("data", pictures);
            entrances.add(entrance);
        }
        return entrances;
    }

    /**
     * A ranking ("rooms", "stars" or "gifters"; "room": who gave most in room roomId) of this week or
     * month ("week", "month"), or of the one before: its rows, the most diamonds first, at most
     * RANK_LIMIT, with its end and the server's time and the ranking's rule.
     */
    private JsonObject ranking(String type, String category, boolean history, String roomId) {
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        boolean month = "month".equals(category);
        LocalDate start = month ? today.withDayOfMonth(1) : today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate end = month ? start.plusMonths(1) : start.plusWeeks(1);
        if (history) {
            end = start;
            start = month ? start.minusMonths(1) : start.minusWeeks(1);
        }
        long from = start.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        long until = end.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        String key = "rooms".equals(type) ? "live_id" : "stars".equals(type) ? "to" : "from";
        Map<String, Long> scores = new LinkedHashMap<>();
        JsonObject live = server.data().getAsJsonObject("live");
        for (JsonElement element : live == null ? new JsonArray() : live.getAsJsonArray("gifts")) {
            JsonObject gift = element.getAsJsonObject();
            long at = gift.get("at").getAsLong();
            if (gift.has("work_type") && gift.get("work_type").isJsonPrimitive() && PARTY_ROOM.equals(gift.get("work_type").getAsString()) && at >= from && at < until
                    && (roomId == null || roomId.equals(gift.get("live_id").getAsString()))) {
                scores.merge(gift.get(key).getAsString(), gift.get("diamonds").getAsLong(), Long::sum);
            }
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(scores.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Long> entry : ranked.subList(0, Math.min(RANK_LIMIT, ranked.size()))) {
            JsonObject row = "rooms".equals(type) ? rankedRoom(Long.parseLong(entry.getKey())) : rankedUser(entry.getKey());
            row.addProperty("gold", String.valueOf(entry.getValue()));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("end_time", until);
        data.addProperty("now_time", now);
        data.addProperty("limit_count", RANK_LIMIT);
        JsonObject rules = voicex().getAsJsonObject("rank_rules");
        data.add("rule", rules != null ? rules.get(type) : null);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /**
     * A room's star page: who received ("receive") or sent the most diamonds of the room's gifts, of
     * today (UTC; time "24") or in all, as one page of users and scores, with the ranking's rule.
     */
    private JsonObject roomStars(String roomId, String type, String time) {
        long from = "24".equals(time) ? LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond() : 0;
        boolean receive = "receive".equals(type);
        Map<String, Long> scores = new LinkedHashMap<>();
        JsonObject live = server.data().getAsJsonObject("live");
        for (JsonElement element : live == null ? new JsonArray() : live.getAsJsonArray("gifts")) {
            JsonObject gift = element.getAsJsonObject();
            if (gift.has("work_type") && PARTY_ROOM.equals(gift.get("work_type").getAsString()) && roomId.equals(gift.get("live_id").getAsString())
                    && gift.get("at").getAsLong() >= from) {
                scores.merge(gift.get(receive ? "to" : "from").getAsString(), gift.get("diamonds").getAsLong(), Long::sum);
            }
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(scores.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray users = new JsonArray();
        for (Map.Entry<String, Long> entry : ranked.subList(0, Math.min(RANK_LIMIT, ranked.size()))) {
            JsonObject profile = server.profile(entry.getKey());
            JsonObject row = new JsonObject();
            row.add("user_info", profile != null ? profile.getAsJsonObject("user") : new JsonObject());
            row.addProperty("score", entry.getValue());
            users.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("user_list", users);
        answer.add("description", voicex().getAsJsonObject("rank_rules").getAsJsonObject(receive ? "stars" : "gifters").get("rules"));
        answer.addProperty("callback", "");
        return answer;
    }

    /** A ranked room: its name and cover, open or not. */
    private JsonObject rankedRoom(long roomId) {
        JsonObject row = new JsonObject();
        row.addProperty("room_id", roomId);
        for (JsonElement element : server.data().getAsJsonObject("ktv").getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            if (room.get("id").getAsLong() == roomId) {
                row.add("room_name", room.get("name"));
                row.add("cover_img", room.get("cover_image"));
                row.addProperty("room_status", !room.get("closed").getAsBoolean());
            }
        }
        return row;
    }

    /** A ranked user: name, picture and level, and the open party room that the user is in now. */
    private JsonObject rankedUser(String userId) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", Long.parseLong(userId));
        JsonObject profile = server.profile(userId);
        if (profile != null) {
            row.add("stage_name", profile.getAsJsonObject("user").get("stage_name"));
            row.add("profile_image", profile.getAsJsonObject("user").get("profile_image"));
        }
        row.addProperty("user_level", level(userId).get("level").getAsInt());
        for (JsonElement element : server.data().getAsJsonObject("ktv").getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            if (!room.get("closed").getAsBoolean() && room.getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
                row.add("room_id", room.get("id"));
                row.addProperty("room_status", true);
            }
        }
        return row;
    }
}
