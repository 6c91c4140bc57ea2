package com.lorrenia.livelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrenia.livelib.room.LiveRoomActivity;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.model.LoginEvent;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.UserManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Hosting a live: the host's room, opened as LiveNavigator.startLive opens it (type 1), asks for the
 * camera and microphone, shows the camera's preview and its prepare page, which prepares and starts
 * the live on the server stand-in; the room joins the live's room on the gateway stand-in, and
 * ending it stops the live and shows the end page.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveHostTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void boot() throws Exception {
        StartRunner.boot(folder.getRoot());
        // the room's state is the process's (LiveManager): a room that an earlier test left open would stay in it
        LiveManager.INSTANCE.reset();
        // a user of this server's data hosts (a user that an earlier class signed in has another server's
        // session), and the app's gateway connection logs in again as that user, as the login page has it
        StartRunner.signIn("tomas@example.com", "duets22");
        RxBus.getInstance().post(new LoginEvent("1002"));
        // it keeps the new session's token once it is logged in
        StartRunner.settleUntil(() -> !com.lorrenia.quasato.user.UserPreferences.INSTANCE.getGatewayToken().isEmpty());
    }

    @Test
    public void aHostStartsALiveThatAViewerSeesAndEndsIt() throws Exception {
        Activity room = openTheHostsRoom();
        String uid = UserManager.getCurrentUserId();
        StartRunner.perform("type:live_prepare_title=First live");
        StartRunner.perform("tap:live_prepare_start");
        JsonObject live = hostsLive(uid);
        long liveId = live.get("live_id").getAsLong();
        for (int i = 0; i < 100 && !StartRunner.gateway().members(1, liveId).contains(Long.parseLong(uid)); i++) {
            StartRunner.settle(100);
        }
        assertEquals("the live runs", "live", live.get("status").getAsString());
        assertTrue("the host joined the live's room", StartRunner.gateway().members(1, liveId).contains(Long.parseLong(uid)));
        assertTrue("the room publishes the live's stream", ((LiveRoomActivity) room).getLiveEngine().getPusher2().getPusher() != null);

        // a viewer's client asks for the host's live, as a viewer's room does
        Request request = new Request.Builder().url(StartRunner.server().getAddress() + "/live/live/" + uid).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject running = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
            assertEquals("a viewer sees the host's live", liveId, running.get("live_id").getAsLong());
            assertEquals("First live", running.get("name").getAsString());
        }

        StartRunner.perform("tap:iv_room_quit");
        StartRunner.perform("tap:OK");
        for (int i = 0; i < 100 && !"ended".equals(live.get("status").getAsString()); i++) {
            StartRunner.settle(100);
        }
        assertEquals("the live ended on the server", "ended", live.get("status").getAsString());
        assertTrue("the end page shows", LiveRoomTest.holds(room.getWindow().getDecorView(), "The live has ended"));
    }

    @Test
    public void aLiveThatTheServerRefusesToStartStaysOnThePreparePage() throws Exception {
        Activity room = openTheHostsRoom();
        String uid = UserManager.getCurrentUserId();
        JsonObject bans = new JsonObject();
        bans.addProperty(uid, 0);
        StartRunner.server().data().getAsJsonObject("live").add("host_bans", bans);
        StartRunner.perform("tap:live_prepare_start");

        assertEquals("the server's refusal shows", "Your live was banned", ShadowToast.getTextOfLatestToast());
        assertEquals("the live was not started", "pre", hostsLive(uid).get("status").getAsString());
        assertTrue("the prepare page stays", room.findViewById(R.id.live_prepare_start).isShown());
        StartRunner.server().data().getAsJsonObject("live").remove("host_bans");
    }

    /** The host's room up to its prepare page: the camera and microphone allowed, the preview shown. */
    private static Activity openTheHostsRoom() throws Exception {
        Activity room = StartRunner.perform("start:com.lorrenia.livelib.room.LiveRoomActivity?type=int:1");
        StartRunner.perform("tap:permissionOkTv");
        StartRunner.perform("allow");
        View start = room.findViewById(R.id.live_prepare_start);
        for (int i = 0; i < 100 && !start.isEnabled(); i++) {
            StartRunner.settle(100);
        }
        assertTrue("the preview shows, so the live may start", start.isEnabled());
        return room;
    }

    /** The live that the server keeps for host, the last that it prepared. */
    private static JsonObject hostsLive(String host) {
        JsonObject kept = null;
        for (JsonElement each : StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("lives")) {
            if (each.getAsJsonObject().get("host").getAsString().equals(host)) {
                kept = each.getAsJsonObject();
            }
        }
        return kept;
    }
}
