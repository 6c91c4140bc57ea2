/*
 * Robolectric tests that start a local app server for the whole class, put its address in the
 * AppConfig setting property, add gifts to the server's JSON data, and then open the ranking page
 * and the finished-live contributor page. rows() waits for a list's adapter to fill, lays the list
 * out at a fixed size and joins each visible row's place, name and score. swipesBack() feeds a
 * left-edge drag to a page's content view. All tests share the server's data, so gifts one test
 * adds stay for later tests; only the second-page case removes its gifts again.
 */
package com.lorrenia.livelib.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.config.AppConfig;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.rank.singlelive.LiveEndContributeRankActivity;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.lofter.detail.activity.PictureDetailViewActivity;

import localserver.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The live rankings against the server stand-in: the ranking page's lists and a finished live's
 * contributors, counted by the server from the gifts that it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRankTest {

    /**
     * Started once before any test and stopped after all of them; gift() and the tests write
     * straight into its data.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The server's address goes into the setting property, and stopServer clears it again.
        server = AppServer.start();
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops.
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
    }

    /**
     * Appends one gift to live.gifts in the server data, always under live 7009; the tests pass
     * "at" in seconds (currentTimeMillis()/1000), so gift("1002", "1003", 500, now) records 500
     * diamonds from 1002 to 1003 today.
     */
    private static void gift(String from, String to, long diamonds, long at) {
        JsonObject gift = new JsonObject();
        gift.addProperty("from", from);
        gift.addProperty("to", to);
        gift.addProperty("live_id", "7009");
        gift.addProperty("diamonds", diamonds);
        gift.addProperty("at", at);
        server.data().getAsJsonObject("live").getAsJsonArray("gifts").add(gift);
    }

    /** The rows that list shows once the server answered: "place name score" each. */
    private static String rows(Fragment list) {
        RecyclerView view = list.requireView().findViewById(R.id.live_rank_list);
        StringBuilder rows = new StringBuilder();
        // Polls at most 50 times with 100 ms settles, about 5 s, while the adapter is empty; if no
        // answer comes, the result is an empty string.
        for (int wait = 0; wait < 50 && view.getAdapter().getItemCount() == 0; wait++) {
            StartRunner.settle(100);
        }
        // Without a measure and layout pass the RecyclerView has no child views to read; the
        // 1080x1920 size also limits the result to the rows that fit that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // Each row adds "place name score;", e.g. "1 Lina Park 570;".
            rows.append(((TextView) row.findViewById(R.id.live_rank_place)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.live_rank_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.live_rank_score)).getText()).append(';');
        }
        return rows.toString();
    }

    /** Whether a drag from the page's left edge takes hold of the page (the swipe-back). */
    private static boolean swipesBack(Activity page) {
        // The decor view's first child is the content view asked to intercept the drag.
        ViewGroup content = (ViewGroup) ((ViewGroup) page.getWindow().getDecorView()).getChildAt(0);
        // A down at x=1 on the left edge and a move to x=300 10 ms later; only the move's
        // intercept result is returned.
        content.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 500, 0));
        return content.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 500, 0));
    }

    @Test
    public void theRankingPageShowsTodaysReceiversAndSendersWithoutTheSwipeBack() {
        // Receivers: 1003 gets 500+70=570 and 1001 gets 40. Senders: 1002 gives 500+40=540 and
        // 1001 gives 70. These sums match the expected rows below.
        gift("1002", "1003", 500, System.currentTimeMillis() / 1000);
        gift("1001", "1003", 70, System.currentTimeMillis() / 1000);
        gift("1002", "1001", 40, System.currentTimeMillis() / 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRankingActivity.class).putExtra("user_id", "1003");
        FragmentActivity page = Robolectric.buildActivity(LiveRankingActivity.class, intent).setup().get();
        StartRunner.settle(500);
        // A plain BaseActivity page keeps the swipe-back off (the hook's default), though the app's
        // swipe-back manager wraps every page; a swipe-back page (BaseSwipeBackActivity: the
        // picture page) gets it once its content is set.
        assertFalse(swipesBack(page));
        Intent picture = new Intent(RuntimeEnvironment.getApplication(), PictureDetailViewActivity.class).putExtra("gifFlag", true);
        // The picture page, opened with the gifFlag extra, is the case where the same drag is
        // taken.
        assertTrue(swipesBack(Robolectric.buildActivity(PictureDetailViewActivity.class, picture).setup().get()));

        // Fragment 0 lists receivers and fragment 1 lists senders; the first child fragment of
        // each is the list that rows() reads.
        Fragment received = page.getSupportFragmentManager().getFragments().get(0);
        Fragment sent = page.getSupportFragmentManager().getFragments().get(1);
        // Daily pages: the older gifts (data.json's, the long ranking's) count in no period here.
        assertEquals("1 Lina Park 570;2 Mira Stone 40;", rows(received.getChildFragmentManager().getFragments().get(0)));
        assertEquals("1 Tomas Reyes 540;2 Mira Stone 70;", rows(sent.getChildFragmentManager().getFragments().get(0)));
    }

    @Test
    public void aFinishedLivesContributorsWithItsStarsAndAnEmptyOne() {
        // The tip text is checked against the KEY_STARS extra, "420", and the rows against the
        // gifts the server holds for live 7001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveEndContributeRankActivity.class)
                .putExtra("userId", "1001").putExtra("liveId", 7001L).putExtra("KEY_STARS", "420");
        FragmentActivity page = Robolectric.buildActivity(LiveEndContributeRankActivity.class, intent).setup().get();
        StartRunner.settle(500);
        Fragment list = page.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals("1 Lina Park 300;2 Tomas Reyes 120;", rows(list));
        assertEquals("This live earned 420 stars", ((TextView) page.findViewById(R.id.live_guide_list_tip)).getText().toString());

        // The same intent is reused with only the live id changed, to 7002, which yields the empty
        // state.
        intent.putExtra("liveId", 7002L);
        FragmentActivity none = Robolectric.buildActivity(LiveEndContributeRankActivity.class, intent).setup().get();
        // the empty state comes with the server's answer
        StartRunner.settleUntil(() -> {
            Fragment shown = none.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            return shown != null && shown.getView() != null
                    && "No one is ranked yet".equals(((TextView) shown.requireView().findViewById(R.id.live_rank_state)).getText().toString());
        });
        list = none.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        TextView state = list.requireView().findViewById(R.id.live_rank_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("No one is ranked yet", state.getText().toString());
    }

    @Test
    public void aLongRankingComesPageByPage() {
        // 25 users with ids "50" to "524" each give 1000-i diamonds to 1002 at second 1, so these
        // gifts are far older than any daily period.
        JsonArray users = server.data().getAsJsonArray("users");
        for (int i = 0; i < 25; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("id", "5" + i);
            user.addProperty("stage_name", "Fan " + i);
            users.add(user);
            gift("5" + i, "1002", 1000 - i, 1);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveEndContributeRankActivity.class)
                .putExtra("userId", "1002").putExtra("liveId", 7009L);
        FragmentActivity page = Robolectric.buildActivity(LiveEndContributeRankActivity.class, intent).setup().get();
        StartRunner.settle(500);
        Fragment list = page.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        RecyclerView view = list.requireView().findViewById(R.id.live_rank_list);
        rows(list);
        // The first page stops at 20 of the 25 contributors.
        assertEquals(20, view.getAdapter().getItemCount());

        // Asks for more until the count leaves 20, at most 50 times with 100 ms settles.
        for (int wait = 0; wait < 50 && view.getAdapter().getItemCount() == 20; wait++) {
            ((RankView) list).loadMoreIfAtEnd();
            StartRunner.settle(100);
        }
        // The second page adds the remaining 5.
        assertEquals(25, view.getAdapter().getItemCount());
    }

    @Test
    public void aRankingsSecondPageGoesOnWithItsPlaces() {
        JsonArray gifts = server.data().getAsJsonObject("live").getAsJsonArray("gifts");
        // The gift count from before this test, so the finally block can remove exactly the gifts
        // added here.
        int before = gifts.size();
        for (int i = 0; i < 22; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("id", "6" + i);
            user.addProperty("stage_name", "Giver " + i);
            server.data().getAsJsonArray("users").add(user);
            // 22 givers to 1003, dated now and giving 900-i diamonds, push today's list past one
            // 20-row page.
            gift("6" + i, "1003", 900 - i, System.currentTimeMillis() / 1000);
        }
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRankingActivity.class).putExtra("user_id", "1003");
            FragmentActivity page = Robolectric.buildActivity(LiveRankingActivity.class, intent).setup().get();
            StartRunner.settle(500);
            // The second top-level fragment's first child, the same sender list the first test
            // reads.
            Fragment list = page.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments().get(0);
            RecyclerView view = list.requireView().findViewById(R.id.live_rank_list);
            rows(list);
            for (int wait = 0; wait < 50 && view.getAdapter().getItemCount() <= 20; wait++) {
                ((RankView) list).loadMoreIfAtEnd();
                StartRunner.settle(100);
            }
            RecyclerView.Adapter adapter = view.getAdapter();
            // Binds position 20 directly instead of scrolling; "21" shows that places go on from
            // the first page instead of restarting at 1.
            RecyclerView.ViewHolder row = adapter.createViewHolder(view, adapter.getItemViewType(20));
            adapter.bindViewHolder(row, 20);
            assertEquals("21", ((TextView) row.itemView.findViewById(R.id.live_rank_place)).getText().toString());
        } finally {
            // today's givers would change the other cases' daily rows
            while (gifts.size() > before) {
                // Removes from the end back to the earlier count; the added users stay in the
                // data.
                gifts.remove(gifts.size() - 1);
            }
        }
    }

    @Test
    public void theRulesOpenOnTheRankingPageAfterItIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRankingActivity.class).putExtra("user_id", "1003");
        // The controller is kept so that the page can be recreated.
        ActivityController<LiveRankingActivity> page = Robolectric.buildActivity(LiveRankingActivity.class, intent).setup();
        StartRunner.settle(500);
        // Recreate destroys the page and builds it again from its saved state, and the about tab
        // must still open the rules dialog afterwards.
        page.recreate();
        StartRunner.settle(500);
        page.get().findViewById(R.id.live_rank_tab_about).performClick();
        assertNotNull("the shown list's rules", ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
