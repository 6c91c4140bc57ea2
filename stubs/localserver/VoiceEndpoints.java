package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

/**
 * The voice rooms' (voicex) endpoints of the server stand-in (AppServer), answered from data.json's
 * "voicex" key: the signed-in user's level page (the level that the user's experience reaches on
 * the "levels" ladder, its tasks, finished by the user or not ("finished_tasks"), and the level rewards)
 * and the me tab's profile (the user with the counts of its fans, followees and friends, from "follows", and the links of
 * its entries from "me_links").
 */
final class VoiceEndpoints implements AppServer.Endpoints {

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
}
