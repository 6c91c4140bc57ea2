package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import okhttp3.HttpUrl;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.time.ZoneOffset;

/**
 * The user's own pages' endpoints of the server stand-in (part of AppServer): following and
 * unfollowing, the follower, followee and friend lists, editing the signed-in user's profile,
 * blocking and the list of the users blocked, a profile's search of the user's posts, a user's medals ("medals": the profile's worn ones, the medal page's all, the medal
 * editor's save), and the daily check-in (one a day, its award by the streak's day from
 * "check_in_awards"), and the VIP offers and the user's VIP level ("vip"; buying is not here: the server
 * refuses every purchase check), and the rank records: a user's recordings on the trending chart
 * (the recording posts ranked by FeedEndpoints' score) and a recording's place on it, and the people
 * recommended to follow, and the signed-in user's profile picture (PUT /users/images: kept and served under
 * /avatars/, the user's "profile_image" pointing at it), and the users' photo albums ("photos": a page at a
 * time, the owner's deletions and new photos, these kept and served under /avatars/ too), and the recharge
 * page's goods ("recharge_goods"), and the daily tasks page ("platform_tasks": the tasks done, the points of the day and
 * the week, and their award boxes, each opened once). They read and change the server's "users", "follows", "blocks" and
 * "check_ins" data, so each change shows on the next read (a profile's counts, the lists). A profile names its
 * tabs; its posts tab lists the user's recordings from "recordings".
 */
final class UserEndpoints implements AppServer.Endpoints {

    private static final int CHART_SIZE = 50;
    private static final int PAGE_SIZE = 10;

    private final AppServer server;
    private final FeedEndpoints feed;
    /** The users' profile pictures and album photos sent, by their names under /avatars/. */
    private final Map<String, byte[]> avatars = new HashMap<>();

    UserEndpoints(AppServer server) {
        this.server = server;
        this.feed = new FeedEndpoints(server);
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        String me = server.sessionUserId();
        if (path.startsWith("/social/follow/")) {
            String other = path.substring("/social/follow/".length());
            if (server.profile(other) == null) {
                throw new AppServer.Refusal(404, 404, "user not found");
            }
            remove("follows", "follower", me, "followee", other);
            if ("DELETE".equals(method)) {
                return new JsonObject();
            }
            JsonObject follow = new JsonObject();
            follow.addProperty("follower", me);
            follow.addProperty("followee", other);
            server.data().getAsJsonArray("follows").add(follow);
            JsonObject status = new JsonObject();
            status.addProperty("follow_status", followStatus(me, other));
            return status;
        }
        if (path.startsWith("/social/followers/")) {
            return userList(path.substring("/social/followers/".length()), "followee", "follower", me);
        }
        if (path.startsWith("/social/followees/")) {
            return userList(path.substring("/social/followees/".length()), "follower", "followee", me);
        }
        if (path.equals("/social/friends")) {
            JsonObject list = userList(me, "follower", "followee", me);
            JsonArray friends = new JsonArray();
            for (JsonElement user : list.getAsJsonArray("user_list")) {
                if (user.getAsJsonObject().get("follow_status").getAsInt() == 3) {
                    friends.add(user);
                }
            }
            list.add("user_list", friends);
            return list;
        }
        if (path.equals("/friends/all")) {
            return shareFriends(me);
        }
        if (path.equals("/recording/invite/message") && "POST".equals(method) && body != null) {
            return invite(me, body.getAsJsonObject());
        }
        if ("GET".equals(method) && path.equals("/photo/album")) {
            return album(Objects.toString(url.queryParameter("user_id"), ""), url);
        }
        if ("GET".equals(method) && path.equals("/photo/recording_album")) {
            JsonObject recording = kept("recordings", Objects.toString(url.queryParameter("recording_id"), ""));
            if (recording == null) {
                throw new AppServer.Refusal(404, 404, "recording not found");
            }
            return album(recording.get("user_id").getAsString(), url);
        }
        if ("POST".equals(method) && path.equals("/photo/delete")) {
            return deletePhotos(me, Objects.toString(url.queryParameter("photo_ids"), ""));
        }
        if ("POST".equals(method) && path.equals("/photos")) {
            return addPhoto(me, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        }
        if ("POST".equals(method) && path.equals("/money/platform-task/task-info")) {
            return platformTasks(me);
        }
        if ("POST".equals(method) && path.equals("/money/platform-task/receive-award")) {
            return receiveTaskAward(me, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        }
        if (path.equals("/users/images") && "PUT".equals(method)) {
            return setAvatar(me, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        }
        if (path.equals("/users/profile/edit") && body != null) {
            return editProfile(me, body.getAsJsonObject());
        }
        if ("GET".equals(method) && (path.equals("/sm/search/sm-list") || path.equals("/sm/search/suggest"))) {
            // a profile's search: the posts of the user ("uid") whose text holds the keyword, found as the feed's
            // search finds posts; the suggestions for a keyword are the texts of the posts that hold it
            JsonArray posts = new JsonArray();
            JsonArray texts = new JsonArray();
            for (JsonElement found : feed.answer("GET", "/sm/search/posts", url, null).getAsJsonObject().getAsJsonArray("feed_list")) {
                JsonObject tweet = found.getAsJsonObject().getAsJsonObject("tweet");
                if (!texts.contains(tweet.get("text"))) {
                    texts.add(tweet.get("text"));
                }
                if (tweet.get("user_id").getAsString().equals(url.queryParameter("uid"))) {
                    posts.add(found);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add(path.endsWith("/suggest") ? "items" : "feed_list", path.endsWith("/suggest") ? texts : posts);
            return answer;
        }
        if ("POST".equals(method) && path.equals("/contacts")) {
            // the user's address book, as the app sends it (gzipped JSON): kept, to find the friends among it
            try (java.io.InputStream book = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(server.requestBytes()))) {
                JsonObject contacts = com.google.gson.JsonParser.parseString(new String(book.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                if (!server.data().has("contacts")) {
                    server.data().add("contacts", new JsonObject());
                }
                server.data().getAsJsonObject("contacts").add(me, contacts.has("contact_list") ? contacts.get("contact_list") : new JsonArray());
            } catch (IOException | RuntimeException unreadable) {
                throw new AppServer.Refusal(400, 400, "unreadable contacts");
            }
            return new JsonObject();
        }
        if ("GET".equals(method) && (path.equals("/friending/contacts") || path.equals("/friending/invitable"))) {
            return contactFriends(me, path.endsWith("/invitable"));
        }
        if ("GET".equals(method) && path.equals("/connect")) {
            // the accounts that the user may link (connect_platforms): the contacts are linked once the user sent them
            JsonArray accounts = new JsonArray();
            boolean contactsSent = server.data().has("contacts") && server.data().getAsJsonObject("contacts").has(me);
            for (JsonElement platform : server.data().getAsJsonArray("connect_platforms")) {
                JsonObject account = new JsonObject();
                account.add("app_name", platform);
                account.addProperty("status", "Contacts".equals(platform.getAsString()) && contactsSent ? 1 : 0);
                accounts.add(account);
            }
            JsonObject answer = new JsonObject();
            answer.add("connect", accounts);
            return answer;
        }
        if ("GET".equals(method) && path.equals("/users/block-list")) {
            // the users whom the signed-in user blocked, all on one page (no cursor to a next one)
            JsonArray users = new JsonArray();
            for (JsonElement element : array("blocks")) {
                JsonObject block = element.getAsJsonObject();
                JsonObject profile = me.equals(block.get("blocker").getAsString()) ? server.profile(block.get("blocked").getAsString()) : null;
                if (profile != null) {
                    users.add(profile.getAsJsonObject("user"));
                }
            }
            JsonObject list = new JsonObject();
            list.addProperty("callback", "");
            list.add("user_list", users);
            return list;
        }
        if (path.startsWith("/users/block/") || path.startsWith("/chat/block/")) {
            String other = path.substring(path.lastIndexOf('/') + 1);
            if ("GET".equals(method)) {
                JsonObject status = new JsonObject();
                status.addProperty("is_block", has("blocks", "blocker", me, "blocked", other));
                return status;
            }
            remove("blocks", "blocker", me, "blocked", other);
            if ("POST".equals(method)) {
                JsonObject block = new JsonObject();
                block.addProperty("blocker", me);
                block.addProperty("blocked", other);
                array("blocks").add(block);
            }
            return new JsonObject();
        }
        if (path.equals("/check-in/page")) {
            JsonObject page = checkInState(me);
            JsonArray awards = new JsonArray();
            int done = page.get("have_checked_count").getAsInt();
            JsonArray amounts = server.data().getAsJsonArray("check_in_awards");
            for (int day = 0; day < amounts.size(); day++) {
                JsonObject award = new JsonObject();
                award.addProperty("award_type", 1);
                award.addProperty("check_in_award_description", "+" + amounts.get(day).getAsInt());
                award.addProperty("have_checked_in", day < done % amounts.size());
                awards.add(award);
            }
            page.add("check_in_award_list", awards);
            page.add("check_in_note_list", new JsonArray());
            return page;
        }
        if (path.equals("/check-in/check-in")) {
            JsonObject state = checkInState(me);
            if (state.get("have_checked_in").getAsBoolean()) {
                throw new AppServer.Refusal(400, 400, "already checked in today");
            }
            JsonObject checkIn = new JsonObject();
            checkIn.addProperty("user_id", me);
            checkIn.addProperty("day", LocalDate.now(ZoneOffset.UTC).toString());
            array("check_ins").add(checkIn);
            JsonObject result = checkInState(me);
            result.addProperty("increase_award_num", award(state.get("have_checked_count").getAsInt()));
            result.addProperty("total_award_num", result.get("check_in_award_num").getAsInt());
            return result;
        }
        if (path.equals("/store")) {
            JsonObject store = new JsonObject();
            store.add("product_list", vip().getAsJsonArray("products").deepCopy());
            return store;
        }
        if ("GET".equals(method) && path.equals("/api/v2/goods-list")) {
            // the recharge page's goods ("recharge_goods"); buying them is a purchase check, which the server refuses
            JsonObject goods = new JsonObject();
            goods.add("goods", array("recharge_goods").deepCopy());
            JsonObject list = new JsonObject();
            list.addProperty("dm_error", 0);
            list.add("data", goods);
            return list;
        }
        if (path.equals("/user/vip-level")) {
            return vipLevel(server.profile(me));
        }
        if (path.startsWith("/money/medal/medal-info/")) {
            JsonObject info = new JsonObject();
            info.add("medals", medals(path.substring("/money/medal/medal-info/".length()), false));
            return info;
        }
        if ("GET".equals(method) && path.startsWith("/users/profile/")) {
            String userId = path.substring("/users/profile/".length());
            JsonObject profile = server.profile(userId);
            if (profile != null) {
                profile.add("medal_list", medals(userId, true));
                profile.add("x_list", server.profileRows(userId));
                profile.add("family_group", server.familyGroup(userId));
                profile.getAsJsonObject("user").addProperty("is_followed", me != null && has("follows", "follower", me, "followee", userId));
                // the profile's content tabs (TabBean): the user's recordings, listed by /users/{id}/posts
                JsonObject posts = new JsonObject();
                posts.addProperty("name", "Posts");
                posts.addProperty("key", "POSTS");
                posts.addProperty("cell_type", "POST");
                JsonArray tabs = new JsonArray();
                tabs.add(posts);
                profile.add("tabs", tabs);
            }
            return profile;
        }
        if ("GET".equals(method) && path.matches("/users/[^/]+/posts")) {
            // a profile's posts tab (ProductsBean): the user's recordings, the newest first, all on one page
            String userId = path.split("/")[2];
            JsonArray list = new JsonArray();
            JsonArray recordings = array("recordings");
            for (int i = recordings.size() - 1; i >= 0; i--) {
                if (userId.equals(recordings.get(i).getAsJsonObject().get("user_id").getAsString())) {
                    JsonObject entry = feed.recording(recordings.get(i).getAsJsonObject());
                    // pinned to the profile: the server keeps no pins, so none is
                    entry.getAsJsonObject("recording").addProperty("has_pined", false);
                    list.add(entry);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("total", String.valueOf(list.size()));
            answer.add("recording_list", list);
            return answer;
        }
        if (path.equals("/money/medal/update-sort") && body != null) {
            return saveMedals(me, body.getAsJsonArray());
        }
        if (path.equals("/friends/recommend")) {
            return recommendFriends(me, url);
        }
        if (path.startsWith("/users/rank/recording/")) {
            return recordingRank(path.substring("/users/rank/recording/".length()));
        }
        if (path.equals("/users/rank") || path.startsWith("/users/rank/")) {
            return userRank(path.equals("/users/rank") ? me : path.substring("/users/rank/".length()), url);
        }
        return null;
    }

    /**
     * Among the contacts that the user sent: the users whose account's phone is a contact's (the numbers' digits
     * alike, or one the other's national end), or, as the contacts to invite, the names of those with none.
     */
    private JsonObject contactFriends(String me, boolean invitable) {
        JsonElement kept = server.data().has("contacts") ? server.data().getAsJsonObject("contacts").get(me) : null;
        JsonArray users = new JsonArray();
        JsonArray guests = new JsonArray();
        for (JsonElement element : kept == null ? new JsonArray() : kept.getAsJsonArray()) {
            JsonObject contact = element.getAsJsonObject();
            JsonObject user = null;
            for (JsonElement phone : contact.has("contact_user_phones") ? contact.getAsJsonArray("contact_user_phones") : new JsonArray()) {
                String digits = phone.getAsString().replaceAll("\\D", "");
                for (JsonElement account : array("accounts")) {
                    String accountPhone = account.getAsJsonObject().has("phone") ? account.getAsJsonObject().get("phone").getAsString().replaceAll("\\D", "") : "";
                    JsonObject profile = server.profile(account.getAsJsonObject().get("user_id").getAsString());
                    if (user == null && !digits.isEmpty() && !accountPhone.isEmpty() && profile != null
                            && (accountPhone.endsWith(digits) || digits.endsWith(accountPhone))) {
                        user = profile.getAsJsonObject("user");
                    }
                }
            }
            if (user != null && !user.get("id").getAsString().equals(me)) {
                user.addProperty("external_name", contact.has("contact_username") ? contact.get("contact_username").getAsString() : "");
                user.addProperty("is_follow", has("follows", "follower", me, "followee", user.get("id").getAsString()));
                users.add(user);
            } else if (user == null && contact.has("contact_username")) {
                JsonObject guest = new JsonObject();
                guest.add("name", contact.get("contact_username"));
                guests.add(guest);
            }
        }
        JsonObject answer = new JsonObject();
        if (invitable) {
            answer.add("friends", guests);
        } else {
            answer.addProperty("total", users.size());
            answer.add("user_list", users);
            // one page: no link to a next one
        }
        return answer;
    }

    /**
     * The people recommended to the signed-in user to follow, a page at a time: those whom the user
     * does not follow yet (guests aside), who follow the user first, then by their followers; none is found
     * through Facebook or the contacts (the contacts friends page finds those).
     */
    private JsonObject recommendFriends(String me, HttpUrl url) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement element : array("users")) {
            String id = element.getAsJsonObject().get("id").getAsString();
            JsonObject profile = server.profile(id);
            boolean guest = element.getAsJsonObject().has("anonymous") && element.getAsJsonObject().get("anonymous").getAsBoolean();
            if (!id.equals(me) && !guest && !has("follows", "follower", me, "followee", id) && profile != null) {
                users.add(profile.getAsJsonObject("user"));
            }
        }
        users.sort(Comparator.comparing((JsonObject user) -> followStatus(me, user.get("id").getAsString()) != 2)
                .thenComparing(user -> -user.get("follower_count").getAsInt()));
        String pageParameter = url.queryParameter("page");
        int page = pageParameter == null ? 1 : Integer.parseInt(pageParameter);
        JsonArray friends = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < users.size() && i < page * PAGE_SIZE; i++) {
            JsonObject user = users.get(i);
            user.addProperty("reason", followStatus(me, user.get("id").getAsString()) == 2
                    ? "Follows you" : user.get("follower_count").getAsInt() + " followers");
            user.addProperty("is_follow", false);
            friends.add(user);
        }
        JsonObject recommended = new JsonObject();
        recommended.add("users", friends);
        recommended.addProperty("facebook_friend_num", 0);
        recommended.addProperty("contact_friend_num", 0);
        return recommended;
    }

    /** The recordings on the trending chart, best first: the recording posts by their likes, comments and reposts. */
    private List<String> chart() {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : array("feed_posts")) {
            if (element.getAsJsonObject().has("recording_id")) {
                posts.add(element.getAsJsonObject());
            }
        }
        posts.sort(feed.byScore());
        List<String> chart = new ArrayList<>();
        for (JsonObject post : posts) {
            String recordingId = post.get("recording_id").getAsString();
            if (!chart.contains(recordingId) && chart.size() < CHART_SIZE) {
                chart.add(recordingId);
            }
        }
        return chart;
    }

    private JsonObject kept(String collection, String id) {
        for (JsonElement element : array(collection)) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A rank tag as the recording rows show it: the chart and the place. */
    private JsonObject rankTag(int place) {
        JsonObject tag = new JsonObject();
        tag.addProperty("rank_type", 0);
        tag.addProperty("text", "No. " + place + " on the trending chart");
        return tag;
    }

    /** A user's rank records: how often their recordings stand on the chart, and those recordings, a page at a time. */
    private JsonObject userRank(String userId, HttpUrl url) {
        JsonObject profile = server.profile(userId);
        if (profile == null) {
            throw new AppServer.Refusal(404, 404, "user not found");
        }
        List<String> chart = chart();
        JsonArray ranked = new JsonArray();
        int[] tops = new int[3];
        for (int place = 1; place <= chart.size(); place++) {
            JsonObject recording = kept("recordings", chart.get(place - 1));
            if (recording != null && userId.equals(recording.get("user_id").getAsString())) {
                JsonObject entry = feed.recording(recording);
                entry.add("rank_tag", rankTag(place));
                ranked.add(entry);
                tops[0] += place == 1 ? 1 : 0;
                tops[1] += place <= 5 ? 1 : 0;
                tops[2] += place <= 10 ? 1 : 0;
            }
        }
        String startParameter = url.queryParameter("start");
        int start = startParameter == null ? 0 : Integer.parseInt(startParameter);
        JsonArray page = new JsonArray();
        for (int i = start; i < ranked.size() && i < start + PAGE_SIZE; i++) {
            page.add(ranked.get(i));
        }
        JsonObject records = new JsonObject();
        records.add("user", profile.get("user"));
        records.addProperty("rank_num_total", ranked.size());
        records.addProperty("rank_num_top_one", tops[0]);
        records.addProperty("rank_num_top_five", tops[1]);
        records.addProperty("rank_num_top_ten", tops[2]);
        JsonObject rank = new JsonObject();
        rank.add("rank_records", records);
        rank.add("recordings", page);
        if (start + PAGE_SIZE < ranked.size()) {
            rank.addProperty("callback", "/users/rank/" + userId + "?start=" + (start + PAGE_SIZE));
        }
        rank.addProperty("rank_desc", "The trending chart holds the " + CHART_SIZE
                + " recordings with the most likes, comments and reposts; each of these recordings stands on it now.");
        return rank;
    }

    /** A recording's best place on the chart; a recording that is not on it is refused. */
    private JsonObject recordingRank(String recordingId) {
        int place = chart().indexOf(recordingId) + 1;
        JsonObject recording = kept("recordings", recordingId);
        if (recording == null || place == 0) {
            throw new AppServer.Refusal(404, 404, "This recording is not on the chart");
        }
        JsonObject info = new JsonObject();
        info.addProperty("rank_best", place);
        info.addProperty("desc", rankTag(place).get("text").getAsString());
        JsonObject detail = new JsonObject();
        detail.add("recording_detail", feed.recording(recording));
        detail.add("rank_info", info);
        return detail;
    }

    /** The user's medals ("medals"), the worn ones first in their order; only those with worn. */
    private JsonArray medals(String userId, boolean worn) {
        List<JsonObject> held = new ArrayList<>();
        for (JsonElement element : array("medals")) {
            JsonObject medal = element.getAsJsonObject();
            if (userId.equals(medal.get("user_id").getAsString()) && (!worn || medal.get("has_equip").getAsBoolean())) {
                held.add(medal);
            }
        }
        held.sort(Comparator.comparing((JsonObject medal) -> !medal.get("has_equip").getAsBoolean())
                .thenComparingInt(medal -> Integer.parseInt(medal.get("sort").getAsString())));
        JsonArray medals = new JsonArray();
        for (JsonObject medal : held) {
            JsonObject entity = medal.deepCopy();
            entity.add("medal_id", entity.remove("id"));
            entity.addProperty("img_url", server.getAddress() + "/media/" + entity.remove("image").getAsString());
            medals.add(entity);
        }
        return medals;
    }

    /** Wears the signed-in user's medals in the order sent (at most five); a medal not theirs is refused. */
    private JsonObject saveMedals(String me, JsonArray requests) {
        Map<JsonObject, JsonObject> changes = new IdentityHashMap<>();
        int worn = 0;
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            JsonObject medal = null;
            for (JsonElement held : array("medals")) {
                JsonObject candidate = held.getAsJsonObject();
                if (me.equals(candidate.get("user_id").getAsString()) && candidate.get("id").getAsString().equals(request.get("medal_id").getAsString())) {
                    medal = candidate;
                }
            }
            if (medal == null) {
                throw new AppServer.Refusal(404, 404, "no such medal");
            }
            worn += request.get("has_equip").getAsBoolean() ? 1 : 0;
            changes.put(medal, request);
        }
        if (worn > 5) {
            throw new AppServer.Refusal(400, 400, "at most five medals are worn");
        }
        changes.forEach((medal, request) -> {
            medal.add("has_equip", request.get("has_equip"));
            medal.add("sort", request.get("sort"));
        });
        JsonObject result = new JsonObject();
        result.addProperty("error", 0);
        return result;
    }

    /** The VIP offers that the server keeps ("vip": products, level names, privileges, rules). */
    private JsonObject vip() {
        return server.data().getAsJsonObject("vip");
    }

    /** The signed-in user's VIP level (0 when not VIP; the expiry said only to a VIP) and the levels' privileges. */
    private JsonObject vipLevel(JsonObject profile) {
        JsonObject user = profile == null ? new JsonObject() : profile.getAsJsonObject("user");
        boolean isVip = user.has("is_vip") && user.get("is_vip").getAsBoolean();
        JsonObject info = new JsonObject();
        info.addProperty("level", isVip && user.has("vip_level") ? user.get("vip_level").getAsInt() : 0);
        info.add("rules_url", vip().get("rules_url"));
        info.add("level_tab_names", vip().get("level_names"));
        info.add("vip_privileges", vip().get("privileges"));
        if (isVip && user.has("vip_expired_date")) {
            long expires = user.get("vip_expired_date").getAsLong();
            info.addProperty("vip_expired_date", expires);
            info.addProperty("expire_desc", "VIP until " + LocalDate.ofEpochDay(expires / 86_400_000L));
        }
        return info;
    }

    /** Whether the user checked in today (UTC), how often in all, and the awards that earned. */
    private JsonObject checkInState(String me) {
        int count = 0;
        int total = 0;
        boolean today = false;
        for (JsonElement element : array("check_ins")) {
            JsonObject checkIn = element.getAsJsonObject();
            if (me.equals(checkIn.get("user_id").getAsString())) {
                total += award(count++);
                today |= LocalDate.now(ZoneOffset.UTC).toString().equals(checkIn.get("day").getAsString());
            }
        }
        JsonObject state = new JsonObject();
        state.addProperty("have_checked_in", today);
        state.addProperty("have_checked_count", count);
        state.addProperty("check_in_award_num", total);
        return state;
    }

    /** The award of the check-in that follows count earlier ones. */
    private int award(int count) {
        JsonArray amounts = server.data().getAsJsonArray("check_in_awards");
        return amounts.get(count % amounts.size()).getAsInt();
    }

    /** 0: none, 1: me following other, 2: other following me, 3: both (friends). */
    private int followStatus(String me, String other) {
        boolean following = has("follows", "follower", me, "followee", other);
        boolean followed = has("follows", "follower", other, "followee", me);
        return following && followed ? 3 : following ? 1 : followed ? 2 : 0;
    }

    /** The users on the other side of userId's follows where userId stands in field. */
    private JsonObject userList(String userId, String field, String otherField, String me) {
        JsonArray users = new JsonArray();
        for (JsonElement element : server.data().getAsJsonArray("follows")) {
            JsonObject follow = element.getAsJsonObject();
            if (userId.equals(follow.get(field).getAsString())) {
                String other = follow.get(otherField).getAsString();
                JsonObject profile = server.profile(other);
                if (profile != null) {
                    JsonObject user = profile.getAsJsonObject("user");
                    int status = followStatus(me, other);
                    user.addProperty("follow_status", status);
                    user.addProperty("is_follow", status == 1 || status == 3);
                    users.add(user);
                }
            }
        }
        JsonObject list = new JsonObject();
        list.add("user_list", users);
        return list;
    }

    /** The friends (mutual followers) to share with, as the share-to-friends page reads them. */
    private JsonArray shareFriends(String me) {
        JsonArray friends = new JsonArray();
        for (JsonElement element : userList(me, "follower", "followee", me).getAsJsonArray("user_list")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("follow_status").getAsInt() == 3) {
                JsonObject friend = new JsonObject();
                friend.add("id", user.get("id"));
                friend.add("stageName", user.get("stage_name"));
                friend.add("profileImage", user.get("profile_image"));
                friends.add(friend);
            }
        }
        return friends;
    }

    /**
     * An invitation to a recording, kept as a collab message from the signed-in user to each user
     * invited (their collab message list shows it); a recording that the server does not keep is refused.
     */
    private JsonObject invite(String me, JsonObject bean) {
        String recordingId = bean.has("recording_id") ? bean.get("recording_id").getAsString() : "";
        boolean known = false;
        for (JsonElement element : server.data().getAsJsonArray("recordings")) {
            known |= recordingId.equals(element.getAsJsonObject().get("id").getAsString());
        }
        if (!known) {
            throw new AppServer.Refusal(404, 404, "recording not found");
        }
        JsonArray messages = server.data().getAsJsonArray("messages");
        for (JsonElement to : bean.has("user_ids") ? bean.getAsJsonArray("user_ids") : new JsonArray()) {
            JsonObject message = new JsonObject();
            message.addProperty("id", "invite-" + (messages.size() + 1));
            message.add("to", to);
            message.addProperty("kind", "collab");
            message.addProperty("read", false);
            message.addProperty("from", me);
            message.addProperty("rec_id", recordingId);
            message.addProperty("time", System.currentTimeMillis());
            messages.add(message);
        }
        return new JsonObject();
    }

    /**
     * A page of a user's photo album ("photos"), newest first, with the album's total and the address
     * of the next page (none after the last); an unknown user is refused.
     */
    private JsonObject album(String userId, HttpUrl url) {
        if (server.profile(userId) == null) {
            throw new AppServer.Refusal(404, 404, "user not found");
        }
        List<JsonObject> held = new ArrayList<>();
        for (JsonElement element : array("photos")) {
            if (userId.equals(element.getAsJsonObject().get("user_id").getAsString())) {
                held.add(element.getAsJsonObject());
            }
        }
        held.sort(Comparator.comparingLong((JsonObject photo) -> -photo.get("time").getAsLong()));
        String startParameter = url.queryParameter("start");
        int start = startParameter == null ? 0 : Integer.parseInt(startParameter);
        JsonArray photos = new JsonArray();
        for (int i = start; i < held.size() && i < start + PAGE_SIZE; i++) {
            JsonObject photo = new JsonObject();
            photo.add("photo_id", held.get(i).get("id"));
            String address = held.get(i).get("url").getAsString();
            photo.addProperty("url", address.startsWith("/") ? server.getAddress() + address : address);
            photos.add(photo);
        }
        JsonObject album = new JsonObject();
        album.addProperty("total_num", held.size());
        album.add("photos", photos);
        if (start + PAGE_SIZE < held.size()) {
            HttpUrl next = url.newBuilder().setQueryParameter("start", String.valueOf(start + PAGE_SIZE)).build();
            album.addProperty("callback", next.encodedPath() + "?" + next.encodedQuery());
        }
        return album;
    }

    /** Deletes the signed-in user's photos of the ids sent ("4,9"); none is deleted if one is not theirs. */
    private JsonObject deletePhotos(String me, String ids) {
        List<JsonElement> deleted = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonElement found = null;
            for (JsonElement element : array("photos")) {
                JsonObject photo = element.getAsJsonObject();
                if (photo.get("id").getAsString().equals(id.trim()) && me.equals(photo.get("user_id").getAsString())) {
                    found = element;
                }
            }
            if (found == null) {
                throw new AppServer.Refusal(404, 404, "no such photo in your album");
            }
            deleted.add(found);
        }
        deleted.forEach(array("photos")::remove);
        return new JsonObject();
    }

    /** The picture sent (base64) becomes the signed-in user's newest album photo; an empty one is refused. */
    private JsonObject addPhoto(String me, JsonObject request) {
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(request.has("image") ? request.get("image").getAsString() : "");
        } catch (IllegalArgumentException unreadable) {
            picture = new byte[0];
        }
        if (picture.length == 0 || server.profile(me) == null) {
            throw new AppServer.Refusal(400, 400, "no picture");
        }
        long id = 1;
        for (JsonElement element : array("photos")) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsLong() + 1);
        }
        String name = "photo-" + id + ".jpg";
        avatars.put(name, picture);
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("user_id", me);
        photo.addProperty("url", "/avatars/" + name);
        photo.addProperty("time", System.currentTimeMillis());
        array("photos").add(photo);
        JsonObject created = new JsonObject();
        created.addProperty("photo_id", id);
        created.addProperty("url", server.getAddress() + "/avatars/" + name);
        return created;
    }

    /** The picture sent (base64) becomes the signed-in user's profile picture; an empty or unreadable one is refused. */
    private JsonObject setAvatar(String me, JsonObject image) {
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(image.has("image") ? image.get("image").getAsString() : "");
        } catch (IllegalArgumentException unreadable) {
            picture = new byte[0];
        }
        if (picture.length == 0) {
            throw new AppServer.Refusal(400, 400, "no picture");
        }
        for (JsonElement element : server.data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (me.equals(user.get("id").getAsString())) {
                // a new name for each picture, so that no cache shows the one before
                String name = me + "-" + (avatars.size() + 1) + ".jpg";
                avatars.put(name, picture);
                user.addProperty("profile_image", server.getAddress() + "/avatars/" + name);
                return new JsonObject();
            }
        }
        throw new AppServer.Refusal(401, 401, "not signed in");
    }

    /** A kept profile picture, by its name under /avatars/. */
    void sendAvatar(HttpExchange exchange) throws IOException {
        AppServer.sendPicture(exchange, avatars);
    }

    /** Sets the fields sent on the signed-in user; a stage name must be given and not taken. */
    private JsonElement editProfile(String me, JsonObject fields) {
        if (fields.has("stage_name")) {
            String name = fields.get("stage_name").getAsString().trim();
            if (name.isEmpty()) {
                throw new AppServer.Refusal(400, 400, "stage name is empty");
            }
            if (AccountEndpoints.nameTaken(server, name, me)) {
                throw new AppServer.Refusal(400, 102005, "stage name is taken");
            }
        }
        for (JsonElement element : server.data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (me.equals(user.get("id").getAsString())) {
                for (String key : fields.keySet()) {
                    if ("nv_switch".equals(key)) {
                        // the 18+ switch is read as the user's nv_type: 1 on, 2 off
                        user.addProperty("nv_type", fields.get(key).getAsBoolean() ? 1 : 2);
                        continue;
                    }
                    // the birthday is sent as "birthdate" and read as "birthday"
                    user.add("birthdate".equals(key) ? "birthday" : key, fields.get(key));
                }
                if (user.has("birthday")) {
                    // the age check's birth date is in: the user is no longer asked for it
                    user.remove("need_age_verify");
                }
                return new JsonObject();
            }
        }
        throw new AppServer.Refusal(401, 401, "not signed in");
    }

    /**
     * The daily tasks page ("platform_tasks"): the tasks, each done by the user or not ("platform_tasks_done"), and the
     * user's points toward the day's and the week's award boxes.
     */
    private JsonObject platformTasks(String me) {
        JsonObject kept = server.data().getAsJsonObject("platform_tasks");
        int[] points = taskPoints(me);
        JsonObject info = new JsonObject();
        info.addProperty("base_url", server.getAddress() + "/media");
        info.add("tips", kept.get("tips"));
        JsonArray tasks = new JsonArray();
        for (JsonElement element : kept.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject().deepCopy();
            boolean done = has("platform_tasks_done", "user_id", me, "task", task.get("type").getAsString());
            task.addProperty("status", done ? 1 : 0);
            task.addProperty("status_des", done ? "Done" : "Go");
            task.addProperty("value", "+" + task.remove("points").getAsInt());
            tasks.add(task);
        }
        info.add("tasks", tasks);
        info.add("daily_points", taskBoxes(me, "daily", points[0]));
        info.add("weekly_points", taskBoxes(me, "weekly", points[1]));
        JsonObject answer = new JsonObject();
        answer.add("data", info);
        return answer;
    }

    /** The user's points of the day (those of the tasks done) and of the week (with the earlier days', "earlier_points"). */
    private int[] taskPoints(String me) {
        JsonObject kept = server.data().getAsJsonObject("platform_tasks");
        int daily = 0;
        for (JsonElement task : kept.getAsJsonArray("tasks")) {
            if (has("platform_tasks_done", "user_id", me, "task", task.getAsJsonObject().get("type").getAsString())) {
                daily += task.getAsJsonObject().get("points").getAsInt();
            }
        }
        JsonObject earlier = kept.getAsJsonObject("earlier_points");
        return new int[] {daily, daily + (earlier.has(me) ? earlier.get(me).getAsInt() : 0)};
    }

    /** A kind's boxes with the user's points: each box opened (2, its award claimed), reached (1) or not yet (0). */
    private JsonObject taskBoxes(String me, String type, int value) {
        JsonArray boxes = new JsonArray();
        for (JsonElement element : server.data().getAsJsonObject("platform_tasks").getAsJsonArray(type + "_points")) {
            JsonObject box = element.getAsJsonObject().deepCopy();
            int at = box.get("value").getAsInt();
            int status = claimed(me, type, box.get("value").getAsString()) ? 2 : value >= at ? 1 : 0;
            box.addProperty("status", status);
            box.addProperty("status_des", status == 2 ? "Opened" : status == 1 ? "Open" : (at - value) + " to go");
            box.addProperty("opened_icon", "task_box_open.png");
            box.addProperty("not_opened_icon", "task_box_closed.png");
            boxes.add(box);
        }
        JsonObject points = new JsonObject();
        points.addProperty("value", value);
        points.add("points", boxes);
        return points;
    }

    private boolean claimed(String me, String type, String value) {
        for (JsonElement element : array("platform_task_claims")) {
            JsonObject claim = element.getAsJsonObject();
            if (me.equals(claim.get("user_id").getAsString()) && type.equals(claim.get("type").getAsString())
                    && value.equals(claim.get("value").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Opens a box that the user's points reached, once: its award is kept as claimed ("platform_task_claims"). */
    private JsonObject receiveTaskAward(String me, JsonObject body) {
        String type = body.has("type") ? body.get("type").getAsString() : "";
        String value = body.has("value") ? body.get("value").getAsString() : "";
        int[] points = taskPoints(me);
        for (JsonElement element : "daily".equals(type) || "weekly".equals(type)
                ? server.data().getAsJsonObject("platform_tasks").getAsJsonArray(type + "_points") : new JsonArray()) {
            JsonObject box = element.getAsJsonObject();
            if (!value.equals(box.get("value").getAsString())) {
                continue;
            }
            if (claimed(me, type, value)) {
                throw new AppServer.Refusal(400, 400, "This award has been received");
            }
            if (("daily".equals(type) ? points[0] : points[1]) < box.get("value").getAsInt()) {
                throw new AppServer.Refusal(400, 400, "Not enough points for this award yet");
            }
            JsonObject claim = new JsonObject();
            claim.addProperty("user_id", me);
            claim.addProperty("type", type);
            claim.addProperty("value", value);
            array("platform_task_claims").add(claim);
            JsonObject answer = new JsonObject();
            answer.add("data", box.get("awards"));
            return answer;
        }
        throw new AppServer.Refusal(404, 404, "award not found");
    }

    private JsonArray array(String name) {
        if (!server.data().has(name)) {
            server.data().add(name, new JsonArray());
        }
        return server.data().getAsJsonArray(name);
    }

    private boolean has(String collection, String field, String value, String otherField, String otherValue) {
        for (JsonElement element : array(collection)) {
            JsonObject item = element.getAsJsonObject();
            if (value.equals(item.get(field).getAsString()) && otherValue.equals(item.get(otherField).getAsString())) {
                return true;
            }
        }
        return false;
    }

    private void remove(String collection, String field, String value, String otherField, String otherValue) {
        JsonArray items = array(collection);
        for (int i = items.size() - 1; i >= 0; i--) {
            JsonObject item = items.get(i).getAsJsonObject();
            if (value.equals(item.get(field).getAsString()) && otherValue.equals(item.get(otherField).getAsString())) {
                items.remove(i);
            }
        }
    }
}
