package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.framework.smgateway.server.RoomGatewayStandIn;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The live part's endpoints of the server stand-in: gifts, balances and the live rankings, from what
 * the server keeps under data.json's "live" key: the gift list ("gift_list", each {gift_id, name,
 * gold, silver}), each user's balance ("balances": user id to {current_gold, silver, starlight}),
 * the gifts sent ("gifts", each {from, to, live_id, diamonds, work_type, at} with "at" in epoch seconds) and the
 * rankings' "rank_tips", and the rooms' red packets ("red_packets", each {red_envelope_id, room_id,
 * type, gold, shares, grabs: [{user, gold}]}).
 * <ul>
 * <li>GET /money/gift/info: the gift list;</li>
 * <li>GET /money/statistics/assets?field=a,b: the signed-in user's balance in the fields asked for;</li>
 * <li>POST /php-service-v1/money/gift/sendgift {touid, gift_id, count, work_id}: pays the gift's price
 * times count from the sender's gold (or silver), adds it to the receiver's starlight and keeps the
 * gift (work_id is its live) and, for a live room's gift (work_type 1), hands it to the room on the room
 * gateway (a "send_gift" notice, which the room's members sync); without enough, dm_error 10900 (gold)
 * or 10800 (silver) and nothing changes;</li>
 * <li>GET /live/ranking/top-rank?type=diamonds_got|gifts_sent&amp;time=daily|weekly|monthly&amp;page=N: the
 * users who received (or sent) the most diamonds since the start of the day (UTC), in the last 7 or
 * the last 30 days;</li>
 * <li>GET /live/ranking/star/{host}?[live_id=L&amp;]time=...&amp;page=N: who gave the host most, in live L
 * (time "current"), in the last 24 hours (time "24") or ever;</li>
 * <li>GET /v1/live/room/{id}?page=N: the live room's online users, the members that the room gateway
 * that the app is pointed at (the gateway.address setting) keeps, with their names and pictures;</li>
 * <li>POST /red-packets/grab {red_envelope_id, room_id, type}: the signed-in user's share of the room's
 * packet (the gold left shared evenly among the shares left, the last share taking the rest), added to
 * the user's gold; answers the packet's grabs so far ({user_info, gold, best}, the largest best);
 * refused for a packet that the room does not have, one that the user grabbed already or one with no
 * share left;</li>
 * <li>GET /live/live/{host}: the host's live that runs ("lives": each {live_id, host, name, live_photo,
 * status: pre, live or ended}) as the room's live model, its room on the room gateway that the
 * gateway.address setting names; a host who is not live is refused (10020101);</li>
 * <li>GET /live/live/status?live_id=L: status 1 while L runs, else 0;</li>
 * <li>GET /live/live/pre?live_name=N&amp;support_protocal=T,T: the signed-in user's live to host (one kept with
 * status "pre" under "next_live_id", or the one not ended), streaming on the first of the app's stream types
 * that the server streams with, as {live: its model}; POST /live/live/start {live_id, title, cover_url}: it
 * runs, with that title and cover, refused (10020105) while the host is banned from going live
 * ("host_bans"); POST /live/live/stop {live_id}: it ends.</li>
 * </ul>
 * A page holds PAGE_SIZE users; its callback is the address of the next page, empty on the last.
 */
final class LiveEndpoints implements AppServer.Endpoints {

    static final int PAGE_SIZE = 20;
    /** The gateway's room type of a live room. */
    private static final int LIVE_ROOM = 1;
    private static final long DAY = 24 * 3600;
    /** The stream types that a live prepared here streams with: Zego's (its SDK's stand-in publishes). */
    private static final List<String> STREAM_TYPES = List.of("zego", "zego_hybrid");

    private final AppServer server;

    LiveEndpoints(AppServer server) {
        this.server = server;
    }

    private JsonObject live() {
        return server.data().getAsJsonObject("live");
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/php-service-v1/money/gift/sendgift") && "POST".equals(method)) {
            return sendGift(body.getAsJsonObject(), now);
        }
        if (path.equals("/red-packets") && "POST".equals(method)) {
            return sendRedPacket(body.getAsJsonObject());
        }
        if (path.equals("/red-packets/grab") && "POST".equals(method)) {
            return grabRedPacket(body.getAsJsonObject());
        }
        if (path.equals("/live/live/start") && "POST".equals(method)) {
            return startLive(body.getAsJsonObject());
        }
        if (path.equals("/live/live/stop") && "POST".equals(method)) {
            JsonObject stopped = liveOf(body.getAsJsonObject().get("live_id").getAsString());
            if (stopped == null || !stopped.get("host").getAsString().equals(server.sessionUserId())) {
                return error(10020101, "no such live of yours");
            }
            stopped.addProperty("status", "ended");
            return answer("data", new JsonObject());
        }
        if (!"GET".equals(method)) {
            return null;
        }
        if (path.equals("/money/gift/info")) {
            JsonObject gifts = new JsonObject();
            gifts.add("gifts", live().get("gift_list"));
            gifts.add("allgifts", live().get("gift_list"));
            return answer("data", gifts);
        }
        if (path.equals("/money/statistics/assets")) {
            JsonObject balance = balance(server.sessionUserId());
            JsonObject assets = new JsonObject();
            for (String field : Objects.toString(url.queryParameter("field"), "").split(",")) {
                if (balance.has(field)) {
                    assets.add(field, balance.get(field));
                }
            }
            return answer("data", assets);
        }
        if (path.equals("/live/live/pre")) {
            return prepareLive(url.queryParameter("live_name"), Objects.toString(url.queryParameter("support_protocal"), ""));
        }
        if (path.equals("/live/live/status")) {
            JsonObject status = new JsonObject();
            JsonObject asked = liveOf(Objects.toString(url.queryParameter("live_id"), ""));
            status.addProperty("status", asked != null && "live".equals(asked.get("status").getAsString()) ? 1 : 0);
            return answer("data", status);
        }
        if (path.matches("/live/live/\\d+")) {
            String host = path.substring("/live/live/".length());
            for (JsonElement element : live().getAsJsonArray("lives")) {
                JsonObject running = element.getAsJsonObject();
                if (running.get("host").getAsString().equals(host) && "live".equals(running.get("status").getAsString())) {
                    return answer("data", liveModel(running));
                }
            }
            // the host is not live (never, or the live ended): the room has nothing to show
            return error(10020101, "This live has ended");
        }
        int page = Math.max(1, Integer.parseInt(Objects.toString(url.queryParameter("page"), "1")));
        String time = Objects.toString(url.queryParameter("time"), "");
        if (path.equals("/live/ranking/top-rank")) {
            boolean got = "diamonds_got".equals(url.queryParameter("type"));
            long since = "daily".equals(time) ? now - now % DAY : now - ("weekly".equals(time) ? 7 : 30) * DAY;
            JsonObject ranking = rank(got ? "to" : "from", null, null, since, url, page);
            ranking.add("tips", live().get("rank_tips"));
            return ranking;
        }
        if (path.startsWith("/v1/live/room/")) {
            return onlineUsers(Long.parseLong(path.substring("/v1/live/room/".length())), page);
        }
        if (path.startsWith("/live/ranking/star/")) {
            String host = path.substring("/live/ranking/star/".length());
            String liveId = "current".equals(time) ? url.queryParameter("live_id") : null;
            long since = "24".equals(time) ? now - DAY : 0;
            return rank("from", host, liveId, since, url, page);
        }
        if (path.equals("/live/ranking/my-rank")) {
            return hostRank(Objects.toString(url.queryParameter("user_id"), ""), now - now % DAY);
        }
        if (path.matches("/live/\\d+/guardian")) {
            return guardian(path.split("/")[2], now);
        }
        if (path.equals("/live/live/live-index-config")) {
            return server.data().getAsJsonObject("live_index_config");
        }
        if (path.equals("/live/online")) {
            return answer("data", runningLives(0, Integer.MAX_VALUE));
        }
        if (path.equals("/live-go-service-v1/feed/live")) {
            int size = Integer.parseInt(Objects.toString(url.queryParameter("pageSize"), "20"));
            return runningLives(Integer.parseInt(Objects.toString(url.queryParameter("page"), "0")) * size, size);
        }
        return null;
    }

    /** The kept live of that id, or null. */
    private JsonObject liveOf(String liveId) {
        for (JsonElement element : live().getAsJsonArray("lives")) {
            if (element.getAsJsonObject().get("live_id").getAsString().equals(liveId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A kept live as the app's live model: its host's profile, its room (the live's id) on the room
     * gateway that the gateway.address setting names (group 1, a live room), the room's members
     * there and the kept title and cover.
     */
    private JsonObject liveModel(JsonObject kept) {
        JsonObject model = new JsonObject();
        String liveId = kept.get("live_id").getAsString();
        model.addProperty("live_id", liveId);
        model.addProperty("room_id", Long.parseLong(liveId));
        model.add("name", kept.get("name"));
        model.add("live_photo", kept.get("live_photo"));
        model.add("stream_type", kept.get("stream_type"));
        JsonObject host = server.profile(kept.get("host").getAsString());
        model.add("creator", host == null ? new JsonObject() : host.get("user"));
        String address = System.getProperty(RoomGatewayStandIn.ADDRESS_SETTING);
        if (address != null) {
            model.addProperty("room_addr", address);
        }
        model.addProperty("room_group", String.valueOf(LIVE_ROOM));
        RoomGatewayStandIn gateway = gateway();
        model.addProperty("online_users", gateway == null ? 0 : gateway.members(LIVE_ROOM, Long.parseLong(liveId)).size());
        model.addProperty("server_time", System.currentTimeMillis() / 1000);
        return model;
    }

    /**
     * The host's preview: the signed-in user's live being prepared (a new one, kept with status
     * "pre" under the next live id, or the one already prepared), named live_name.
     */
    private JsonObject prepareLive(String name, String protocols) {
        String host = server.sessionUserId();
        JsonObject prepared = null;
        for (JsonElement element : live().getAsJsonArray("lives")) {
            JsonObject each = element.getAsJsonObject();
            if (each.get("host").getAsString().equals(host) && !"ended".equals(each.get("status").getAsString())) {
                prepared = each;
            }
        }
        if (prepared == null) {
            prepared = new JsonObject();
            long id = live().get("next_live_id").getAsLong();
            live().addProperty("next_live_id", id + 1);
            prepared.addProperty("live_id", String.valueOf(id));
            prepared.addProperty("host", host);
            prepared.addProperty("live_photo", "");
            prepared.addProperty("status", "pre");
            live().getAsJsonArray("lives").add(prepared);
        }
        // the live streams on the first of the app's stream types that the server streams with
        for (String type : protocols.split(",")) {
            if (STREAM_TYPES.contains(type)) {
                prepared.addProperty("stream_type", type);
                break;
            }
        }
        prepared.addProperty("name", Objects.toString(name, ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("dm_error", 0);
        answer.add("live", liveModel(prepared));
        return answer;
    }

    /** The signed-in host's prepared live starts: it runs now, with the title and cover asked for. */
    private JsonObject startLive(JsonObject request) {
        JsonObject started = liveOf(request.get("live_id").getAsString());
        if (started == null || !started.get("host").getAsString().equals(server.sessionUserId())
                || "ended".equals(started.get("status").getAsString())) {
            return error(10020101, "no such live of yours");
        }
        // a host banned from going live ("host_bans": user id to the ban's end, epoch seconds; 0 for good)
        JsonElement ban = live().has("host_bans") ? live().getAsJsonObject("host_bans").get(server.sessionUserId()) : null;
        if (ban != null && (ban.getAsLong() == 0 || ban.getAsLong() > System.currentTimeMillis() / 1000)) {
            return error(10020105, ban.getAsLong() == 0 ? "Your live was banned"
                    : "Your live was banned until " + java.time.Instant.ofEpochSecond(ban.getAsLong()));
        }
        if (request.has("title") && !request.get("title").isJsonNull()) {
            started.add("name", request.get("title"));
        }
        if (request.has("cover_url") && !request.get("cover_url").isJsonNull()) {
            started.add("live_photo", request.get("cover_url"));
        }
        started.addProperty("status", "live");
        return answer("data", new JsonObject());
    }

    /** A page of a live room's members as online users (items, total_count, next_page: -1 on the last). */
    private JsonObject onlineUsers(long roomId, int page) {
        RoomGatewayStandIn gateway = gateway();
        List<Long> members = gateway == null ? new ArrayList<>() : gateway.members(LIVE_ROOM, roomId);
        JsonArray items = new JsonArray();
        for (Long uid : members.subList(Math.min((page - 1) * PAGE_SIZE, members.size()), Math.min(page * PAGE_SIZE, members.size()))) {
            JsonObject profile = server.profile(String.valueOf(uid));
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            if (profile != null) {
                user.add("nick", profile.getAsJsonObject("user").get("stage_name"));
                user.add("profile_image", profile.getAsJsonObject("user").get("profile_image"));
            }
            items.add(user);
        }
        JsonObject users = new JsonObject();
        users.add("items", items);
        users.addProperty("total_count", members.size());
        users.addProperty("noble_count", 0);
        users.addProperty("next_page", page * PAGE_SIZE < members.size() ? page + 1 : -1);
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", 0);
        answer.add("data", users);
        return answer;
    }

    private JsonObject sendGift(JsonObject request, long now) {
        String from = server.sessionUserId();
        String to = request.get("touid").getAsString();
        int count = Integer.parseInt(request.get("count").getAsString());
        JsonObject gift = null;
        for (JsonElement element : live().getAsJsonArray("gift_list")) {
            if (element.getAsJsonObject().get("gift_id").getAsString().equals(request.get("gift_id").getAsString())) {
                gift = element.getAsJsonObject();
            }
        }
        if (gift == null) {
            return error(10001, "no such gift");
        }
        boolean gold = gift.get("gold").getAsLong() > 0;
        String field = gold ? "current_gold" : "silver";
        long price = (gold ? gift.get("gold") : gift.get("silver")).getAsLong() * count;
        JsonObject balance = balance(from);
        if (balance.get(field).getAsLong() < price) {
            return gold ? error(10900, "not enough gold") : error(10800, "not enough silver");
        }
        balance.addProperty(field, balance.get(field).getAsLong() - price);
        JsonObject receiver = balance(to);
        receiver.addProperty("starlight", receiver.get("starlight").getAsLong() + price);
        JsonObject sent = new JsonObject();
        sent.addProperty("from", from);
        sent.addProperty("to", to);
        sent.addProperty("live_id", request.has("work_id") ? request.get("work_id").getAsString() : "");
        sent.addProperty("diamonds", price);
        sent.add("work_type", request.get("work_type"));
        sent.addProperty("at", now);
        live().getAsJsonArray("gifts").add(sent);
        RoomGatewayStandIn gateway = gateway();
        if (gateway != null && request.has("work_type") && request.get("work_type").getAsString().equals(String.valueOf(LIVE_ROOM))
                && !sent.get("live_id").getAsString().isEmpty()) {
            gateway.notice(LIVE_ROOM, Long.parseLong(sent.get("live_id").getAsString()), "send_gift",
                    SmGatewayProto.RoomGiftProto.newBuilder().setTransactionId(live().getAsJsonArray("gifts").size())
                            .setFromUid(Long.parseLong(from)).setToUid(Long.parseLong(to))
                            .setGiftId(gift.get("gift_id").getAsInt()).setCount(count)
                            .setFromNickName(name(from)).setToNickName(name(to)).build().toByteArray());
        }
        return answer("data", new JsonObject());
    }

    private JsonObject grabRedPacket(JsonObject request) {
        String user = server.sessionUserId();
        JsonObject packet = redPacket(request);
        JsonArray grabs = packet.getAsJsonArray("grabs");
        long left = packet.get("gold").getAsLong();
        for (JsonElement grab : grabs) {
            if (grab.getAsJsonObject().get("user").getAsString().equals(user)) {
                throw new AppServer.Refusal(409, 409, "You have grabbed this red packet already");
            }
            left -= grab.getAsJsonObject().get("gold").getAsLong();
        }
        int sharesLeft = packet.get("shares").getAsInt() - grabs.size();
        if (sharesLeft <= 0) {
            throw new AppServer.Refusal(410, 410, "All of this red packet has been grabbed");
        }
        long share = sharesLeft == 1 ? left : left / sharesLeft;
        JsonObject grab = new JsonObject();
        grab.addProperty("user", user);
        grab.addProperty("gold", share);
        grabs.add(grab);
        JsonObject balance = balance(user);
        balance.addProperty("current_gold", balance.get("current_gold").getAsLong() + share);
        long best = 0;
        for (JsonElement each : grabs) {
            best = Math.max(best, each.getAsJsonObject().get("gold").getAsLong());
        }
        JsonArray users = new JsonArray();
        for (JsonElement each : grabs) {
            JsonObject profile = server.profile(each.getAsJsonObject().get("user").getAsString());
            JsonObject info = profile == null ? new JsonObject() : profile.getAsJsonObject("user").deepCopy();
            info.add("name", info.get("stage_name"));
            JsonObject row = new JsonObject();
            row.add("user_info", info);
            row.add("gold", each.getAsJsonObject().get("gold"));
            row.addProperty("best", each.getAsJsonObject().get("gold").getAsLong() == best);
            users.add(row);
        }
        JsonObject list = new JsonObject();
        list.add("user_list", users);
        return answer("data", list);
    }

    private String name(String userId) {
        JsonObject profile = server.profile(userId);
        return profile == null ? "" : profile.getAsJsonObject("user").get("stage_name").getAsString();
    }

    /** The user's kept balance (all zero for a user without one, kept from now on). */
    private JsonObject balance(String userId) {
        JsonObject balances = live().getAsJsonObject("balances");
        if (!balances.has(userId)) {
            JsonObject empty = new JsonObject();
            empty.addProperty("current_gold", 0);
            empty.addProperty("silver", 0);
            empty.addProperty("starlight", 0);
            balances.add(userId, empty);
        }
        return balances.getAsJsonObject(userId);
    }

    /** A live API answer: dm_error 0 and the value under key. */
    private static JsonObject answer(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("dm_error", 0);
        answer.add(key, value);
        return answer;
    }

    /** A live API refusal, which the app reads from dm_error and error_msg. */
    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("dm_error", code);
        answer.addProperty("error_msg", message);
        return answer;
    }

    /**
     * The diamonds of the gifts kept since then (only those to host, and of liveId, where given), summed
     * by the gift's field ("from": the givers, "to": the receivers), in the order first given.
     */
    private Map<String, Long> scores(String field, String host, String liveId, long since) {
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
        return scores;
    }

    /** The room gateway stand-in that the gateway's setting names, or null when none runs there. */
    private static RoomGatewayStandIn gateway() {
        return RoomGatewayStandIn.at(System.getProperty(RoomGatewayStandIn.ADDRESS_SETTING));
    }

    /**
     * The users of field ("from" or "to") by their diamonds since since (scores), highest first, and
     * answers the page's users.
     */
    private JsonObject rank(String field, String host, String liveId, long since, HttpUrl url, int page) {
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(scores(field, host, liveId, since).entrySet());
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

    /** The room's red packet that request names (red_envelope_id, room_id, type); refused when the room has none such. */
    private JsonObject redPacket(JsonObject request) {
        for (JsonElement element : live().getAsJsonArray("red_packets")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("red_envelope_id").getAsLong() == request.get("red_envelope_id").getAsLong()
                    && candidate.get("room_id").getAsString().equals(request.get("room_id").getAsString())
                    && candidate.get("type").getAsInt() == request.get("type").getAsInt()) {
                return candidate;
            }
        }
        throw new AppServer.Refusal(404, 404, "This red packet is gone");
    }

    /**
     * POST /red-packets {red_envelope_id, room_id, type, to_uid, barrage}: the signed-in user hands the
     * room's packet to to_uid; a live room (type 1) hears it on the room gateway as a "common_msg"
     * notice "red_envelope_msg" (type 1: its sender, receiver and gold), on which the receiver's room
     * opens its grab. Refused for a packet that the room does not have.
     */
    private JsonObject sendRedPacket(JsonObject request) {
        JsonObject packet = redPacket(request);
        String from = server.sessionUserId();
        String to = request.get("to_uid").getAsString();
        JsonObject sender = new JsonObject();
        sender.addProperty("uid", Long.parseLong(from));
        sender.addProperty("nick", name(from));
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.add("red_envelope_id", packet.get("red_envelope_id"));
        message.add("user_info", sender);
        message.addProperty("toUid", Long.parseLong(to));
        message.addProperty("toUserName", name(to));
        message.add("gold", packet.get("gold"));
        RoomGatewayStandIn gateway = gateway();
        if (gateway != null && packet.get("type").getAsInt() == LIVE_ROOM) {
            gateway.notice(LIVE_ROOM, packet.get("room_id").getAsLong(), "common_msg", SmGatewayProto.RoomCommonProto.newBuilder()
                    .setType("red_envelope_msg").setContent(message.toString()).build().toByteArray());
        }
        return answer("data", new JsonObject());
    }

    /**
     * GET /live/ranking/my-rank?user_id=HOST: the host's place among the day's diamond receivers (the
     * ranking that the room's rank opens on), shown (is_show 1) once the host got a gift today.
     */
    private JsonObject hostRank(String host, long since) {
        Map<String, Long> scores = scores("to", null, null, since);
        Long diamonds = scores.get(host);
        JsonObject rank = new JsonObject();
        rank.addProperty("dm_error", 0);
        rank.addProperty("is_show", diamonds == null ? 0 : 1);
        if (diamonds != null) {
            rank.addProperty("rank", "Daily No. " + (1 + scores.values().stream().filter(score -> score > diamonds).count()));
        }
        return rank;
    }

    /**
     * GET /live/{room}/guardian: the room's guardians ("guardians": each {room_id, user, price, until},
     * until in epoch seconds) whose time has not run out, the highest price first, as angels (the
     * user's profile, price and the milliseconds left); current is the first one's price.
     */
    private JsonObject guardian(String roomId, long now) {
        List<JsonObject> guards = new ArrayList<>();
        for (JsonElement element : live().getAsJsonArray("guardians")) {
            JsonObject guard = element.getAsJsonObject();
            if (guard.get("room_id").getAsString().equals(roomId) && guard.get("until").getAsLong() > now) {
                guards.add(guard);
            }
        }
        guards.sort((a, b) -> Long.compare(b.get("price").getAsLong(), a.get("price").getAsLong()));
        JsonArray angels = new JsonArray();
        for (JsonObject guard : guards) {
            JsonObject profile = server.profile(guard.get("user").getAsString());
            JsonObject angel = profile == null ? new JsonObject() : profile.getAsJsonObject("user").deepCopy();
            angel.add("price", guard.get("price"));
            angel.addProperty("duration", String.valueOf((guard.get("until").getAsLong() - now) * 1000));
            angels.add(angel);
        }
        JsonObject guardian = new JsonObject();
        guardian.add("angels", angels);
        guardian.addProperty("current", guards.isEmpty() ? 0 : guards.get(0).get("price").getAsLong());
        return guardian;
    }

    /**
     * GET /live/online: the running lives ("lives" with status live) as {dm_error 0, data: {lives}}, the
     * live room's list of lives to go on to; GET /live-go-service-v1/feed/live?type=T&amp;page=P&amp;pageSize=N:
     * their page P (from 0) of N as {lives}, the lives that the room swipes to (of any type: the data keeps
     * no category). Each as the room's live model.
     */
    private JsonObject runningLives(int from, int size) {
        JsonArray lives = new JsonArray();
        int index = 0;
        for (JsonElement element : live().getAsJsonArray("lives")) {
            if ("live".equals(element.getAsJsonObject().get("status").getAsString()) && index++ >= from && lives.size() < size) {
                lives.add(liveModel(element.getAsJsonObject()));
            }
        }
        JsonObject page = new JsonObject();
        page.add("lives", lives);
        return page;
    }
}
