package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.lorrenia.framework.smgateway.server.RoomGatewayStandIn;

import com.sun.net.httpserver.HttpExchange;

import okhttp3.HttpUrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The party rooms' part of the server stand-in (see {@link AppServer}): the rooms' REST side, answered
 * from the data's "ktv" key and kept there. The room tab's labels and room lists (popular, new, the
 * user's related rooms), the lobby's lists, a room's info and the user's place in it, creating and editing a room, the
 * user's rooms and the rooms they entered, the party rankings (stars, gifters, rooms: from the party rooms' gifts), a new room's cover (uploaded to /ktv-covers/), a room's songs (added and taken out) and song search. Entering a room ({@link #enter}, for the gateway's join) checks that the
 * room is open, its password and its capacity, and keeps the member and the user's history. A room
 * (in the feed too) comes with its voice stream and its gateway, the one that the gateway.address
 * setting names, which /gateway/info gives as the app-wide gateway. The
 * servers' path prefixes (/php-service-v1, /go-service-v1) are one server here.
 */
public final class KtvEndpoints implements AppServer.Endpoints {

    /** The gateway's join refusals, as the app reads them. */
    static final int FULL = 102002;
    static final int CLOSED = 102003;
    static final int WRONG_PASSWORD = 102005;
    static final int PASSWORD_NEEDED = 102020;
    /** The server's message for each refusal, which the app shows for a code that it has none of its own for (gateway info's codeList). */
    static final Map<Integer, String> MESSAGES = Map.of(FULL, "This room is full.", CLOSED, "This room is closed.",
            WRONG_PASSWORD, "Wrong password.", PASSWORD_NEEDED, "This room takes a password.");

    private static final int PAGE_SIZE = 20;
    private static final int GATEWAY_GROUP = 1;
    private static final int LABEL_POPULAR = 2;
    private static final int LABEL_NEW = 3;
    /** The lobby's lists (the app's LobbyPartyType). */
    private static final int LOBBY_HOT = 1;
    private static final int LOBBY_COLLAB = 2;
    private static final int LOBBY_QUEUE = 3;
    private static final int LOBBY_MULTI_GUEST = 4;
    private static final int LOBBY_FRIENDS = 5;

    private static final String COVERS = "/ktv-covers/";

    private final AppServer server;
    /** The rooms' cover pictures, by their names under /ktv-covers/. */
    private final Map<String, byte[]> covers = new HashMap<>();

    KtvEndpoints(AppServer server) {
        this.server = server;
    }

    private JsonObject ktv() {
        return server.data().getAsJsonObject("ktv");
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        path = path.replaceFirst("^/(php|go)-service-v1", "").replace("//", "/");
        String[] part = path.split("/");
        String user = server.sessionUserId();
        if ("GET".equals(method)) {
            switch (path) {
                case "/feed/index":
                    JsonObject index = new JsonObject();
                    index.add("label_list", ktv().get("labels"));
                    index.add("banner_list", new JsonArray());
                    index.add("ranking_list", new VoiceEndpoints(server).rankEntrances());
                    return wrapped(index);
                case "/feed/multi":
                    JsonObject feed = new JsonObject();
                    feed.add("room_list", feedRooms(labelRooms(intQuery(url, "label_id", LABEL_POPULAR)), intQuery(url, "page", 0)));
                    // voicex's label pages read it under "data", the plaza's multi-guest page (ktv's ApiService) as it is
                    JsonObject answer = wrapped(feed);
                    answer.add("room_list", feed.get("room_list"));
                    return answer;
                case "/feed/solo":
                    // the plaza's solo page: the open rooms of room_mode 0
                    List<JsonObject> solo = labelRooms(LABEL_POPULAR);
                    solo.removeIf(room -> room.get("room_mode").getAsInt() != 0);
                    JsonObject soloFeed = new JsonObject();
                    soloFeed.add("room_list", feedRooms(solo, intQuery(url, "page", 0)));
                    return soloFeed;
                case "/feed/related":
                    JsonObject related = new JsonObject();
                    related.add("follow", feedRooms(followedRooms(user), 0));
                    related.add("history", feedRooms(historyRooms(user), 0));
                    related.add("admin_list", new JsonArray());
                    return wrapped(related);
                case "/gateway/info":
                    return gatewayInfo();
                case "/ktv/user/myroom":
                    return myRooms(user);
                case "/ktv/search/songs":
                    return searchSongs(url.queryParameter("keyword"), intQuery(url, "page", 1));
                case "/ktv/recommend/feed":
                    return lobby(intQuery(url, "type", LOBBY_HOT), intQuery(url, "page", 1), user);
                case "/party/ranking":
                    return partyRanking(intQuery(url, "type", 0), intQuery(url, "start", 0));
                case "/user/getroomranking":
                    return roomRanking();
                default:
                    break;
            }
            if (path.startsWith("/ktv/rooms/")) {
                return roomExtra(openRoom(Long.parseLong(part[3])), user);
            }
            if (path.matches("/ktv/room/\\d+/access")) {
                return relation(room(Long.parseLong(part[3])), user);
            }
            if (path.matches("/ktv/user/\\d+/access-history")) {
                return roomList(historyRooms(part[3]));
            }
            if (path.matches("/ktv/songs/main/\\d+")) {
                JsonObject list = new JsonObject();
                list.add("song_list", songs(room(Long.parseLong(part[4])).getAsJsonArray("songs")));
                return list;
            }
        } else if ("POST".equals(method) && path.equals("/ktv/rooms")) {
            return create(body.getAsJsonObject(), user);
        } else if ("PATCH".equals(method) && path.startsWith("/ktv/rooms/")) {
            return wrapped(edit(Long.parseLong(part[3]), body.getAsJsonObject(), user));
        } else if ("PATCH".equals(method) && (path.equals("/ktv/songs/add") || path.equals("/ktv/songs/delete"))) {
            JsonObject bean = body.getAsJsonObject();
            JsonArray songs = ownRoom(bean.get("room_id").getAsLong(), user).getAsJsonArray("songs");
            for (JsonElement id : bean.getAsJsonArray("song_ids")) {
                songs.remove(id);
                if (path.endsWith("add")) {
                    songs.add(id);
                }
            }
            return new JsonObject();
        } else if ("POST".equals(method) && path.equals("/ktv/photos/success/room")) {
            JsonObject photo = body.getAsJsonObject();
            JsonObject room = ownRoom(photo.get("room_id").getAsLong(), user);
            String name = photo.get("photo_id").getAsString() + ".jpg";
            if (!covers.containsKey(name)) {
                throw new AppServer.Refusal(400, 400, "no such photo was uploaded");
            }
            room.addProperty("cover_image", server.getAddress() + COVERS + name);
            return new JsonObject();
        } else if ("POST".equals(method) && path.equals("/ktv/set-ktv-room-password")) {
            JsonObject request = body.getAsJsonObject();
            JsonObject room = ownRoom(request.get("room_id").getAsLong(), user);
            room.addProperty("password", "lock".equals(request.get("type").getAsString())
                    ? request.get("password").getAsString() : "");
            return wrapped(null);
        }
        return null;
    }

    /**
     * The check before entering (the app's pre-join, its room lock): refused when the room's password,
     * the one it was made or locked with, is not given (or wrong). The room.
     */
    JsonObject unlock(long roomId, String password) {
        JsonObject room = room(roomId);
        String kept = room.has("password") ? room.get("password").getAsString() : "";
        if (!kept.isEmpty() && !kept.equals(password)) {
            int code = password == null || password.isEmpty() ? PASSWORD_NEEDED : WRONG_PASSWORD;
            throw new AppServer.Refusal(403, code, MESSAGES.get(code));
        }
        return room;
    }

    /**
     * The user enters the room: refused when it is closed, when its password is not given (or wrong),
     * or when it holds as many members as it takes; else the user is a member and the room is first
     * in the user's history. The room as it is now.
     */
    JsonObject enter(long roomId, String userId, String password) {
        openRoom(roomId);
        JsonObject room = unlock(roomId, password);
        JsonArray members = room.getAsJsonArray("members");
        JsonPrimitive member = new JsonPrimitive(userId);
        if (!members.contains(member)) {
            if (members.size() >= room.get("capacity").getAsInt()) {
                throw new AppServer.Refusal(403, FULL, MESSAGES.get(FULL));
            }
            members.add(member);
        }
        JsonArray history = ktv().getAsJsonArray("history");
        for (int i = history.size() - 1; i >= 0; i--) {
            JsonObject entry = history.get(i).getAsJsonObject();
            if (entry.get("user_id").getAsString().equals(userId) && entry.get("room_id").getAsLong() == roomId) {
                history.remove(i);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", userId);
        entry.addProperty("room_id", roomId);
        history.add(entry);
        return room;
    }

    /**
     * The gateway's rules for joining a party room (room type 0) of this server: {@link #enter}'s
     * refusal code, or 0; leaving frees the member (and the seat); a joining member of any room has
     * its user's stage_name.
     */
    public static RoomGatewayStandIn.JoinCheck joinCheck(AppServer server) {
        KtvEndpoints ktv = new KtvEndpoints(server);
        return new RoomGatewayStandIn.JoinCheck() {
            @Override
            public int check(int roomType, long roomId, long uid, String password) {
                if (roomType != 0) {
                    return 0;
                }
                synchronized (server) {
                    try {
                        ktv.enter(roomId, String.valueOf(uid), password);
                        return 0;
                    } catch (AppServer.Refusal refusal) {
                        return refusal.code;
                    }
                }
            }

            @Override
            public int unlocks(int roomType, long roomId, String password) {
                if (roomType != 0) {
                    return 0;
                }
                synchronized (server) {
                    try {
                        ktv.unlock(roomId, password);
                        return 0;
                    } catch (AppServer.Refusal refusal) {
                        return refusal.code;
                    }
                }
            }

            @Override
            public boolean manages(int roomType, long roomId, long uid) {
                synchronized (server) {
                    try {
                        return roomType == 0 && ktv.room(roomId).get("creator_id").getAsString().equals(String.valueOf(uid));
                    } catch (AppServer.Refusal noSuchRoom) {
                        return false;
                    }
                }
            }

            @Override
            public int roomMode(int roomType, long roomId) {
                synchronized (server) {
                    try {
                        return roomType == 0 ? ktv.room(roomId).get("room_mode").getAsInt() : 0;
                    } catch (AppServer.Refusal noSuchRoom) {
                        return 0;
                    }
                }
            }

            @Override
            public String name(long uid, String sent) {
                synchronized (server) {
                    JsonObject profile = server.profile(String.valueOf(uid));
                    return profile == null ? sent : profile.getAsJsonObject("user").get("stage_name").getAsString();
                }
            }

            @Override
            public void left(int roomType, long roomId, long uid) {
                if (roomType == 0) {
                    synchronized (server) {
                        try {
                            ktv.leave(roomId, String.valueOf(uid));
                        } catch (AppServer.Refusal noSuchRoom) {
                            // a room that the server does not hold has no members to free
                        }
                    }
                }
            }
        };
    }

    /** The user leaves the room (and any seat in it). */
    void leave(long roomId, String userId) {
        JsonObject room = room(roomId);
        room.getAsJsonArray("members").remove(new JsonPrimitive(userId));
        JsonArray seats = room.getAsJsonArray("seats");
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).isJsonPrimitive() && seats.get(i).getAsString().equals(userId)) {
                seats.set(i, com.google.gson.JsonNull.INSTANCE);
            }
        }
    }

    private JsonObject create(JsonObject bean, String user) {
        if (!ownedRooms(user).isEmpty()) {
            throw new AppServer.Refusal(403, 102006, "you have a room already");
        }
        String name = bean.has("name") ? bean.get("name").getAsString().trim() : "";
        if (name.isEmpty()) {
            throw new AppServer.Refusal(400, 400, "a room needs a name");
        }
        JsonObject room = new JsonObject();
        long id = ktv().get("next_room_id").getAsLong();
        ktv().addProperty("next_room_id", id + 1);
        room.addProperty("id", id);
        room.addProperty("creator_id", user);
        room.addProperty("cover_image", "");
        room.addProperty("level", 1);
        room.addProperty("room_mode", bean.has("room_mode") ? bean.get("room_mode").getAsInt() : 1);
        room.addProperty("label_id", LABEL_NEW);
        room.addProperty("capacity", ktv().get("room_capacity").getAsInt());
        room.addProperty("password", "");
        room.addProperty("closed", false);
        room.add("members", new JsonArray());
        JsonArray seats = new JsonArray();
        for (int i = 0; i < ktv().get("seat_count").getAsInt(); i++) {
            seats.add(com.google.gson.JsonNull.INSTANCE);
        }
        room.add("seats", seats);
        room.add("songs", new JsonArray());
        ktv().getAsJsonArray("rooms").add(room);
        JsonObject created = edit(id, bean, user);
        JsonObject cover = new JsonObject();
        String address = server.getAddress() + COVERS + "room-" + id + ".jpg";
        cover.addProperty("id", "room-" + id);
        cover.addProperty("upload_url", address);
        cover.addProperty("url", address);
        created.add("cover", cover);
        return created;
    }

    /** The rooms' covers under /ktv-covers/: a POST keeps the picture sent, a GET serves a kept one. */
    void covers(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] picture = exchange.getRequestBody().readAllBytes();
            covers.put(new File(exchange.getRequestURI().getPath()).getName(), picture);
            System.out.println("[server] POST " + exchange.getRequestURI() + " -> 200");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            AppServer.sendPicture(exchange, covers);
        }
    }

    /** Writes the fields that the body gives (a null field is left out of it) into the owner's room. */
    private JsonObject edit(long roomId, JsonObject bean, String user) {
        JsonObject room = ownRoom(roomId, user);
        for (String field : new String[]{"name", "announcement", "language_code", "room_label_id", "cover_image", "room_mode"}) {
            if (bean.has(field) && !bean.get(field).isJsonNull()) {
                room.add(field.equals("room_label_id") ? "label_id" : field, bean.get(field));
            }
        }
        return roomExtra(room, user);
    }

    private JsonObject roomExtra(JsonObject room, String user) {
        JsonObject extra = new JsonObject();
        extra.add("room", roomBean(room));
        boolean owner = user.equals(room.get("creator_id").getAsString());
        extra.addProperty("can_edit_basic", owner);
        extra.addProperty("can_edit_rule", owner);
        extra.addProperty("can_chorus", true);
        extra.addProperty("show_room_ranking", true);
        return extra;
    }

    /** A room as the app reads it (RoomBean): its fields, with the owner's profile and its counts. */
    private JsonObject roomBean(JsonObject room) {
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"id", "name", "cover_image", "level", "room_mode", "announcement", "language_code", "creator_id"}) {
            if (room.has(field)) {
                bean.add(field, room.get(field));
            }
        }
        bean.add("index", room.get("id")); // the room's number that the app shows (the solo room's head)
        bean.addProperty("online_count", room.getAsJsonArray("members").size());
        int singers = 0;
        for (JsonElement seat : room.getAsJsonArray("seats")) {
            singers += seat.isJsonNull() ? 0 : 1;
        }
        bean.addProperty("singer_count", singers);
        bean.addProperty("is_lock", !room.get("password").getAsString().isEmpty());
        addStreamAndGateway(bean, room);
        JsonObject owner = server.profile(room.get("creator_id").getAsString());
        if (owner != null) {
            bean.add("owner", owner.get("user"));
        }
        return bean;
    }

    /**
     * What the app opens a room with: its voice stream (named by the room, for the voice engine's
     * stand-in) and the room gateway that the gateway.address setting names, in group 1.
     */
    private static void addStreamAndGateway(JsonObject bean, JsonObject room) {
        JsonObject info = new JsonObject();
        info.addProperty("apub", "room-" + room.get("id").getAsLong());
        info.addProperty("aply", "room-" + room.get("id").getAsLong());
        JsonObject stream = new JsonObject();
        stream.addProperty("type", "kaxroom");
        stream.addProperty("region", "local");
        stream.addProperty("info", info.toString());
        JsonArray streams = new JsonArray();
        streams.add(stream);
        bean.add("streams", streams);
        String address = System.getProperty(RoomGatewayStandIn.ADDRESS_SETTING);
        if (address != null && address.contains(":")) {
            JsonObject gateway = new JsonObject();
            gateway.addProperty("host", address.substring(0, address.lastIndexOf(':')));
            gateway.addProperty("port", Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
            bean.add("gateway", gateway);
        }
        bean.addProperty("group", GATEWAY_GROUP);
    }

    /** The app-wide gateway: open at the gateway.address setting's gateway, closed without one. */
    private static JsonObject gatewayInfo() {
        String address = System.getProperty(RoomGatewayStandIn.ADDRESS_SETTING);
        JsonObject data = new JsonObject();
        data.addProperty("isOpen", address != null);
        if (address != null) {
            JsonObject gateway = new JsonObject();
            gateway.addProperty("addr", address);
            gateway.addProperty("group", GATEWAY_GROUP);
            data.add("gatewayInfo", gateway);
        }
        data.addProperty("heartInterval", 30);
        JsonObject codes = new JsonObject();
        MESSAGES.forEach((code, message) -> {
            JsonObject text = new JsonObject();
            text.addProperty("msg", message);
            codes.add(String.valueOf(code), text);
        });
        data.add("codeList", codes);
        JsonObject info = new JsonObject();
        info.addProperty("dm_error", 0);
        info.add("data", data);
        return info;
    }

    /**
     * One page (counted from 1) of the lobby's list of a type (the app's LobbyPartyType), as its blocks
     * (LobbyBean): the friends' list (5) holds the open rooms of those whom the user follows, as friends'
     * rooms; the multi-guest list (4) the open multi-voice rooms; the collab (2) and queue (3) lists the
     * open rooms where someone sits on a seat, most singers first; the hot list (1, and any other type)
     * the open rooms, most members first. A page past the last holds an empty list.
     */
    private JsonArray lobby(int type, int page, String user) {
        List<JsonObject> rooms = type == LOBBY_FRIENDS ? followedRooms(user) : labelRooms(LABEL_POPULAR);
        if (type == LOBBY_MULTI_GUEST) {
            rooms.removeIf(room -> room.get("room_mode").getAsInt() != 1);
        } else if (type == LOBBY_COLLAB || type == LOBBY_QUEUE) {
            rooms.removeIf(room -> singers(room) == 0);
            rooms.sort((a, b) -> singers(b) - singers(a));
        }
        JsonArray beans = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rooms.size(), page * PAGE_SIZE); i++) {
            JsonObject bean = roomBean(rooms.get(i));
            if (type == LOBBY_FRIENDS) {
                JsonObject owner = bean.getAsJsonObject("owner");
                bean.add("user_id", bean.get("creator_id"));
                if (owner != null) {
                    bean.add("stage_name", owner.get("stage_name"));
                    bean.add("friend_profile_image", owner.get("profile_image"));
                }
            }
            beans.add(bean);
        }
        JsonObject block = new JsonObject();
        block.addProperty("container_type", type == LOBBY_FRIENDS ? "friends_list" : "room_list");
        block.add(type == LOBBY_FRIENDS ? "friends" : "rooms", beans);
        JsonArray blocks = new JsonArray();
        blocks.add(block);
        return blocks;
    }

    private static int singers(JsonObject room) {
        int singers = 0;
        for (JsonElement seat : room.getAsJsonArray("seats")) {
            singers += seat.isJsonNull() ? 0 : 1;
        }
        return singers;
    }

    private JsonObject relation(JsonObject room, String user) {
        JsonObject relation = new JsonObject();
        relation.addProperty("is_founder", user.equals(room.get("creator_id").getAsString()));
        relation.addProperty("is_co_founder", false);
        relation.addProperty("is_admin", false);
        relation.addProperty("is_contract_singer", false);
        return relation;
    }

    private JsonObject myRooms(String user) {
        List<JsonObject> owned = ownedRooms(user);
        JsonObject mine = new JsonObject();
        JsonObject creatable = new JsonObject();
        creatable.addProperty("creatable", owned.isEmpty());
        creatable.addProperty("coin_cost", 0);
        mine.add("creatable", creatable);
        mine.add("owners", roomList(owned));
        mine.add("co_owners", roomList(new ArrayList<>()));
        mine.add("admins", roomList(new ArrayList<>()));
        mine.add("broads", roomList(new ArrayList<>()));
        return mine;
    }

    private JsonObject roomList(List<JsonObject> rooms) {
        JsonArray beans = new JsonArray();
        for (JsonObject room : rooms) {
            beans.add(roomBean(room));
        }
        JsonObject list = new JsonObject();
        list.add("rooms", beans);
        list.addProperty("callback", "");
        return list;
    }

    /** One page of rooms as the feed shows them (the feed counts its pages from 0). */
    private JsonArray feedRooms(List<JsonObject> rooms, int page) {
        JsonArray feed = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(rooms.size(), (page + 1) * PAGE_SIZE); i++) {
            JsonObject room = rooms.get(i);
            JsonObject item = new JsonObject();
            item.add("room_id", room.get("id"));
            item.add("room_name", room.get("name"));
            item.add("cover_image_url", room.get("cover_image"));
            item.addProperty("online_people_count", room.getAsJsonArray("members").size());
            item.addProperty("room_lock", room.has("password") && !room.get("password").getAsString().isEmpty());
            item.add("room_mode", room.get("room_mode"));
            addStreamAndGateway(item, room);
            feed.add(item);
        }
        return feed;
    }

    /** The open rooms of a label: popular ones by their members, most first; new ones newest first; else the label's own. */
    private List<JsonObject> labelRooms(int label) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement element : ktv().getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            if (!room.get("closed").getAsBoolean() && (label == LABEL_POPULAR || label == LABEL_NEW || room.get("label_id").getAsInt() == label)) {
                rooms.add(room);
            }
        }
        if (label == LABEL_POPULAR) {
            rooms.sort((a, b) -> b.getAsJsonArray("members").size() - a.getAsJsonArray("members").size());
        } else {
            rooms.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        }
        return rooms;
    }

    private List<JsonObject> followedRooms(String user) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement element : ktv().getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            for (JsonElement follow : server.data().getAsJsonArray("follows")) {
                JsonObject edge = follow.getAsJsonObject();
                if (!room.get("closed").getAsBoolean() && edge.get("follower").getAsString().equals(user)
                        && edge.get("followee").getAsString().equals(room.get("creator_id").getAsString())) {
                    rooms.add(room);
                }
            }
        }
        return rooms;
    }

    /** The rooms that the user entered, the last first. */
    private List<JsonObject> historyRooms(String user) {
        List<JsonObject> rooms = new ArrayList<>();
        JsonArray history = ktv().getAsJsonArray("history");
        for (int i = history.size() - 1; i >= 0; i--) {
            JsonObject entry = history.get(i).getAsJsonObject();
            if (entry.get("user_id").getAsString().equals(user)) {
                rooms.add(room(entry.get("room_id").getAsLong()));
            }
        }
        return rooms;
    }

    private List<JsonObject> ownedRooms(String user) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement element : ktv().getAsJsonArray("rooms")) {
            if (element.getAsJsonObject().get("creator_id").getAsString().equals(user)) {
                rooms.add(element.getAsJsonObject());
            }
        }
        return rooms;
    }

    /** The songs whose title or artist holds the keyword, a page of them; recSongs (every song) when none does. */
    private JsonObject searchSongs(String keyword, int page) {
        String word = keyword == null ? "" : keyword.toLowerCase();
        JsonArray found = new JsonArray();
        JsonArray all = ktv().getAsJsonArray("songs");
        for (JsonElement element : all) {
            JsonObject song = element.getAsJsonObject();
            if (song.get("title").getAsString().toLowerCase().contains(word)
                    || song.get("artist").getAsString().toLowerCase().contains(word)) {
                found.add(song);
            }
        }
        JsonObject result = new JsonObject();
        JsonArray pageSongs = new JsonArray();
        JsonArray from = found.size() > 0 ? found : all;
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(from.size(), page * PAGE_SIZE); i++) {
            pageSongs.add(from.get(i));
        }
        result.add(found.size() > 0 ? "songs" : "recSongs", pageSongs);
        result.add(found.size() > 0 ? "recSongs" : "songs", new JsonArray());
        return result;
    }

    private JsonArray songs(JsonArray ids) {
        JsonArray songs = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement song : ktv().getAsJsonArray("songs")) {
                if (song.getAsJsonObject().get("id").equals(id)) {
                    songs.add(song);
                }
            }
        }
        return songs;
    }

    /** The party rooms' gifts (the data's live gifts of work type "2"): their diamonds summed by the gift's key ("to", "from", "live_id"), most first. */
    private List<Map.Entry<String, Long>> partyGiftScores(String key) {
        Map<String, Long> scores = new LinkedHashMap<>();
        JsonObject live = server.data().getAsJsonObject("live");
        for (JsonElement element : live == null ? new JsonArray() : live.getAsJsonArray("gifts")) {
            JsonObject gift = element.getAsJsonObject();
            if (gift.has("work_type") && gift.get("work_type").isJsonPrimitive() && "2".equals(gift.get("work_type").getAsString())) {
                scores.merge(gift.get(key).getAsString(), gift.get("diamonds").getAsLong(), Long::sum);
            }
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(scores.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return ranked;
    }

    /**
     * The party rankings of all time (/party/ranking): type 0 who received most (the stars), 1 who sent most (the gifters),
     * a page from start; the callback names the next page.
     */
    private JsonObject partyRanking(int type, int start) {
        List<Map.Entry<String, Long>> ranked = partyGiftScores(type == 1 ? "from" : "to");
        JsonArray users = new JsonArray();
        for (Map.Entry<String, Long> entry : ranked.subList(Math.min(start, ranked.size()), Math.min(start + PAGE_SIZE, ranked.size()))) {
            JsonObject profile = server.profile(entry.getKey());
            JsonObject row = new JsonObject();
            row.add("user_info", profile != null ? profile.getAsJsonObject("user") : new JsonObject());
            row.addProperty("score", entry.getValue());
            users.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("user_list", users);
        answer.addProperty("callback", start + PAGE_SIZE < ranked.size() ? "/party/ranking?type=" + type + "&start=" + (start + PAGE_SIZE) : "");
        return answer;
    }

    /** The top rooms of all time (/user/getroomranking): the rooms by the diamonds of the gifts sent in them, one page. */
    private JsonObject roomRanking() {
        JsonArray rows = new JsonArray();
        List<Map.Entry<String, Long>> ranked = partyGiftScores("live_id");
        for (Map.Entry<String, Long> entry : ranked.subList(0, Math.min(PAGE_SIZE, ranked.size()))) {
            for (JsonElement element : ktv().getAsJsonArray("rooms")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(entry.getKey())) {
                    JsonObject row = new JsonObject();
                    row.add("room_info", feedRooms(List.of(element.getAsJsonObject()), 0).get(0));
                    row.addProperty("rank_score", entry.getValue());
                    rows.add(row);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("room_data", rows);
        return answer;
    }

    JsonObject room(long roomId) {
        for (JsonElement element : ktv().getAsJsonArray("rooms")) {
            if (element.getAsJsonObject().get("id").getAsLong() == roomId) {
                return element.getAsJsonObject();
            }
        }
        throw new AppServer.Refusal(404, 404, "no such room");
    }

    private JsonObject openRoom(long roomId) {
        JsonObject room = room(roomId);
        if (room.get("closed").getAsBoolean()) {
            throw new AppServer.Refusal(403, CLOSED, MESSAGES.get(CLOSED));
        }
        return room;
    }

    private JsonObject ownRoom(long roomId, String user) {
        JsonObject room = room(roomId);
        if (!user.equals(room.get("creator_id").getAsString())) {
            throw new AppServer.Refusal(403, 102004, "only the room's owner may change it");
        }
        return room;
    }

    private static int intQuery(HttpUrl url, String name, int otherwise) {
        String value = url.queryParameter(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** The {"data": ...} wrapper of the go services' answers. */
    private static JsonObject wrapped(JsonElement data) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", data);
        return wrapped;
    }
}
