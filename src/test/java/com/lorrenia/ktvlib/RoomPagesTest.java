/*
 * Opens party-room pages outside the room itself: the star ranking page, the settings page's
 * singing-time picker and the gift challenge presenter. Where a page needs records, the test edits
 * the server's data tree in place before the page loads, and checks poll the page's shown texts
 * for an exact match. The server runs once for the class; only the singing-time test signs in, and
 * it signs out in finally.
 */
package com.lorrenia.ktvlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.ktvlib.presenter.GiftChallengePresenter;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.ktv.bean.GiftChallengeConfigBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The party rooms' pages that a room opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomPagesTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theStarPageRanksWhoReceivedAndWhoSentTheRoomsGifts() {
        // Gifts are added to the server's live data tree itself, before the page asks for it.
        JsonArray gifts = StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("gifts");
        // Gift times are in seconds; the second gift is 3 × 86400 = 259200 s earlier.
        long now = System.currentTimeMillis() / 1000;
        gifts.add(gift("1002", "1003", now));              // Tomas gave Lina today
        gifts.add(gift("1003", "1001", now - 3 * 86400));  // Lina gave Mira three days ago
        RoomBean room = new RoomBean();
        room.id = 5001;
        // A plain activity serves only as the context the jump helper starts from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumpUtil.jumpToPartyStar(host, room, LogRecordBean.obtain("party_room", ""));
        // The helper's started intent is captured and used to build the star page, so the page
        // gets exactly the extras the helper put in.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PartyStarActivity page = Robolectric.buildActivity(PartyStarActivity.class, opened).setup().get();

        assertTrue("today's stars", shows(page, "Lina Park"));
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1, false); // the gifters
        assertTrue("today's gifters", shows(page, "Tomas Reyes"));
    }

    @Test
    public void theOwnerPicksASingingTimeForARoomThatHasNone() {
        // Signs in as a second account for this test only; the finally block signs it out.
        StartRunner.signIn("tomas@example.com", "duets22");
        try {
            RoomBean room = new RoomBean(); // the server's rooms have no singing time
            room.id = 5001;
            room.creatorId = 1002;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildActivity.class).putExtra("ktv_room_bean", room);
            Activity page = Robolectric.buildActivity(BuildActivity.class, intent).setup().get();
            // The singing-time row is awaited because it may appear only after the page loads.
            StartRunner.settleUntil(() -> page.findViewById(R.id.lyt_manage_singing_time) != null);
            page.findViewById(R.id.lyt_manage_singing_time).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click guard opens again for later tests
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView times = list(dialog.getWindow().getDecorView());
            // Clicks list position 1, with row id 1: the second time in the list.
            times.performItemClick(times, 1, 1);
            assertFalse("the pick closes the dialog", dialog.isShowing());
        } finally {
            UserManager.logout();
        }
    }

    private static ListView list(View view) {
        // Depth-first; the search does not look inside a ListView, and the first one in child
        // order is returned.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // A leaf that is not a ListView, or a group holding none, gives null.
        return view instanceof ListView ? (ListView) view : null;
    }

    @Test
    public void theGiftChallengeTakesItsCachedConfigWhenTheServerHasNone() {
        GiftChallengeConfigBean cached = new GiftChallengeConfigBean();
        cached.setConfig(new GiftChallengeConfigBean.ConfigItem());
        cached.getConfig().setChallengeScore(100);
        cached.getConfig().setChallengeTime(30L);
        // Saved before the presenter is created, so its load can find the cached config.
        CacheStore.getInstance().saveAsync("key_giftchalleng_config_cache", cached);
        GiftChallengePresenter presenter = new GiftChallengePresenter();
        presenter.loadChallenge(5001L); // the server keeps no challenge config: the cached one shows
        // Waits for isGiftEnabled to turn false, the state the first assertion requires.
        StartRunner.settleUntil(() -> !presenter.isGiftEnabled());
        assertFalse("the shown config counts as loaded", presenter.isGiftEnabled());
        // Score 100 and time 30 equal the cached config's values, so checkChallenge reports no
        // change.
        assertFalse("unchanged values are no change", presenter.checkChallenge(100, 30L, false, false));
    }

    /**
     * Every gift goes to live 5001 with 300 diamonds and the same work type; only sender, receiver
     * and time differ.
     */
    private static JsonObject gift(String from, String to, long at) {
        JsonObject gift = new JsonObject();
        gift.addProperty("from", from);
        gift.addProperty("to", to);
        gift.addProperty("live_id", 5001);
        gift.addProperty("diamonds", 300);
        gift.addProperty("work_type", "2");
        gift.addProperty("at", at);
        return gift;
    }

    /** Whether a shown text of the page is text, once it shows (within 5 s). */
    private static boolean shows(Activity page, String text) {
        // 50 rounds of 100 ms; the last holds call gives the result.
        for (int i = 0; i < 50 && !holds(page.getWindow().getDecorView(), text); i++) {
            StartRunner.settle(100);
        }
        return holds(page.getWindow().getDecorView(), text);
    }

    private static boolean holds(View view, String text) {
        // Exact equality, so a longer text that merely contains the name does not match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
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
