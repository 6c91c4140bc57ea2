package com.lorrenia.livelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.GatewayRoomTest;
import com.lorrenia.livelib.room.LiveRoomActivity;
import com.lorrenia.livelib.room.view.LiveRoomSwitchPreviewView;
import com.lorrenia.livelib.room.view.RoomSwitchView;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * A live room, opened as the link imy://playlive?uid=HOST&amp;liveId=LIVE opens it (LiveProvider's
 * /playlive route hands the link's query to the room as extras), against the server and gateway
 * stand-ins: the data's live 7001 of Mira Stone runs, Lina Park's 7002 has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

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
    }

    @Test
    public void enteringALiveRoomShowsTheServersLiveAndItsMembers() throws Exception {
        GatewayClient lina = GatewayRoomTest.loggedIn(StartRunner.gateway(), 1003L);
        GatewayRoomTest.join(lina, 1, 7001L, "Lina Park");

        Activity room = StartRunner.perform("start:com.lorrenia.livelib.room.LiveRoomActivity?uid=1001&liveId=7001");
        assertEquals(LiveRoomActivity.class, room.getClass());
        long uid = Long.parseLong(UserManager.getCurrentUserId());
        for (int i = 0; i < 100 && !StartRunner.gateway().members(1, 7001L).contains(uid); i++) {
            StartRunner.settle(100);
        }
        assertTrue("the user joined the live's room", StartRunner.gateway().members(1, 7001L).contains(uid));
        assertTrue("the host's name shows", shows(room.getWindow().getDecorView(), "Mira Stone"));

        StartRunner.perform("tap:lyt_room_online_users");
        Dialog members = ShadowDialog.getLatestDialog();
        assertTrue("the room's members show", shows(members.getWindow().getDecorView(), "Lina Park"));
        lina.logout();
    }

    @Test
    public void aLiveThatHasEndedShowsTheRoomAsEnded() throws Exception {
        Activity room = StartRunner.perform("start:com.lorrenia.livelib.room.LiveRoomActivity?uid=1003&liveId=7002");
        assertTrue("the ended live's page shows", shows(room.getWindow().getDecorView(), "The live has ended"));
        StartRunner.settle(1_000);
        assertTrue("the user joined no room", StartRunner.gateway().members(1, 7002L).isEmpty());
    }

    @Test
    public void theRoomShowsTheHostsRankOfTheDayAndGuardian() throws Exception {
        // the server recorded two gifts today: Lina got more diamonds than Mira
        for (String[] sent : new String[][]{{"1003", "50"}, {"1001", "30"}}) {
            JsonObject gift = new JsonObject();
            gift.addProperty("from", "1002");
            gift.addProperty("to", sent[0]);
            gift.addProperty("live_id", "7001");
            gift.addProperty("diamonds", Long.parseLong(sent[1]));
            gift.addProperty("at", System.currentTimeMillis() / 1000);
            StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("gifts").add(gift);
        }
        Activity room = StartRunner.perform("start:com.lorrenia.livelib.room.LiveRoomActivity?uid=1001&liveId=7001");
        assertTrue("Mira's rank of the day shows", shows(room.getWindow().getDecorView(), "Daily No. 2"));

        // the server keeps Lina as the live's guardian
        StartRunner.perform("tap:iv_guard_avatar");
        assertTrue("the live's guardian shows", shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lina Park"));
    }

    @Test
    public void theDrawerButtonOpensTheRoomsDrawerMenu() throws Exception {
        StartRunner.perform("start:com.lorrenia.livelib.room.LiveRoomActivity?uid=1001&liveId=7001");
        StartRunner.perform("tap:live_drawer_enter");
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertTrue("the drawer menu shows", drawer != null && drawer.isShowing() && drawer.findViewById(R.id.drawer_pager) != null);
    }

    @Test
    public void theRoomListsTheOtherRunningLiveAndEntersItOnATap() throws Exception {
        Activity room = openMirasRoomBesideTomassLive();
        ViewGroup lives = room.findViewById(R.id.live_room_lives);
        assertTrue("the room's lives list Tomas's", shows(lives, "Tomas Reyes"));

        // a tap on Tomas's live enters it
        for (int i = 0; i < lives.getChildCount(); i++) {
            if (holds(lives.getChildAt(i), "Tomas Reyes")) {
                lives.getChildAt(i).performClick();
            }
        }
        assertEnteredTomassLive(room);
    }

    @Test
    public void swipingTheRoomUpEntersTheNextRunningLive() throws Exception {
        Activity room = openMirasRoomBesideTomassLive();
        // the room has loaded the lives to swipe to once the next one's preview has
        LiveRoomSwitchPreviewView next = room.findViewById(R.id.loading_view_next);
        for (int i = 0; i < 100 && !next.isReady(); i++) {
            StartRunner.settle(100);
        }
        // the user drags the room's page (the one that shows the host) up by half its height and lets go
        View page = room.findViewById(R.id.tv_host_name);
        while (!(page instanceof RoomSwitchView)) {
            page = (View) page.getParent();
        }
        float height = page.getHeight();
        long down = SystemClock.uptimeMillis();
        float[] ys = {height * 3 / 4, height * 3 / 4 - 40, height / 2, height / 4, height / 4};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 16L, actions[i], page.getWidth() / 2f, ys[i], 0);
            page.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEnteredTomassLive(room);
    }

    /** Mira's room opened while a second live runs: Tomas Reyes's 7010. */
    private static Activity openMirasRoomBesideTomassLive() throws Exception {
        JsonObject second = new JsonObject();
        second.addProperty("live_id", "7010");
        second.addProperty("host", "1002");
        second.addProperty("name", "Late duets");
        second.addProperty("live_photo", "");
        second.addProperty("status", "live");
        StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("lives").add(second);
        return StartRunner.perform("start:com.lorrenia.livelib.room.LiveRoomActivity?uid=1001&liveId=7001");
    }

    /** The room shows Tomas as its host, and the user left Mira's room on the gateway for Tomas's. */
    private static void assertEnteredTomassLive(Activity room) {
        assertTrue("the room shows Tomas as its host", shows(room.findViewById(R.id.tv_host_name), "Tomas Reyes"));
        long uid = Long.parseLong(UserManager.getCurrentUserId());
        for (int i = 0; i < 100 && !StartRunner.gateway().members(1, 7010L).contains(uid); i++) {
            StartRunner.settle(100);
        }
        assertTrue("the user left Mira's room for Tomas's", StartRunner.gateway().members(1, 7010L).contains(uid)
                && !StartRunner.gateway().members(1, 7001L).contains(uid));
    }

    /** Whether a shown text under the window's view holds text, once it shows (within 10 s). */
    private static boolean shows(View window, String text) {
        for (int i = 0; i < 100 && !holds(window, text); i++) {
            StartRunner.settle(100);
        }
        return holds(window, text);
    }

    /** Whether a shown text under view holds text (LiveRoomMessagesTest asks it too). */
    static boolean holds(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
