package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

/**
 * The endpoints of the user's, sharing and purchase pages, part of the
 * server stand-in (AppServer): the level rewards ("level_rewards"; a decoration's state is the
 * signed-in user's "is_show_decoration", which POST /users/decoration sets, so the reward list and
 * the user's profile show it on the next read); the contest share page's share of a contest
 * ("contests") and its call on the user's friends to vote for a recording (kept under
 * "contest_canvasses"); a post's share (its text and web link: the video share sheet); and the friends page of the user's phone contacts: the contacts to invite (those
 * whose numbers no account has) and following at once all the users among them.
 */
final class UserPagesEndpoints implements AppServer.Endpoints {

    private final AppServer server;

    UserPagesEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        String me = server.sessionUserId();
        if ("GET".equals(method) && path.equals("/users/reward_list")) {
            return rewards(me);
        }
        if ("POST".equals(method) && path.equals("/users/decoration")) {
            JsonObject user = user(me);
            if (user == null || body == null || !body.getAsJsonObject().has("is_show_decoration")) {
                throw new AppServer.Refusal(400, 400, "No decoration to change");
            }
            user.add("is_show_decoration", body.getAsJsonObject().get("is_show_decoration"));
            return new JsonObject();
        }
        if ("GET".equals(method) && path.matches("/promotions/[^/]+/share")) {
            return contestShare(path.split("/")[2]);
        }
        if ("GET".equals(method) && path.equals("/sm/share-info")) {
            return postShare(url.queryParameter("sm_id"));
        }
        if ("POST".equals(method) && path.equals("/contest/canvass")) {
            return canvass(me, body);
        }
        if ("GET".equals(method) && path.equals("/invite/contacts")) {
            return contactsToInvite(me);
        }
        if ("POST".equals(method) && path.equals("/friending/follow_all/contacts")) {
            return followContacts(me);
        }
        return null;
    }

    /** The user's contacts ("contacts", as the app sent them) that no account's number matches: those to invite. */
    private JsonObject contactsToInvite(String userId) {
        JsonArray invitable = new JsonArray();
        for (JsonElement element : contacts(userId)) {
            JsonObject contact = element.getAsJsonObject();
            JsonArray phones = contact.has("contact_user_phones") ? contact.getAsJsonArray("contact_user_phones") : new JsonArray();
            if (accountOf(phones) == null && phones.size() > 0) {
                JsonObject row = new JsonObject();
                row.add("phone_number", phones.get(0));
                row.add("external_name", contact.get("contact_username"));
                row.addProperty("is_invite", false);
                invitable.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("user_list", invitable);
        answer.addProperty("total", invitable.size());
        return answer;
    }

    /** The user follows each user among its contacts whom it does not follow yet. */
    private JsonObject followContacts(String userId) {
        JsonArray follows = server.data().getAsJsonArray("follows");
        for (JsonElement element : contacts(userId)) {
            JsonObject contact = element.getAsJsonObject();
            String other = accountOf(contact.has("contact_user_phones") ? contact.getAsJsonArray("contact_user_phones") : new JsonArray());
            boolean following = other == null || other.equals(userId);
            for (JsonElement follow : follows) {
                following |= follow.getAsJsonObject().get("follower").getAsString().equals(userId)
                        && follow.getAsJsonObject().get("followee").getAsString().equals(other);
            }
            if (!following) {
                JsonObject follow = new JsonObject();
                follow.addProperty("follower", userId);
                follow.addProperty("followee", other);
                follows.add(follow);
            }
        }
        return new JsonObject();
    }

    private JsonArray contacts(String userId) {
        JsonObject contacts = server.data().getAsJsonObject("contacts");
        return contacts != null && userId != null && contacts.has(userId) ? contacts.getAsJsonArray(userId) : new JsonArray();
    }

    /** The user whose account's number ends as one of the phones do (or the other way round), or null. */
    private String accountOf(JsonArray phones) {
        for (JsonElement phone : phones) {
            String digits = phone.getAsString().replaceAll("\\D", "");
            for (JsonElement element : server.data().getAsJsonArray("accounts")) {
                JsonObject account = element.getAsJsonObject();
                String number = account.has("phone") ? account.get("phone").getAsString().replaceAll("\\D", "") : "";
                if (!digits.isEmpty() && !number.isEmpty() && (number.endsWith(digits) || digits.endsWith(number))) {
                    return account.get("user_id").getAsString();
                }
            }
        }
        return null;
    }

    /** What a contest's share says (its title, banner and link), from "contests". */
    private JsonObject contestShare(String contestId) {
        for (JsonElement element : server.data().getAsJsonArray("contests")) {
            JsonObject contest = element.getAsJsonObject();
            if (contest.get("id").getAsString().equals(contestId)) {
                JsonObject share = new JsonObject();
                share.add("shared_title", contest.get("title"));
                share.add("shared_cover", contest.get("banner_image"));
                share.add("shared_url", contest.get("url"));
                share.add("shared_desc", contest.get("title"));
                return share;
            }
        }
        throw new AppServer.Refusal(404, 404, "No such contest");
    }

    /** What a post's share carries (the video share sheet's link): its text as title and the post's web link. */
    private JsonObject postShare(String postId) {
        for (JsonElement element : server.data().getAsJsonArray("feed_posts")) {
            JsonObject post = element.getAsJsonObject();
            if (post.get("id").getAsString().equals(postId)) {
                JsonObject share = new JsonObject();
                share.add("shared_title", post.get("text"));
                share.addProperty("h5_url", "https://www.quasato.example/sm/" + postId);
                return share;
            }
        }
        throw new AppServer.Refusal(404, 404, "No such post");
    }

    /** The signed-in user asks its friends to vote for a recording: kept under "contest_canvasses". */
    private JsonObject canvass(String userId, JsonElement body) {
        String recordingId = body != null && body.getAsJsonObject().has("recording_id")
                ? body.getAsJsonObject().get("recording_id").getAsString() : null;
        boolean known = false;
        for (JsonElement recording : server.data().getAsJsonArray("recordings")) {
            known |= recording.getAsJsonObject().get("id").getAsString().equals(recordingId);
        }
        if (userId == null || !known) {
            throw new AppServer.Refusal(400, 400, "No such recording");
        }
        if (!server.data().has("contest_canvasses")) {
            server.data().add("contest_canvasses", new JsonArray());
        }
        JsonObject canvass = new JsonObject();
        canvass.addProperty("user_id", userId);
        canvass.addProperty("recording_id", recordingId);
        server.data().getAsJsonArray("contest_canvasses").add(canvass);
        return new JsonObject();
    }

    /** The level rewards, a decoration's state as the user wears it. */
    private JsonArray rewards(String userId) {
        JsonObject user = user(userId);
        boolean wearing = user != null && user.has("is_show_decoration") && user.get("is_show_decoration").getAsBoolean();
        JsonArray rewards = new JsonArray();
        for (JsonElement element : server.data().getAsJsonArray("level_rewards")) {
            JsonObject reward = element.getAsJsonObject().deepCopy();
            if ("decoration".equals(reward.get("type").getAsString())) {
                reward.addProperty("is_activated", wearing);
            }
            rewards.add(reward);
        }
        return rewards;
    }

    private JsonObject user(String userId) {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
