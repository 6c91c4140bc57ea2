package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

/**
 * The message part of the app's server (stand-in): the signed-in user's message lists by kind
 * (GET /messages/comments, mentions, gift, fans, likes, collab, system, rank, following), answered from the
 * messages that the server keeps ("messages" in data.json: to, from, kind, read, and the optional
 * text, comment, num, rec_id, cover, redirect_url, song_name, time). A list that is read marks its messages read, so the
 * unread counts (/messages/new) drop; GET /messages/clear-unread-num marks all of them read. The visitors page
 * (GET /user/visitors) lists the user's "visit" messages, but for the visitors who hide their visits
 * (POST /user/visitor/hide, kept as the user's "visitor_hide"). The chat groups ("chat_groups"): a group's
 * detail (GET /chat/group/ID), its changes by its members (POST /chat/group/ID), new groups (POST /chat/group),
 * members added (POST /chat/group/ID/invite) and removed (POST /chat/group/ID/leave); the user's mutual
 * followers (GET /users/mutual-followers, from "follows"); the names and pictures of the inbox's conversations
 * (POST /chat/conversations) and the chat's users by id (POST /app/user-info); the users whose chats the signed-in
 * user silenced (POST and DELETE /chat/silent/user/ID, kept as its "chat_silent"; groups' /chat/silent/group/ID as its
 * "chat_silent_groups"); chat requests to users whom one
 * may not message yet (POST /chat/messages, kept as "chat_requests": from, to, message, time), the signed-in
 * user's requests (GET /chat/messages) and its approval of one (POST /chat/approve).
 */
final class ChatEndpoints implements AppServer.Endpoints {

    private final AppServer server;

    ChatEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        if (path.equals("/messages/clear-unread-num")) {
            markRead(null);
            return new JsonObject();
        }
        if (path.equals("/user/visitor/hide") && body != null && body.isJsonObject()) {
            JsonObject user = findUser(server.sessionUserId());
            if (user == null) {
                throw new AppServer.Refusal(401, 401, "not signed in");
            }
            user.add("visitor_hide", body.getAsJsonObject().get("visitor_hide"));
            return new JsonObject();
        }
        if (path.equals("/user/visitors") && "GET".equals(method)) {
            return list("visit");
        }
        if (path.startsWith("/chat/group/") && path.indexOf('/', "/chat/group/".length()) < 0) {
            return group(method, path.substring("/chat/group/".length()), body);
        }
        if (path.equals("/app/user-info") && "POST".equals(method)) {
            JsonArray users = new JsonArray();
            for (JsonElement id : body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) {
                JsonObject user = chatUser(id.getAsString());
                if (user != null) {
                    users.add(user);
                }
            }
            return users;
        }
        if (path.equals("/chat/conversations") && "POST".equals(method)) {
            return conversations(body);
        }
        if (path.equals("/users/mutual-followers") && "GET".equals(method)) {
            return mutualFollowers();
        }
        if (path.equals("/chat/group") && "POST".equals(method)) {
            return createGroup(body);
        }
        if (path.startsWith("/chat/group/") && path.endsWith("/invite") && "POST".equals(method)) {
            return invite(path.substring("/chat/group/".length(), path.length() - "/invite".length()), body);
        }
        if (path.startsWith("/chat/group/") && path.endsWith("/leave") && "POST".equals(method)) {
            return leave(path.substring("/chat/group/".length(), path.length() - "/leave".length()), body);
        }
        if (path.startsWith("/chat/check/") && "GET".equals(method)) {
            JsonObject could = new JsonObject();
            could.addProperty("could_chat", mayChat(server, path.substring("/chat/check/".length())));
            return could;
        }
        if (path.equals("/chat/messages") && "POST".equals(method)) {
            return requestChat(body);
        }
        if (path.equals("/chat/messages") && "GET".equals(method)) {
            return chatRequests();
        }
        if (path.equals("/chat/approve") && "POST".equals(method)) {
            return approve(body);
        }
        if (path.startsWith("/chat/silent/user/") && ("POST".equals(method) || "DELETE".equals(method))) {
            return silence(path.substring("/chat/silent/user/".length()), "POST".equals(method));
        }
        if (path.startsWith("/chat/silent/group/") && ("POST".equals(method) || "DELETE".equals(method))) {
            String groupId = path.substring("/chat/silent/group/".length());
            findGroup(groupId);
            return keepSilent("chat_silent_groups", groupId, "POST".equals(method));
        }
        if (!"GET".equals(method) || !path.startsWith("/messages/")) {
            return null;
        }
        String kind = kindOf(path.substring("/messages/".length()));
        return kind == null ? null : list(kind);
    }

    /** The kind of message that a list path shows (as the messages keep it), or null. */
    private static String kindOf(String list) {
        switch (list) {
            case "comments": return "comment";
            case "mentions": return "mention";
            case "gift": return "gift";
            case "fans": return "fan";
            case "likes": return "like";
            case "collab": return "collab";
            case "system": return "system";
            case "rank": return "rank";
            case "following": return "following";
            default: return null;
        }
    }

    /** The type of row (MessageModelFactory's codes) that shows a message of a kind. */
    private static int typeOf(String kind) {
        switch (kind) {
            case "fan": return 1;
            case "like": return 2;
            case "collab": return 3;
            case "comment": return 5;
            case "mention": return 14;
            case "gift": return 15;
            case "rank": return 30001;
            default: return 100;
        }
    }

    /** The user's messages of a kind, newest first; the ones unread until now come marked so, then all are read. */
    private JsonObject list(String kind) {
        String userId = server.sessionUserId();
        JsonArray items = new JsonArray();
        for (JsonElement element : server.data().getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (userId.equals(message.get("to").getAsString()) && kind.equals(message.get("kind").getAsString())
                    && !("visit".equals(kind) && hidesVisits(message.get("from").getAsString()))) {
                items.add(item(message));
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) {
            newestFirst.add(items.get(i));
        }
        markRead(kind);
        JsonObject page = new JsonObject();
        page.add("message_list", newestFirst);
        page.addProperty("callback", "");
        return page;
    }

    private JsonObject item(JsonObject message) {
        JsonObject item = new JsonObject();
        item.addProperty("id", message.get("id").getAsString());
        item.addProperty("type", typeOf(message.get("kind").getAsString()));
        item.addProperty("is_read", message.get("read").getAsBoolean());
        item.addProperty("update_time", message.has("time") ? message.get("time").getAsLong() : 0L);
        for (String field : new String[]{"text", "comment", "num", "rec_id", "cover", "redirect_url", "song_name"}) {
            if (message.has(field)) {
                item.add(field, message.get(field));
            }
        }
        JsonObject from = server.profile(message.get("from").getAsString());
        JsonArray users = new JsonArray();
        if (from != null) {
            JsonObject user = from.getAsJsonObject("user");
            JsonObject sender = new JsonObject();
            sender.addProperty("user_id", user.get("id").getAsString());
            sender.addProperty("user_name", user.get("stage_name").getAsString());
            users.add(sender);
            item.addProperty("profile_pic", user.get("profile_image").getAsString());
        }
        item.add("user_list", users);
        return item;
    }

    /**
     * A chat group ("chat_groups": group_id, group_name, image, description, owner_user_id, members, the
     * user ids, and max_member_count) with its members' profiles; a POST from one of its members changes
     * its name or description (a blank name is refused).
     */
    private JsonObject group(String method, String groupId, JsonElement body) {
        JsonObject group = null;
        JsonArray groups = server.data().getAsJsonArray("chat_groups");
        for (int i = 0; groups != null && i < groups.size(); i++) {
            if (groupId.equals(groups.get(i).getAsJsonObject().get("group_id").getAsString())) {
                group = groups.get(i).getAsJsonObject();
            }
        }
        if (group == null) {
            throw new AppServer.Refusal(404, 404, "This group does not exist");
        }
        if ("POST".equals(method) && body != null && body.isJsonObject()) {
            if (!group.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(server.sessionUserId()))) {
                throw new AppServer.Refusal(403, 403, "You are not in this group");
            }
            JsonObject change = body.getAsJsonObject();
            if (change.has("group_name")) {
                if (change.get("group_name").getAsString().trim().isEmpty()) {
                    throw new AppServer.Refusal(400, 400, "The group name can't be empty");
                }
                group.add("group_name", change.get("group_name"));
            }
            if (change.has("description")) {
                group.add("description", change.get("description"));
            }
        }
        JsonObject detail = group.deepCopy();
        JsonArray members = new JsonArray();
        for (JsonElement member : group.getAsJsonArray("members")) {
            JsonObject profile = server.profile(member.getAsString());
            if (profile != null) {
                JsonObject user = profile.getAsJsonObject("user");
                JsonObject chatUser = new JsonObject();
                chatUser.add("id", user.get("id"));
                chatUser.add("im_user_id", user.get("id"));
                chatUser.add("stage_name", user.get("stage_name"));
                chatUser.add("profile_image", user.get("profile_image"));
                members.add(chatUser);
            }
        }
        detail.add("members", members);
        detail.addProperty("member_count", members.size());
        return detail;
    }

    /**
     * The name and picture of each conversation asked for (a user's, by "user_id", or a group's, by
     * "group_id"), from the users and groups that the server keeps; one that it does not keep is left out.
     */
    private JsonArray conversations(JsonElement body) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) {
            JsonObject asked = element.getAsJsonObject();
            JsonObject info = new JsonObject();
            if (asked.has("group_id")) {
                JsonObject group;
                try {
                    group = findGroup(asked.get("group_id").getAsString());
                } catch (AppServer.Refusal gone) {
                    continue;
                }
                info.addProperty("conversation_type", "group");
                info.add("conversation_id", group.get("group_id"));
                info.add("conversation_name", group.get("group_name"));
                info.add("conversation_image", group.get("image"));
                info.add("family_id", group.get("family_id"));
            } else {
                JsonObject user = asked.has("user_id") ? chatUser(asked.get("user_id").getAsString()) : null;
                if (user == null) {
                    continue;
                }
                info.addProperty("conversation_type", "person");
                info.add("conversation_id", user.get("id"));
                info.add("conversation_name", user.get("stage_name"));
                info.add("conversation_image", user.get("profile_image"));
            }
            info.addProperty("is_mute", false);
            answer.add(info);
        }
        return answer;
    }

    /** The users whom the signed-in user follows and who follow the user back, as chat users. */
    private JsonArray mutualFollowers() {
        String me = server.sessionUserId();
        JsonArray users = new JsonArray();
        JsonArray follows = server.data().getAsJsonArray("follows");
        for (JsonElement element : follows) {
            JsonObject follow = element.getAsJsonObject();
            String other = follow.get("followee").getAsString();
            if (me.equals(follow.get("follower").getAsString()) && follows(follows, other, me)) {
                JsonObject user = chatUser(other);
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /**
     * Whether the signed-in user may chat with userId at once (a profile's is_chat_enable, /chat/check):
     * userId follows the signed-in user; else a chat with userId begins with a request.
     */
    static boolean mayChat(AppServer server, String userId) {
        String me = server.sessionUserId();
        return !me.isEmpty() && (me.equals(userId) || follows(server.data().getAsJsonArray("follows"), userId, me));
    }

    private static boolean follows(JsonArray follows, String follower, String followee) {
        for (JsonElement element : follows) {
            JsonObject follow = element.getAsJsonObject();
            if (follower.equals(follow.get("follower").getAsString()) && followee.equals(follow.get("followee").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private String me() {
        String me = server.sessionUserId();
        if (findUser(me) == null) {
            throw new AppServer.Refusal(401, 401, "not signed in");
        }
        return me;
    }

    private JsonArray requests() {
        if (!server.data().has("chat_requests")) {
            server.data().add("chat_requests", new JsonArray());
        }
        return server.data().getAsJsonArray("chat_requests");
    }

    /** A chat request of the signed-in user to a user (its user_id, with its first message), kept once a pair. */
    private JsonObject requestChat(JsonElement body) {
        String me = me();
        JsonObject request = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String to = request.has("user_id") && !request.get("user_id").isJsonNull() ? request.get("user_id").getAsString() : "";
        if (server.profile(to) == null || to.equals(me)) {
            throw new AppServer.Refusal(404, 404, "no such user");
        }
        approveFrom(me, to);
        JsonObject kept = new JsonObject();
        kept.addProperty("from", me);
        kept.addProperty("to", to);
        kept.add("message", request.has("message") ? request.get("message") : new com.google.gson.JsonPrimitive(""));
        kept.addProperty("time", System.currentTimeMillis());
        requests().add(kept);
        return new JsonObject();
    }

    /** The chat requests to the signed-in user, newest first, each with its sender and receiver. */
    private JsonObject chatRequests() {
        String me = me();
        JsonArray messages = new JsonArray();
        for (JsonElement element : requests()) {
            JsonObject request = element.getAsJsonObject();
            if (!request.get("to").getAsString().equals(me)) {
                continue;
            }
            JsonObject message = new JsonObject();
            message.add("sender", chatUser(request.get("from").getAsString()));
            message.add("receiver", chatUser(me));
            message.add("message", request.get("message"));
            message.add("time", request.get("time"));
            message.addProperty("type", "chat");
            message.add("key", request.get("from"));
            messages.add(message);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            newestFirst.add(messages.get(i));
        }
        JsonObject list = new JsonObject();
        list.addProperty("total", newestFirst.size());
        list.add("messages", newestFirst);
        return list;
    }

    /** The signed-in user approves the chat request of a user (its user_id): the request is done with. */
    private JsonObject approve(JsonElement body) {
        String me = me();
        String from = body != null && body.isJsonObject() && body.getAsJsonObject().has("user_id")
                ? body.getAsJsonObject().get("user_id").getAsString() : "";
        if (!approveFrom(from, me)) {
            throw new AppServer.Refusal(404, 404, "no such request");
        }
        return new JsonObject();
    }

    /** Takes the requests of from to to off the kept ones; whether there was one. */
    private boolean approveFrom(String from, String to) {
        boolean found = false;
        JsonArray requests = requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            JsonObject request = requests.get(i).getAsJsonObject();
            if (request.get("from").getAsString().equals(from) && request.get("to").getAsString().equals(to)) {
                requests.remove(i);
                found = true;
            }
        }
        return found;
    }

    /** The signed-in user's chat notifications from userId turned off (silent) or on again: kept as its "chat_silent". */
    private JsonObject silence(String userId, boolean silent) {
        if (server.profile(userId) == null) {
            throw new AppServer.Refusal(404, 404, "no such user");
        }
        return keepSilent("chat_silent", userId, silent);
    }

    /** Adds id to the signed-in user's list under key (silent), or takes it off. */
    private JsonObject keepSilent(String key, String id, boolean silent) {
        JsonObject me = findUser(server.sessionUserId());
        if (me == null) {
            throw new AppServer.Refusal(401, 401, "not signed in");
        }
        JsonArray kept = me.has(key) ? me.getAsJsonArray(key) : new JsonArray();
        kept.remove(new com.google.gson.JsonPrimitive(id));
        if (silent) {
            kept.add(id);
        }
        me.add(key, kept);
        return new JsonObject();
    }

    /** A user as the chat shows one (ids, stage name, picture), or null for no such user. */
    private JsonObject chatUser(String userId) {
        JsonObject profile = server.profile(userId);
        if (profile == null) {
            return null;
        }
        JsonObject user = profile.getAsJsonObject("user");
        JsonObject chatUser = new JsonObject();
        chatUser.add("id", user.get("id"));
        chatUser.add("im_user_id", user.get("id"));
        chatUser.add("stage_name", user.get("stage_name"));
        chatUser.add("profile_image", user.get("profile_image"));
        return chatUser;
    }

    private static JsonArray members(JsonElement body) {
        return body != null && body.isJsonObject() && body.getAsJsonObject().has("members")
                ? body.getAsJsonObject().getAsJsonArray("members") : new JsonArray();
    }

    /**
     * A new chat group of the signed-in user (its owner) and the given users, named after its members;
     * a group of the user alone is refused.
     */
    private JsonObject createGroup(JsonElement body) {
        String me = server.sessionUserId();
        JsonArray members = new JsonArray();
        members.add(me);
        StringBuilder name = new StringBuilder();
        for (JsonElement id : members(body)) {
            JsonObject user = chatUser(id.getAsString());
            if (user != null && !members.contains(id)) {
                members.add(id);
                name.append(name.length() == 0 ? "" : ", ").append(user.get("stage_name").getAsString());
            }
        }
        if (members.size() < 2) {
            throw new AppServer.Refusal(400, 400, "Pick someone to chat with");
        }
        JsonArray groups = server.data().getAsJsonArray("chat_groups");
        long id = 5000;
        for (JsonElement element : groups) {
            id = Math.max(id, element.getAsJsonObject().get("group_id").getAsLong());
        }
        JsonObject group = new JsonObject();
        group.addProperty("group_id", String.valueOf(id + 1));
        group.addProperty("group_name", name.toString());
        group.addProperty("image", "");
        group.addProperty("description", "");
        group.addProperty("owner_user_id", me);
        group.add("members", members);
        group.addProperty("max_member_count", 100);
        groups.add(group);
        return group("GET", String.valueOf(id + 1), null);
    }

    /** Users added to a chat group by one of its members. */
    private JsonObject invite(String groupId, JsonElement body) {
        JsonArray kept = findGroup(groupId).getAsJsonArray("members");
        if (!kept.contains(new com.google.gson.JsonPrimitive(server.sessionUserId()))) {
            throw new AppServer.Refusal(403, 403, "You are not in this group");
        }
        for (JsonElement id : members(body)) {
            if (chatUser(id.getAsString()) != null && !kept.contains(id)) {
                kept.add(id);
            }
        }
        return new JsonObject();
    }

    /**
     * Members leaving a chat group: its owner removes any of its members, a member only itself. The
     * answer is the ids of the members that left.
     */
    private JsonArray leave(String groupId, JsonElement body) {
        JsonObject group = findGroup(groupId);
        String me = server.sessionUserId();
        JsonArray members = group.getAsJsonArray("members");
        if (!members.contains(new com.google.gson.JsonPrimitive(me))) {
            throw new AppServer.Refusal(403, 403, "You are not in this group");
        }
        JsonArray leaving = body != null && body.isJsonObject() && body.getAsJsonObject().has("members")
                ? body.getAsJsonObject().getAsJsonArray("members") : new JsonArray();
        boolean owner = me.equals(group.get("owner_user_id").getAsString());
        JsonArray left = new JsonArray();
        for (JsonElement id : leaving) {
            if (!owner && !me.equals(id.getAsString())) {
                throw new AppServer.Refusal(403, 403, "Only the group's owner can remove its members");
            }
            if (members.remove(id)) {
                left.add(id);
            }
        }
        return left;
    }

    private JsonObject findGroup(String groupId) {
        for (JsonElement element : server.data().getAsJsonArray("chat_groups")) {
            if (groupId.equals(element.getAsJsonObject().get("group_id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AppServer.Refusal(404, 404, "This group does not exist");
    }

    private JsonObject findUser(String userId) {
        for (JsonElement element : server.data().getAsJsonArray("users")) {
            if (userId.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean hidesVisits(String userId) {
        JsonObject user = findUser(userId);
        return user != null && user.has("visitor_hide") && user.get("visitor_hide").getAsBoolean();
    }

    /** Marks the signed-in user's messages of a kind (all kinds for null) read. */
    private void markRead(String kind) {
        String userId = server.sessionUserId();
        for (JsonElement element : server.data().getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (userId.equals(message.get("to").getAsString())
                    && (kind == null || kind.equals(message.get("kind").getAsString()))) {
                message.addProperty("read", true);
            }
        }
    }
}
