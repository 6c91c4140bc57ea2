/*
 * Checks the party rankings built from gifts that are added to the server's data before each test.
 * Both tests share one server for the class, so signInAndGive appends five gifts to the live
 * section's gifts array and forget trims the array back to its earlier size. Each test opens
 * VoicexRankActivity, either through the room tab's entrance or from an intent built by open. It
 * reads names through headerName, which polls until the current page of the outer type pager, and
 * of its inner time pager, shows the wanted header place.
 */
package com.lorrenia.voicex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.voicex.activity.MainTabActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The party rooms' rankings (the room tab's rank entrance, VoicexRankActivity) from the party room gifts that the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /**
     * Seconds in a week, 604800, to match the seconds-based now in signInAndGive, so a gift at now
     * minus WEEK falls in the previous week's session.
     */
    private static final long WEEK = 7 * 24 * 3600;

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    private JsonArray gifts;
    /**
     * Size of the gifts array before this test's gifts are added, so forget and the second test
     * can drop exactly the appended entries from the end.
     */
    private int kept;

    @Before
    public void signInAndGive() {
        StartRunner.signIn("mira@example.com", "evening1");
        gifts = StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("gifts");
        kept = gifts.size();
        long now = System.currentTimeMillis() / 1000;
        // Party totals this week: room 5002 gets 500 and room 5001 gets 200 plus 80, so 5002 ranks
        // first and 5001 second. By receiver, 1003 has 500, 1001 has 200 and 1002 has 80.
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
        // Gifts are only appended, so removing from the end until the earlier size is reached
        // restores the shared data for the next test.
        while (gifts.size() > kept) {
            gifts.remove(gifts.size() - 1);
        }
        StartRunner.settle(200);
    }

    @Test
    public void theRankEntranceOpensTheRankingsInTheServersOrder() {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View entrance = null;
        for (int i = 0; i < 200 && (entrance = find(main.getWindow().getDecorView(), "Top Rooms")) == null; i++) {
            StartRunner.settle(50);
        }
        assertNotNull("the room tab shows the rank entrance", entrance);
        // The matched text view may carry no click listener, so the click goes to its nearest
        // ancestor that has one.
        clickable(entrance).performClick();
        // Robolectric records the started intent instead of launching it, so the rank page is
        // built from that intent below.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoicexRankActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("rooms", opened.getStringExtra("rank_type"));

        Activity page = Robolectric.buildActivity(VoicexRankActivity.class, opened).setup().get();
        assertEquals("Quiet Corner", headerName(page, R.id.rank_header_item_view_first));
        assertEquals("Evening Songs", headerName(page, R.id.rank_header_item_view_second));
        // Of the gifts added here, only rooms 5002 and 5001 are party rooms with this week's
        // gifts, so the third place shows the vacant placeholder.
        assertEquals("Vacant", headerName(page, R.id.rank_header_item_view_third));

        // Switching without smooth scrolling moves the pager's scroll offset at once, which
        // shownPage relies on. This page's order follows what each user received: 1003, then 1001,
        // then 1002.
        page.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(1, false);
        assertEquals("Lina Park", headerName(page, R.id.rank_header_item_view_first));
        assertEquals("Mira Stone", headerName(page, R.id.rank_header_item_view_second));
        assertEquals("Tomas Reyes", headerName(page, R.id.rank_header_item_view_third));
    }

    @Test
    public void pastRankingsShowLastWeeksGiftsAndAnEmptyOneShowsVacantPlaces() {
        // Last week's only gift is 40 to 1002, so 1002 is first and the second place is vacant.
        Activity page = open("previous_session", "stars");
        assertEquals("Tomas Reyes", headerName(page, R.id.rank_header_item_view_first));
        assertEquals("Vacant", headerName(page, R.id.rank_header_item_view_second));

        // Drops this test's gifts before the next check, so none of them count in this week's
        // gifters; forget then finds nothing more to remove.
        while (gifts.size() > kept) {
            gifts.remove(gifts.size() - 1);
        }
        page = open("cur_session", "gifters");
        assertEquals("Vacant", headerName(page, R.id.rank_header_item_view_first));
    }

    private static Activity open(String session, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoicexRankActivity.class)
                .putExtra("rank_session", session).putExtra("rank_type", type).putExtra("rank_time", "week");
        return Robolectric.buildActivity(VoicexRankActivity.class, intent).setup().get();
    }

    /** The name in a place of the shown ranking's header, once the server's ranking is there. */
    private static String headerName(Activity page, int place) {
        // Settles before each look and gives up after 200 rounds of 50. The header must also be
        // shown, since a page can exist before the server's ranking fills it.
        ViewPager types = page.findViewById(R.id.view_pager);
        for (int i = 0; i < 200; i++) {
            StartRunner.settle(50);
            View shown = shownPage(types);
            View header = shown == null ? null : shown.findViewById(place);
            if (header != null && header.isShown()) {
                return ((TextView) header.findViewById(R.id.tv_name)).getText().toString();
            }
        }
        throw new AssertionError("no ranking shown");
    }

    /** The week page of the ranking type that the pager shows. */
    private static View shownPage(ViewPager types) {
        for (int i = 0; i < types.getChildCount(); i++) {
            View child = types.getChildAt(i);
            // A ViewPager keeps neighbouring pages as children, so the current page is the child
            // whose left edge sits at the pager's scroll offset, not a fixed child index.
            if (child.isShown() && child.getLeft() - types.getScrollX() == 0) {
                // The inner time pager uses the same id and is picked by the same rule. A null
                // result means the pages are not laid out yet, and headerName keeps polling.
                ViewPager times = child.findViewById(R.id.view_pager);
                for (int j = 0; times != null && j < times.getChildCount(); j++) {
                    if (times.getChildAt(j).getLeft() - times.getScrollX() == 0) {
                        return times.getChildAt(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * live_id is stored as a string of the room number, while diamonds and at stay numbers.
     */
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

    private static View clickable(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order and returns the first match; hidden views with the
        // same text are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
