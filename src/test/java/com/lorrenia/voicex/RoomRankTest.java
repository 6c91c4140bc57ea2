package com.lorrenia.voicex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** A party room's ranking (its head's first three, its ranking dialog) from the room's gifts that the server keeps, signed in as the app's start does. */
@RunWith(RobolectricTestRunner.class)
public class RoomRankTest {

    private static final long WEEK = 7 * 24 * 3600;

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

    private JsonArray gifts;
    private int kept;

    @Before
    public void giveInTheRoom() {
        // the session outlives a test class (RankTest's sign-in kept the gateway of its own, closed
        // server): the room's start begins signed out, as PartyRoomTest's does
        UserManager.logout();
        gifts = StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("gifts");
        kept = gifts.size();
        long now = System.currentTimeMillis() / 1000;
        give("1002", "1003", 5002, 500, "2", now);
        give("1003", "1001", 5001, 200, "2", now);
        give("1001", "1002", 5001, 80, "2", now);
        // a live room's gift counts for no party ranking
        give("1001", "1002", 7001, 9000, "1", now);
        // last week's
        give("1003", "1002", 5001, 40, "2", now - WEEK);
    }

    @After
    public void forget() {
        while (gifts.size() > kept) {
            gifts.remove(gifts.size() - 1);
        }
        StartRunner.settle(200);
    }

    @Test
    public void aRoomsHeadShowsWhoGaveMostInItThisWeek() throws Exception {
        StartRunner.boot(folder.getRoot());
        Activity room = null;
        for (int i = 0; room == null; i++) {
            try {
                room = StartRunner.perform("tap:Evening Songs");
            } catch (IllegalArgumentException notShownYet) {
                if (i == 100) {
                    throw notShownYet;
                }
                StartRunner.settle(100);
            }
        }
        ViewGroup top = null;
        for (int i = 0; i < 200 && (top == null || !top.isShown() || !top.getChildAt(0).isShown()); i++) {
            StartRunner.settle(50);
            top = room.findViewById(R.id.view_room_top_rank);
        }
        // room 5001 this week: 1003 gave 200, 1001 gave 80 (neither the live room's gift nor last week's counts)
        assertEquals("200", ((TextView) top.getChildAt(0).findViewById(R.id.star)).getText().toString());
        assertEquals("80", ((TextView) top.getChildAt(1).findViewById(R.id.star)).getText().toString());
        assertEquals(View.GONE, top.getChildAt(2).getVisibility());

        // the head's star bar opens the room's ranking, this week's first
        room.findViewById(R.id.head_bar_ly_star).performClick();
        String names = "";
        for (int i = 0; i < 200 && names.isEmpty(); i++) {
            StartRunner.settle(50);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ViewPager times = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(R.id.view_pager);
            for (int j = 0; times != null && j < times.getChildCount(); j++) {
                if (times.getChildAt(j).getLeft() - times.getScrollX() == 0) {
                    names = names(times.getChildAt(j));
                }
            }
        }
        assertEquals("Lina Park, Mira Stone", names);
    }

    /** The names of the shown ranking rows in the order that they show. */
    private static String names(View view) {
        if (view.getId() == R.id.tv_username && view.isShown()) {
            return ((TextView) view).getText().toString();
        }
        String names = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String more = names(((ViewGroup) view).getChildAt(i));
            names = names.isEmpty() ? more : more.isEmpty() ? names : names + ", " + more;
        }
        return names;
    }

    private void give(String from, String to, long room, long diamonds, String workType, long at) {
        JsonObject gift = new JsonObject();
        gift.addProperty("from", from);
        gift.addProperty("to", to);
        gift.addProperty("live_id", String.valueOf(room));
        gift.addProperty("diamonds", diamonds);
        gift.addProperty("work_type", workType);
        gift.addProperty("at", at);
        gifts.add(gift);
    }
}
