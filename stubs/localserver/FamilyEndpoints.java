package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The family endpoints of the server stand-in (AppServer): families, their members and roles, join
 * requests and their approval, the announcement and the family's other fields, its members' rankings,
 * search, the family square's tabs (the families recommended to the user and the experience rank), the family
 * recommended after a recording (the share page's) and
 * the family tasks (the cards of family_config's "tasks", each user's progress of the day in
 * "family_tasks", check-in and rewards) and the main page's join-family guide (for a user without a
 * family, the families that have room), a member's invite code in the family's share link (joining
 * with it makes a member at once), a user's family invitations (read, ignored, joined with the inviter's
 * code), a family chat group's party button and party rooms (its members' open rooms) and the
 * family of a user as the user's profile carries it, answered from data.json's "families" and "family_config" and
 * kept there when a client changes them. The signed-in user (AppServer.sessionUserId) is the one who builds, joins,
 * leaves and edits. Roles are "owner", "admin", "elder" and "member"; a client sets one by number
 * (1 member, 10 admin, 20 elder, 0 removes the member).
 */
final class FamilyEndpoints implements AppServer.Endpoints {

    static final int NAME_TAKEN = 1100001;
    static final int FAMILY_FULL = 1100002;
    static final int NO_RIGHT = 1100003;
    static final int NO_FAMILY = 1100004;
    static final int ALREADY_IN_FAMILY = 1100016;

    private final AppServer server;

    FamilyEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        String me = server.sessionUserId();
        JsonObject sent = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/live-go-service-v1/user/top-task":
                JsonObject card = new JsonObject();
                if (taskCards().size() > 0) {
                    card.add("data", taskCard(taskCards().get(0).getAsJsonObject(), me));
                }
                return card;
            case "/live-go-service-v1/user/task-info":
                JsonArray cards = new JsonArray();
                for (JsonElement each : taskCards()) {
                    cards.add(taskCard(each.getAsJsonObject(), me));
                }
                JsonObject list = new JsonObject();
                list.add("list", cards);
                JsonObject page = new JsonObject();
                page.add("data", list);
                return page;
            case "/live-go-service-v1/user/check-in":
                return checkIn(me);
            case "/live-go-service-v1/user/receive-award":
                return receiveAward(me, sent);
            case "/live-go-service-v1/money/get-user-bank":
                JsonObject item = new JsonObject();
                item.add("item", bank(me));
                return item;
            case "/user/popup/family":
                // the main page's join-family guide: its texts (family_config's join_guide) and, for a
                // user without a family, the families that have room
                JsonObject guide = config().has("join_guide") ? config().getAsJsonObject("join_guide").deepCopy() : new JsonObject();
                guide.add("family_list", familyOf(me) == null ? recommend(me).get("items") : new JsonArray());
                return guide;
            default:
                break;
        }
        if (!path.startsWith("/family/")) {
            return null;
        }
        switch (path) {
            case "/family/create/info":
                return config();
            case "/family/create":
                return create(me, sent);
            case "/family/info":
                return board(family(url.queryParameter("family_id")), me);
            case "/family/home":
                return home(family(url.queryParameter("family_id")), me);
            case "/family/info/change":
                return change(me, sent);
            case "/family/members":
                return members(family(url.queryParameter("family_id")), me, url.queryParameter("sort_by"));
            case "/family/title/num":
                return titles(family(url.queryParameter("family_id")));
            case "/family/change-title":
                return changeTitle(me, sent);
            case "/family/moment/feed":
                return momentFeed(family(url.queryParameter("family_id")), url.queryParameter("feed_type"));
            case "/family/moment/top":
                return pin(me, sent);
            case "/family/chat/ktv":
                return chatRooms(url.queryParameter("group_id"));
            case "/family/chat/buttons":
                return chatButtons(url.queryParameter("group_id"));
            case "/family/title/info":
                return titleInfo(family(url.queryParameter("family_id")), me);
            case "/family/title/desc":
                return titleRules(family(url.queryParameter("family_id")), me);
            case "/family/title/edit":
                return editTitleRules(me, sent);
            case "/family/change-member":
                return changeMember(me, sent);
            case "/family/join":
                join(me, family(url.queryParameter("family_id")), url.queryParameter("invite_code"));
                return new JsonObject();
            case "/family/joins":
                for (JsonElement id : array(sent, "family_ids")) {
                    join(me, family(id.getAsString()), text(sent, "invite_code"));
                }
                return new JsonObject();
            case "/family/invite":
                return invites(me);
            case "/family/invite/ignore":
                for (JsonObject invite : invitesOf(me)) {
                    if (text(invite, "invite_id").equals(text(sent, "invite_id"))) {
                        array(server.data(), "family_invites").remove(invite);
                    }
                }
                return new JsonObject();
            case "/family/invite/read":
                invitesOf(me).stream().filter(invite -> "-1".equals(text(sent, "invite_id")) || text(invite, "invite_id").equals(text(sent, "invite_id")))
                        .forEach(invite -> invite.addProperty("is_read", true));
                return new JsonObject();
            case "/family/invite/chat":
                invitesOf(me).stream().filter(invite -> text(invite, "from").equals(text(sent, "user_id")))
                        .forEach(invite -> invite.addProperty("is_read", true));
                return new JsonObject();
            case "/family/join-messages":
                return joinMessages(me);
            case "/family/join-apply":
                return answerRequest(me, sent);
            case "/family/exit":
                return exit(me);
            case "/family/disband":
                return disband(me);
            case "/family/search":
                return search(me, url.queryParameter("text"));
            case "/family/album/preview":
                return albums(family(url.queryParameter("family_id")), me);
            case "/family/album/create":
                return createAlbum(me, sent);
            case "/family/album/edit":
                return editAlbum(me, sent);
            case "/family/album/delete":
                albumFamily(url.queryParameter("id"), me, true).getAsJsonArray("albums").remove(album(url.queryParameter("id")));
                return new JsonObject();
            case "/family/album/detail":
                return albumDetail(url.queryParameter("album_id"), me);
            case "/family/album/photo/upload":
                return addPhotos(me, sent);
            case "/family/album/photo/delete":
                return deletePhoto(me, url.queryParameter("id"));
            case "/family/rank/contributor":
                return memberRank(family(url.queryParameter("family_id")), null);
            case "/family/rank/receiver":
                return memberRank(family(url.queryParameter("family_id")), "to");
            case "/family/rank/sender":
                return memberRank(family(url.queryParameter("family_id")), "from");
            case "/family/square":
                return square();
            case "/family/exp-rank":
                return rank(me);
            case "/family/recommend":
                return recommend(me);
            case "/family/recommend/after-publish":
                return afterPublish(me);
            default:
                return null;
        }
    }

    private JsonArray families() {
        if (!server.data().has("families")) {
            server.data().add("families", new JsonArray());
        }
        return server.data().getAsJsonArray("families");
    }

    private JsonObject config() {
        JsonObject config = server.data().getAsJsonObject("family_config");
        return config != null ? config : new JsonObject();
    }

    /** The family with this id; refused (404) when there is none. */
    private JsonObject family(String id) {
        for (JsonElement element : families()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new AppServer.Refusal(404, NO_FAMILY, "There is no such family");
    }

    /** The family that the user belongs to, or null. */
    private JsonObject familyOf(String userId) {
        for (JsonElement element : families()) {
            if (member(element.getAsJsonObject(), userId) != null) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The family that the user is in as the app reads a user's "family" (its id, slogan and cover),
     * or null for a user without one.
     */
    JsonObject familyOfUser(String userId) {
        JsonObject family = familyOf(userId);
        if (family == null) {
            return null;
        }
        JsonObject light = new JsonObject();
        light.addProperty("family_id", text(family, "id"));
        light.addProperty("slogan", text(family, "slogan"));
        light.addProperty("cover_url", text(family, "cover_url"));
        light.addProperty("icon", text(family, "cover_url"));
        return light;
    }

    /** A profile's "family_group": the family that the user is in with the user's role, or null. */
    JsonObject familyGroup(String userId) {
        JsonObject family = familyOf(userId);
        if (family == null) {
            return null;
        }
        JsonObject group = new JsonObject();
        group.add("family_info", info(family, userId));
        return group;
    }

    private static JsonArray array(JsonObject object, String name) {
        if (!object.has(name) || !object.get(name).isJsonArray()) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element instanceof JsonNull ? null : element.getAsString();
    }

    private static JsonObject member(JsonObject family, String userId) {
        for (JsonElement element : array(family, "members")) {
            if (element.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String role(JsonObject family, String userId) {
        JsonObject member = member(family, userId);
        return member == null ? "visitor" : member.get("role").getAsString();
    }

    private static boolean manages(String role) {
        return role.equals("owner") || role.equals("admin") || role.equals("elder");
    }

    /** The family as the app's FamilyInfoBean reads it, with the user's role and its counts. */
    private JsonObject info(JsonObject family, String me) {
        JsonObject info = new JsonObject();
        for (String name : new String[]{"id", "name", "slogan", "cover_url", "desc", "max_count", "exp", "group_id"}) {
            if (family.has(name)) {
                info.add(name, family.get(name));
            }
        }
        info.addProperty("role", role(family, me));
        info.addProperty("free_exp", family.has("exp") ? family.get("exp").getAsInt() : 0);
        info.addProperty("is_applying", array(family, "join_requests").contains(new com.google.gson.JsonPrimitive(me)));
        info.addProperty("total_count", array(family, "members").size());
        info.addProperty("rank", rankOf(family));
        if (member(family, me) != null) {
            info.addProperty("share_link", shareLink(family, me));
        }
        return info;
    }

    /**
     * The link that a member shares to invite others (the family's home, FamilyInfoBean's share_link):
     * it carries the member's invite code, made once and kept in the family's "invite_codes".
     */
    private String shareLink(JsonObject family, String me) {
        if (!family.has("invite_codes")) {
            family.add("invite_codes", new JsonObject());
        }
        JsonObject codes = family.getAsJsonObject("invite_codes");
        if (!codes.has(me)) {
            codes.addProperty(me, java.util.UUID.randomUUID().toString().substring(0, 8));
        }
        return "imy://family/home/?id=" + text(family, "id") + "&invite_code=" + codes.get(me).getAsString();
    }

    private JsonObject memberView(JsonObject family, JsonObject member) {
        JsonObject view = new JsonObject();
        for (JsonElement title : array(family, "titles")) {
            if (member.has("title_id") && title.getAsJsonObject().get("title_id").equals(member.get("title_id"))) {
                view.add("title", title);
            }
        }
        view.addProperty("role", member.get("role").getAsString());
        view.addProperty("exp", member.has("exp") ? member.get("exp").getAsInt() : 0);
        JsonObject profile = server.profile(member.get("user_id").getAsString());
        view.add("user", profile != null ? profile.get("user") : new JsonObject());
        return view;
    }

    private JsonArray memberViews(JsonObject family) {
        JsonArray views = new JsonArray();
        for (JsonElement member : array(family, "members")) {
            views.add(memberView(family, member.getAsJsonObject()));
        }
        return views;
    }

    private JsonObject board(JsonObject family, String me) {
        JsonObject board = new JsonObject();
        board.add("family", info(family, me));
        board.add("members", memberViews(family));
        board.add("link_items", new JsonArray());
        return board;
    }

    /** The family's board with the home's tabs (family_config's home_tabs). */
    private JsonObject home(JsonObject family, String me) {
        JsonObject home = board(family, me);
        home.remove("link_items");
        if (config().has("home_tabs")) {
            home.add("tab_list", config().get("home_tabs"));
        }
        // a member's shortcuts (home_buttons: posting to the moments among them) and the moments' sort menu
        boolean isMember = member(family, me) != null;
        if (isMember && config().has("home_buttons")) {
            home.add("buttons", config().get("home_buttons"));
        }
        home.addProperty("show_button", isMember);
        return home;
    }

    private JsonObject create(String me, JsonObject sent) {
        if (familyOf(me) != null) {
            throw new AppServer.Refusal(400, ALREADY_IN_FAMILY, "You are in a family already");
        }
        String name = text(sent, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new AppServer.Refusal(400, NAME_TAKEN, "The family needs a name");
        }
        for (JsonElement element : families()) {
            if (name.trim().equalsIgnoreCase(element.getAsJsonObject().get("name").getAsString())) {
                throw new AppServer.Refusal(400, NAME_TAKEN, "The name " + name.trim() + " is taken");
            }
        }
        int next = 501;
        for (JsonElement element : families()) {
            next = Math.max(next, element.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject family = new JsonObject();
        family.addProperty("id", String.valueOf(next));
        family.addProperty("name", name.trim());
        family.addProperty("slogan", text(sent, "slogan"));
        family.addProperty("cover_url", text(sent, "cover_url"));
        family.addProperty("desc", text(sent, "desc"));
        family.addProperty("max_count", config().has("max_count") ? config().get("max_count").getAsInt() : 50);
        family.addProperty("exp", 0);
        JsonObject owner = new JsonObject();
        owner.addProperty("user_id", me);
        owner.addProperty("role", "owner");
        array(family, "members").add(owner);
        families().add(family);
        return info(family, me);
    }

    /** Changes the fields that are sent (the announcement comes as desc, notice or announcement). */
    private JsonObject change(String me, JsonObject sent) {
        JsonObject family = familyOf(me);
        if (family == null) {
            throw new AppServer.Refusal(400, NO_FAMILY, "You are in no family");
        }
        if (!manages(role(family, me))) {
            throw new AppServer.Refusal(403, NO_RIGHT, "Only the family's owner and managers can change it");
        }
        for (String name : new String[]{"slogan", "cover_url", "desc", "notice", "announcement", "content"}) {
            String value = text(sent, name);
            if (value != null) {
                family.addProperty(name.equals("slogan") || name.equals("cover_url") ? name : "desc", value);
            }
        }
        return new JsonObject();
    }

    /** The members by role (owner, elders, admins, members), or with sort_by 1 by this week's experience. */
    private JsonObject members(JsonObject family, String me, String sortBy) {
        List<JsonElement> sorted = new ArrayList<>();
        memberViews(family).forEach(sorted::add);
        List<String> roles = java.util.Arrays.asList("owner", "elder", "admin", "member");
        sorted.sort("1".equals(sortBy)
                ? (a, b) -> Integer.compare(b.getAsJsonObject().get("exp").getAsInt(), a.getAsJsonObject().get("exp").getAsInt())
                : (a, b) -> Integer.compare(roles.indexOf(a.getAsJsonObject().get("role").getAsString()), roles.indexOf(b.getAsJsonObject().get("role").getAsString())));
        JsonArray items = new JsonArray();
        sorted.forEach(items::add);
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("self_role", roleNumber(family, me));
        return page;
    }

    /** The user's role as the app numbers it: 30 owner, 20 manager, 10 member, 0 visitor. */
    private static int roleNumber(JsonObject family, String me) {
        String role = role(family, me);
        return role.equals("owner") ? 30 : manages(role) ? 20 : role.equals("member") ? 10 : 0;
    }

    /**
     * Gives a member a role (1 member, 10 admin, 20 elder) or removes the member (0). The member is "user_id"
     * (the family pages) or each of "user_ids" (the family chat group's remove-members page); every one of
     * them is checked before any changes, so a refused one leaves all unchanged.
     */
    private JsonObject changeMember(String me, JsonObject sent) {
        JsonObject family = familyOf(me);
        String mine = family == null ? "visitor" : role(family, me);
        List<String> userIds = new ArrayList<>();
        if (sent.has("user_ids") && sent.get("user_ids").isJsonArray()) {
            for (JsonElement id : sent.getAsJsonArray("user_ids")) {
                userIds.add(id.getAsString());
            }
        } else {
            userIds.add(text(sent, "user_id"));
        }
        int wanted = sent.has("role") ? sent.get("role").getAsInt() : 1;
        List<JsonObject> members = new ArrayList<>();
        for (String userId : userIds) {
            JsonObject member = family == null ? null : member(family, userId);
            if (member == null) {
                throw new AppServer.Refusal(404, NO_FAMILY, "There is no such member");
            }
            String theirs = member.get("role").getAsString();
            boolean allowed = mine.equals("owner") ? !theirs.equals("owner")
                    : manages(mine) && theirs.equals("member") && wanted <= 10;
            if (!allowed) {
                throw new AppServer.Refusal(403, NO_RIGHT, "You can't change this member's role");
            }
            members.add(member);
        }
        if (members.isEmpty()) {
            throw new AppServer.Refusal(404, NO_FAMILY, "There is no such member");
        }
        for (JsonObject member : members) {
            if (wanted == 0) {
                array(family, "members").remove(member);
            } else {
                member.addProperty("role", wanted >= 20 ? "elder" : wanted >= 10 ? "admin" : "member");
            }
        }
        if (wanted == 0 || members.size() != 1) {
            return info(family, me);
        }
        return info(family, members.get(0).get("user_id").getAsString());
    }

    private JsonObject titles(JsonObject family) {
        JsonObject titles = new JsonObject();
        titles.add("titles", array(family, "titles"));
        return titles;
    }

    /**
     * The titles page: the members who hold a title, and each title with how many members hold it of how many
     * may (its "max", else the family's size) and its description.
     */
    private JsonObject titleInfo(JsonObject family, String me) {
        JsonArray users = new JsonArray();
        for (JsonElement member : array(family, "members")) {
            if (member.getAsJsonObject().has("title_id")) {
                users.add(memberView(family, member.getAsJsonObject()));
            }
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : array(family, "titles")) {
            JsonObject title = element.getAsJsonObject();
            int holders = 0;
            for (JsonElement member : array(family, "members")) {
                holders += title.get("title_id").equals(member.getAsJsonObject().get("title_id")) ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.add("title", title.get("title_name"));
            item.addProperty("title_num", holders);
            item.add("title_max", title.has("max") ? title.get("max") : family.get("max_count"));
            item.add("text", title.get("desc"));
            items.add(item);
        }
        JsonObject info = new JsonObject();
        info.add("users", users);
        info.add("items", items);
        info.addProperty("self_role_id", roleNumber(family, me));
        return info;
    }

    /** The family's title rules, which its owner and managers write. */
    private JsonObject titleRules(JsonObject family, String me) {
        JsonObject rules = new JsonObject();
        rules.add("announcement", family.get("title_rules"));
        rules.addProperty("self_role_id", roleNumber(family, me));
        return rules;
    }

    private JsonObject editTitleRules(String me, JsonObject sent) {
        JsonObject family = familyOf(me);
        if (family == null || !manages(role(family, me))) {
            throw new AppServer.Refusal(403, NO_RIGHT, "Only the family's owner and managers can write the title rules");
        }
        family.addProperty("title_rules", text(sent, "content"));
        return new JsonObject();
    }

    /**
     * A family's tab of posts: its members' posts, newest first (feed_type 1, the moments tab's recommended order: the most
     * liked, commented and reposted first; feed_type 2 and 3, the covers and songs tabs: those of their recordings), the ones
     * that its managers pinned first and marked so.
     */
    private JsonObject momentFeed(JsonObject family, String feedType) {
        JsonArray pinned = array(family, "pinned_posts");
        FeedEndpoints feed = new FeedEndpoints(server);
        JsonObject page = feed.feed(post -> member(family, text(post, "user_id")) != null
                        && (!"2".equals(feedType) && !"3".equals(feedType) || post.has("recording_id")),
                java.util.Comparator.comparing((JsonObject post) -> !pinned.contains(post.get("id")))
                        .thenComparing("1".equals(feedType) ? feed.byScore() : feed.byTime()));
        for (JsonElement item : page.getAsJsonArray("feed_list")) {
            JsonObject tweet = item.getAsJsonObject().getAsJsonObject("tweet");
            tweet.addProperty("is_top", pinned.contains(tweet.get("tweet_id")));
        }
        return page;
    }

    /** The family invitations that the user was sent (data's "family_invites"), as kept. */
    private java.util.List<JsonObject> invitesOf(String me) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement element : array(server.data(), "family_invites")) {
            if (text(element.getAsJsonObject(), "to").equals(me)) {
                mine.add(element.getAsJsonObject());
            }
        }
        return mine;
    }

    /**
     * The user's family invitations, newest first, in one page: who invited (the inviter's
     * profile), to which family, the inviter's text, read or not, and the inviter's invite code,
     * with which joining makes the user a member at once.
     */
    private JsonObject invites(String me) {
        JsonArray items = new JsonArray();
        java.util.List<JsonObject> mine = invitesOf(me);
        mine.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        for (JsonObject invite : mine) {
            JsonObject family = family(text(invite, "family_id"));
            JsonObject inviter = server.profile(text(invite, "from")).getAsJsonObject("user");
            shareLink(family, text(invite, "from"));
            JsonObject item = new JsonObject();
            item.add("invite_id", invite.get("invite_id"));
            item.add("user", inviter);
            item.add("text", invite.get("text"));
            item.add("family", info(family, me));
            item.add("create_time", invite.get("create_time"));
            item.add("code", family.getAsJsonObject("invite_codes").get(text(invite, "from")));
            item.add("is_read", invite.get("is_read"));
            item.addProperty("info", text(inviter, "stage_name") + " invited you to join " + text(family, "name"));
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }

    /**
     * A chat group's buttons over its input: a family's group has the party button (its rooms' users'
     * pictures), which opens its party rooms; another group has none.
     */
    private JsonObject chatButtons(String groupId) {
        JsonObject answer = new JsonObject();
        answer.add("items", new JsonArray());
        for (JsonElement element : server.data().getAsJsonArray("chat_groups")) {
            JsonObject group = element.getAsJsonObject();
            if (text(group, "group_id").equals(groupId) && text(group, "family_id") != null) {
                JsonArray pictures = new JsonArray();
                for (JsonElement room : chatRooms(groupId).getAsJsonArray("items")) {
                    for (JsonElement user : room.getAsJsonObject().getAsJsonArray("users")) {
                        pictures.add(user.getAsJsonObject().get("profile_image"));
                    }
                }
                JsonObject party = new JsonObject();
                party.addProperty("type", "party_btn");
                party.addProperty("text", "Party");
                party.add("imgs", pictures);
                answer.add("ktv_button", party);
            }
        }
        return answer;
    }

    /**
     * A family chat group's party rooms (its party button): the open party rooms that its family's
     * members made, each with its link, name, cover and the users in it; none for another group.
     */
    private JsonObject chatRooms(String groupId) {
        JsonArray items = new JsonArray();
        for (JsonElement element : server.data().getAsJsonArray("chat_groups")) {
            JsonObject group = element.getAsJsonObject();
            if (!text(group, "group_id").equals(groupId) || text(group, "family_id") == null) {
                continue;
            }
            JsonObject family = family(text(group, "family_id"));
            for (JsonElement roomElement : server.data().getAsJsonObject("ktv").getAsJsonArray("rooms")) {
                JsonObject room = roomElement.getAsJsonObject();
                if (room.get("closed").getAsBoolean() || member(family, text(room, "creator_id")) == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", text(room, "id"));
                item.addProperty("deeplink", "imy://party_room?roomId=" + text(room, "id"));
                item.add("title", room.get("name"));
                item.add("cover", room.get("cover_image"));
                JsonArray users = new JsonArray();
                for (JsonElement user : room.getAsJsonArray("members")) {
                    JsonObject profile = server.profile(user.getAsString());
                    if (profile != null) {
                        users.add(profile.getAsJsonObject("user"));
                    }
                }
                item.add("users", users);
                item.addProperty("count", users.size());
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    /** Pins (top) or unpins a post of the user's family; its owner and managers only. */
    private JsonObject pin(String me, JsonObject sent) {
        JsonObject family = familyOf(me);
        if (family == null || !manages(role(family, me))) {
            throw new AppServer.Refusal(403, NO_RIGHT, "Only the family's owner and managers can pin posts");
        }
        JsonArray pinned = array(family, "pinned_posts");
        pinned.remove(new JsonPrimitive(text(sent, "sm_id")));
        if (sent.has("top") && sent.get("top").getAsBoolean()) {
            pinned.add(text(sent, "sm_id"));
        }
        return new JsonObject();
    }

    /** Gives a member (the user_id sent, else the signed-in user) one of the family's titles; owner and managers only. */
    private JsonObject changeTitle(String me, JsonObject sent) {
        JsonObject family = family(text(sent, "family_id"));
        if (!manages(role(family, me))) {
            throw new AppServer.Refusal(403, NO_RIGHT, "Only the family's owner and managers can give titles");
        }
        String userId = text(sent, "user_id");
        JsonObject member = member(family, userId != null ? userId : me);
        if (member == null) {
            throw new AppServer.Refusal(404, NO_FAMILY, "There is no such member");
        }
        member.add("title_id", sent.get("title_id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("reason", "");
        return answer;
    }

    /** Asks to join [family]; the request waits for its owner or a manager. */
    private void join(String me, JsonObject family, String inviteCode) {
        if (familyOf(me) != null) {
            throw new AppServer.Refusal(400, ALREADY_IN_FAMILY, "You are in a family already");
        }
        if (array(family, "members").size() >= family.get("max_count").getAsInt()) {
            throw new AppServer.Refusal(400, FAMILY_FULL, "This family is full");
        }
        JsonArray requests = array(family, "join_requests");
        if (inviteCode != null && family.has("invite_codes")
                && family.getAsJsonObject("invite_codes").entrySet().stream().anyMatch(code -> code.getValue().getAsString().equals(inviteCode))) {
            // a member's invitation: joined at once, without a request to answer
            requests.remove(new com.google.gson.JsonPrimitive(me));
            JsonObject member = new JsonObject();
            member.addProperty("user_id", me);
            member.addProperty("role", "member");
            array(family, "members").add(member);
            return;
        }
        for (JsonElement request : requests) {
            if (request.getAsString().equals(me)) {
                return;
            }
        }
        requests.add(me);
    }

    /** The join requests to the families that the user manages, as the message list reads them. */
    private JsonObject joinMessages(String me) {
        JsonArray items = new JsonArray();
        for (JsonElement element : families()) {
            JsonObject family = element.getAsJsonObject();
            if (manages(role(family, me))) {
                for (JsonElement request : array(family, "join_requests")) {
                    JsonObject item = new JsonObject();
                    JsonObject profile = server.profile(request.getAsString());
                    item.add("user", profile != null ? profile.get("user") : new JsonObject());
                    item.addProperty("family_id", family.get("id").getAsInt());
                    item.addProperty("type", 1);
                    items.add(item);
                }
            }
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }

    /** Accepts (type 1) or refuses (type 0) a user's request to join. */
    private JsonObject answerRequest(String me, JsonObject sent) {
        JsonObject family = family(text(sent, "family_id"));
        if (!manages(role(family, me))) {
            throw new AppServer.Refusal(403, NO_RIGHT, "Only the family's owner and managers can answer requests");
        }
        String userId = text(sent, "user_id");
        JsonArray requests = array(family, "join_requests");
        JsonElement request = null;
        for (JsonElement element : requests) {
            if (element.getAsString().equals(userId)) {
                request = element;
            }
        }
        if (request == null) {
            throw new AppServer.Refusal(404, NO_FAMILY, "There is no such request");
        }
        requests.remove(request);
        if (sent.has("type") && sent.get("type").getAsInt() == 1) {
            if (array(family, "members").size() >= family.get("max_count").getAsInt()) {
                throw new AppServer.Refusal(400, FAMILY_FULL, "This family is full");
            }
            if (familyOf(userId) != null) {
                throw new AppServer.Refusal(400, ALREADY_IN_FAMILY, "The user is in a family already");
            }
            JsonObject member = new JsonObject();
            member.addProperty("user_id", userId);
            member.addProperty("role", "member");
            array(family, "members").add(member);
        }
        return new JsonObject();
    }

    private JsonObject exit(String me) {
        JsonObject family = familyOf(me);
        if (family == null) {
            throw new AppServer.Refusal(400, NO_FAMILY, "You are in no family");
        }
        if (role(family, me).equals("owner")) {
            throw new AppServer.Refusal(400, NO_RIGHT, "The owner disbands the family instead");
        }
        array(family, "members").remove(member(family, me));
        return new JsonObject();
    }

    private JsonObject disband(String me) {
        JsonObject family = familyOf(me);
        if (family == null || !role(family, me).equals("owner")) {
            throw new AppServer.Refusal(403, NO_RIGHT, "Only the family's owner can disband it");
        }
        families().remove(family);
        return new JsonObject();
    }

    static final int TASK_NOT_OPEN = 1100301;

    /**
     * The user's record of today's family tasks in data's "family_tasks" (user id to {day, checked_in,
     * received: ["type/key"], exp}), begun again on a new day (UTC).
     */
    private JsonObject taskDay(String me) {
        if (!server.data().has("family_tasks")) {
            server.data().add("family_tasks", new JsonObject());
        }
        JsonObject all = server.data().getAsJsonObject("family_tasks");
        String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString();
        JsonObject day = all.getAsJsonObject(me);
        if (day == null || !today.equals(text(day, "day"))) {
            day = new JsonObject();
            day.addProperty("day", today);
            day.addProperty("checked_in", false);
            day.add("received", new JsonArray());
            day.addProperty("exp", 0);
            all.add(me, day);
        }
        return day;
    }

    /** How far the user got today in a task: checked in, or the live gifts sent since the day began. */
    private int progress(String me, String key) {
        if (key.equals("check_in")) {
            return taskDay(me).get("checked_in").getAsBoolean() ? 1 : 0;
        }
        int count = 0;
        if (key.equals("send_gift") && server.data().has("live") && server.data().getAsJsonObject("live").has("gifts")) {
            long dayStart = java.time.LocalDate.now(java.time.ZoneOffset.UTC).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond();
            for (JsonElement gift : server.data().getAsJsonObject("live").getAsJsonArray("gifts")) {
                if (gift.getAsJsonObject().get("from").getAsString().equals(me) && gift.getAsJsonObject().get("at").getAsLong() >= dayStart) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A card of family_config's "tasks" with the user's progress: 0 to do, 1 reward to receive, 2 done. */
    private JsonObject taskCard(JsonObject card, String me) {
        JsonObject shown = card.deepCopy();
        JsonArray received = taskDay(me).getAsJsonArray("received");
        for (JsonElement element : array(shown, "list")) {
            JsonObject task = element.getAsJsonObject();
            int num = task.get("num").getAsInt();
            int done = Math.min(progress(me, text(task, "key")), num);
            int status = received.contains(new com.google.gson.JsonPrimitive(text(card, "type") + "/" + text(task, "key"))) ? 2 : done >= num ? 1 : 0;
            task.addProperty("total", done);
            task.addProperty("status", status);
            task.addProperty("status_des", status == 2 ? "Done" : status == 1 ? "Receive" : "Go");
        }
        shown.addProperty("is_join_family", familyOf(me) != null ? 1 : 0);
        return shown;
    }

    private JsonArray taskCards() {
        return config().has("tasks") ? config().getAsJsonArray("tasks") : new JsonArray();
    }

    /** The user's silver, gold and diamonds: the live part's balance ("balances" of data's "live"). */
    private JsonObject bank(String me) {
        JsonObject balance = balance(me);
        JsonObject bank = new JsonObject();
        bank.addProperty("silver", String.valueOf(balance.has("silver") ? balance.get("silver").getAsLong() : 0));
        bank.addProperty("gold", String.valueOf(balance.has("current_gold") ? balance.get("current_gold").getAsLong() : 0));
        bank.addProperty("diamond", String.valueOf(balance.has("starlight") ? balance.get("starlight").getAsLong() : 0));
        return bank;
    }

    private JsonObject balance(String me) {
        JsonObject live = server.data().getAsJsonObject("live");
        if (!live.has("balances")) {
            live.add("balances", new JsonObject());
        }
        if (!live.getAsJsonObject("balances").has(me)) {
            live.getAsJsonObject("balances").add(me, new JsonObject());
        }
        return live.getAsJsonObject("balances").getAsJsonObject(me);
    }

    /**
     * Gives the user a task's rewards, once a day: silver (1), gold (2) and diamonds (3) into the
     * balance, experience (4) to the user as a member and to the user's family; answers them with
     * today's experience and the new bank.
     */
    private JsonObject reward(String me, JsonObject card, JsonObject task, String title) {
        JsonObject day = taskDay(me);
        day.getAsJsonArray("received").add(text(card, "type") + "/" + text(task, "key"));
        JsonObject balance = balance(me);
        JsonObject family = familyOf(me);
        for (JsonElement element : array(task, "reward")) {
            int type = element.getAsJsonObject().get("type").getAsInt();
            long num = Long.parseLong(text(element.getAsJsonObject(), "num"));
            String field = type == 1 ? "silver" : type == 2 ? "current_gold" : type == 3 ? "starlight" : null;
            if (field != null) {
                balance.addProperty(field, (balance.has(field) ? balance.get(field).getAsLong() : 0) + num);
            } else {
                day.addProperty("exp", day.get("exp").getAsLong() + num);
                if (family != null) {
                    JsonObject member = member(family, me);
                    member.addProperty("exp", (member.has("exp") ? member.get("exp").getAsLong() : 0) + num);
                    family.addProperty("exp", (family.has("exp") ? family.get("exp").getAsLong() : 0) + num);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("base_url", "");
        data.addProperty("status", 2);
        data.addProperty("status_des", "Done");
        data.add("reward", array(task, "reward"));
        JsonObject exp = new JsonObject();
        exp.addProperty("free_exp", day.get("exp").getAsLong());
        exp.addProperty("free_exp_limit", config().has("daily_exp_limit") ? config().get("daily_exp_limit").getAsInt() : 0);
        data.add("today_exp_info", exp);
        data.add("user_bank", bank(me));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** Today's check-in, once a day: the check-in task's rewards. */
    private JsonObject checkIn(String me) {
        JsonObject day = taskDay(me);
        if (day.get("checked_in").getAsBoolean()) {
            throw new AppServer.Refusal(400, TASK_NOT_OPEN, "You have checked in today");
        }
        day.addProperty("checked_in", true);
        for (JsonElement card : taskCards()) {
            for (JsonElement task : array(card.getAsJsonObject(), "list")) {
                if ("check_in".equals(text(task.getAsJsonObject(), "key"))) {
                    return reward(me, card.getAsJsonObject(), task.getAsJsonObject(), "Checked in");
                }
            }
        }
        throw new AppServer.Refusal(404, TASK_NOT_OPEN, "There is no check-in");
    }

    /** A task's reward, once the task is done and only once. */
    private JsonObject receiveAward(String me, JsonObject sent) {
        for (JsonElement card : taskCards()) {
            if (!card.getAsJsonObject().get("type").getAsString().equals(text(sent, "type"))) {
                continue;
            }
            JsonObject shown = taskCard(card.getAsJsonObject(), me);
            for (JsonElement task : array(shown, "list")) {
                if (task.getAsJsonObject().get("key").getAsString().equals(text(sent, "key"))) {
                    int status = task.getAsJsonObject().get("status").getAsInt();
                    if (status != 1) {
                        throw new AppServer.Refusal(400, TASK_NOT_OPEN, status == 2 ? "You have received this reward" : "This task is not done yet");
                    }
                    return reward(me, card.getAsJsonObject(), task.getAsJsonObject(), text(task.getAsJsonObject(), "value"));
                }
            }
        }
        throw new AppServer.Refusal(404, TASK_NOT_OPEN, "There is no such task");
    }

    static final int ALBUM_HIDDEN = 1100203;
    static final int NO_ALBUM = 1100205;

    /** The album with this id (in any family); refused (404, NO_ALBUM) when there is none. */
    private JsonObject album(String id) {
        for (JsonElement family : families()) {
            for (JsonElement album : array(family.getAsJsonObject(), "albums")) {
                if (album.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return album.getAsJsonObject();
                }
            }
        }
        throw new AppServer.Refusal(404, NO_ALBUM, "This album is gone");
    }

    /** The family of the album; with [modify], refused unless the user manages it or made the album. */
    private JsonObject albumFamily(String albumId, String me, boolean modify) {
        JsonObject album = album(albumId);
        for (JsonElement family : families()) {
            if (array(family.getAsJsonObject(), "albums").contains(album)) {
                if (modify && !manages(role(family.getAsJsonObject(), me)) && !me.equals(text(album, "creator"))) {
                    throw new AppServer.Refusal(403, NO_RIGHT, "Only the album's maker and the family's managers can change it");
                }
                return family.getAsJsonObject();
            }
        }
        throw new AppServer.Refusal(404, NO_ALBUM, "This album is gone");
    }

    private JsonObject albumInfo(JsonObject album) {
        JsonObject info = new JsonObject();
        for (String name : new String[]{"id", "name", "description", "privacy"}) {
            info.add(name, album.get(name));
        }
        JsonArray photos = array(album, "photos");
        info.addProperty("count", photos.size());
        info.add("cover", photos.size() > 0 ? photos.get(photos.size() - 1).getAsJsonObject().get("url") : JsonNull.INSTANCE);
        return info;
    }

    /** The family's albums that the user may see (members-only ones for its members). */
    private JsonObject albums(JsonObject family, String me) {
        boolean member = !role(family, me).equals("visitor");
        JsonArray items = new JsonArray();
        for (JsonElement album : array(family, "albums")) {
            if (member || !"1".equals(text(album.getAsJsonObject(), "privacy"))) {
                items.add(albumInfo(album.getAsJsonObject()));
            }
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("show_create_button", manages(role(family, me)));
        page.addProperty("album_count", items.size());
        return page;
    }

    /** A new album of the user's family; its owner and managers make albums. */
    private JsonObject createAlbum(String me, JsonObject sent) {
        JsonObject family = familyOf(me);
        if (family == null || !manages(role(family, me))) {
            throw new AppServer.Refusal(403, NO_RIGHT, "Only the family's owner and managers can make albums");
        }
        String name = text(sent, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new AppServer.Refusal(400, NO_RIGHT, "The album needs a name");
        }
        int next = 701;
        for (JsonElement each : families()) {
            for (JsonElement album : array(each.getAsJsonObject(), "albums")) {
                next = Math.max(next, album.getAsJsonObject().get("id").getAsInt() + 1);
            }
        }
        JsonObject album = new JsonObject();
        album.addProperty("id", String.valueOf(next));
        album.addProperty("name", name.trim());
        album.addProperty("description", text(sent, "description"));
        album.addProperty("privacy", text(sent, "privacy") != null ? text(sent, "privacy") : "0");
        album.addProperty("creator", me);
        album.add("photos", new JsonArray());
        array(family, "albums").add(album);
        JsonObject answer = new JsonObject();
        answer.addProperty("album_id", next);
        return answer;
    }

    /** Changes the fields of an album that are marked changed. */
    private JsonObject editAlbum(String me, JsonObject sent) {
        String id = text(sent, "album_id");
        albumFamily(id, me, true);
        JsonObject album = album(id);
        for (String name : new String[]{"name", "description", "privacy"}) {
            JsonObject item = sent.has(name) && sent.get(name).isJsonObject() ? sent.getAsJsonObject(name) : null;
            if (item != null && item.has("changed") && item.get("changed").getAsBoolean()) {
                album.add(name, item.get("value"));
            }
        }
        return albumInfo(album);
    }

    /** An album with its photos, newest first; a members-only album is refused to others. */
    private JsonObject albumDetail(String id, String me) {
        JsonObject family = albumFamily(id, me, false);
        JsonObject album = album(id);
        String role = role(family, me);
        if ("1".equals(text(album, "privacy")) && role.equals("visitor")) {
            throw new AppServer.Refusal(403, ALBUM_HIDDEN, "Only the family's members can see this album");
        }
        JsonObject detail = albumInfo(album);
        JsonObject creator = server.profile(text(album, "creator"));
        detail.add("creator", creator != null ? creator.get("user") : new JsonObject());
        detail.addProperty("can_upload", !role.equals("visitor"));
        detail.addProperty("can_modify", manages(role) || me.equals(text(album, "creator")));
        JsonArray items = new JsonArray();
        JsonArray photos = array(album, "photos");
        for (int i = photos.size() - 1; i >= 0; i--) {
            JsonObject photo = photos.get(i).getAsJsonObject().deepCopy();
            JsonObject maker = server.profile(text(photo, "creator"));
            photo.addProperty("thumb", text(photo, "url"));
            photo.addProperty("album_name", text(album, "name"));
            photo.addProperty("can_delete", manages(role) || me.equals(text(photo, "creator")));
            photo.add("creator", maker != null ? maker.get("user") : new JsonObject());
            items.add(photo);
        }
        detail.add("items", items);
        return detail;
    }

    /** Photos sent to an album: its family's members add them. */
    private JsonObject addPhotos(String me, JsonObject sent) {
        String id = text(sent, "album_id");
        if (role(albumFamily(id, me, false), me).equals("visitor")) {
            throw new AppServer.Refusal(403, NO_RIGHT, "Only the family's members can add photos");
        }
        JsonArray photos = array(album(id), "photos");
        for (JsonElement url : array(sent, "urls")) {
            JsonObject photo = new JsonObject();
            photo.addProperty("id", id + "-" + (photos.size() + 1) + "-" + System.nanoTime());
            photo.add("url", url);
            photo.addProperty("creator", me);
            photo.addProperty("create_time", System.currentTimeMillis());
            photos.add(photo);
        }
        return new JsonObject();
    }

    private JsonObject deletePhoto(String me, String photoId) {
        for (JsonElement family : families()) {
            for (JsonElement album : array(family.getAsJsonObject(), "albums")) {
                for (JsonElement photo : array(album.getAsJsonObject(), "photos")) {
                    if (photo.getAsJsonObject().get("id").getAsString().equals(photoId)) {
                        if (!manages(role(family.getAsJsonObject(), me)) && !me.equals(text(photo.getAsJsonObject(), "creator"))) {
                            throw new AppServer.Refusal(403, NO_RIGHT, "Only the photo's sender and the family's managers can delete it");
                        }
                        array(album.getAsJsonObject(), "photos").remove(photo);
                        return new JsonObject();
                    }
                }
            }
        }
        throw new AppServer.Refusal(404, NO_ALBUM, "This photo is gone");
    }

    /** Families whose name or id holds the text. */
    private JsonObject search(String me, String text) {
        String wanted = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        JsonArray items = new JsonArray();
        for (JsonElement element : families()) {
            JsonObject family = element.getAsJsonObject();
            if (!wanted.isEmpty() && (family.get("name").getAsString().toLowerCase(Locale.ROOT).contains(wanted)
                    || family.get("id").getAsString().equals(wanted))) {
                items.add(info(family, me));
            }
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }

    /** The families by experience, most first. */
    private List<JsonObject> ranked() {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement element : families()) {
            ranked.add(element.getAsJsonObject());
        }
        ranked.sort((a, b) -> Integer.compare(b.has("exp") ? b.get("exp").getAsInt() : 0, a.has("exp") ? a.get("exp").getAsInt() : 0));
        return ranked;
    }

    private int rankOf(JsonObject family) {
        return ranked().indexOf(family) + 1;
    }

    /**
     * A family's members ranked most first: by the experience that each contributed ("exp"), or by the
     * diamonds of the live gifts ("gifts" of data's "live") that each received or sent (field "to" or
     * "from"); a member with none is not ranked there.
     */
    private JsonObject memberRank(JsonObject family, String field) {
        List<JsonObject> members = new ArrayList<>();
        java.util.Map<String, Long> scores = new java.util.HashMap<>();
        for (JsonElement element : array(family, "members")) {
            JsonObject member = element.getAsJsonObject();
            String userId = member.get("user_id").getAsString();
            long score = 0;
            if (field == null) {
                score = member.has("exp") ? member.get("exp").getAsLong() : 0;
            } else if (server.data().has("live") && server.data().getAsJsonObject("live").has("gifts")) {
                for (JsonElement gift : server.data().getAsJsonObject("live").getAsJsonArray("gifts")) {
                    if (gift.getAsJsonObject().get(field).getAsString().equals(userId)) {
                        score += gift.getAsJsonObject().get("diamonds").getAsLong();
                    }
                }
            }
            if (field == null || score > 0) {
                members.add(member);
                scores.put(userId, score);
            }
        }
        members.sort((a, b) -> Long.compare(scores.get(b.get("user_id").getAsString()), scores.get(a.get("user_id").getAsString())));
        JsonArray items = new JsonArray();
        for (JsonObject member : members) {
            JsonObject item = new JsonObject();
            JsonObject profile = server.profile(member.get("user_id").getAsString());
            item.add("user", profile != null ? profile.get("user") : new JsonObject());
            item.addProperty("rank", items.size() + 1);
            item.addProperty("rank_score", String.valueOf(scores.get(member.get("user_id").getAsString())));
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }

    /** The square's tabs and the rank's rules (family_config's square_tabs and square_rules). */
    private JsonObject square() {
        JsonObject square = new JsonObject();
        square.add("tab_list", config().has("square_tabs") ? config().get("square_tabs") : new JsonArray());
        square.add("rules", config().has("square_rules") ? config().get("square_rules") : new JsonArray());
        return square;
    }

    /** The families that the user is not in and that have room, the most members first. */
    private JsonObject recommend(String me) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement element : families()) {
            JsonObject family = element.getAsJsonObject();
            if (member(family, me) == null && array(family, "members").size() < family.get("max_count").getAsInt()) {
                open.add(family);
            }
        }
        open.sort((a, b) -> Integer.compare(array(b, "members").size(), array(a, "members").size()));
        JsonArray items = new JsonArray();
        for (JsonObject family : open) {
            items.add(info(family, me));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }

    /**
     * The family recommended after a recording (the share page's, ?record_id=): the first of those that
     * have room for the user, with its slogan as the reason; none when none has room.
     */
    private JsonObject afterPublish(String me) {
        JsonObject answer = new JsonObject();
        JsonArray open = recommend(me).getAsJsonArray("items");
        if (open.size() > 0) {
            JsonObject family = open.get(0).getAsJsonObject();
            answer.add("family", family);
            answer.add("recommend_reason", family.get("slogan"));
        }
        return answer;
    }

    private JsonObject rank(String me) {
        JsonArray items = new JsonArray();
        for (JsonObject family : ranked()) {
            items.add(info(family, me));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }
}
