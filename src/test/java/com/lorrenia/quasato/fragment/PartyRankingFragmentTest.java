/*
 * Hosts PartyRankingFragment in a bare FragmentActivity under Robolectric and appends gifts to the
 * server's live data once for the class. It then checks that each of the three tabs lists rooms or
 * users in the order their diamond totals give. open turns the inner pager to a tab, and tab
 * fetches that tab's fragment from the pager's adapter. awaitRows polls rows, which flattens the
 * list adapter's items into names, until they match. Every test in the class shares the users and
 * gifts arrays, so the paging test appends its entries and removes them again in a finally block.
 */
package com.lorrenia.quasato.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.PartyRankingHeadBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyRankTopRoomBean;
import com.lorrenia.quasato.online.bean.PartyRankingList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The party rankings' page (PartyRankingFragment, which no page of the app hosts: a plain activity hosts
 * it here) against the server stand-in: each tab ranks what the party rooms' gifts that the server keeps give.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyRankingFragmentTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
        JsonArray gifts = StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("gifts");
        // Totals by room: 5002 gets 500, 5001 gets 300+100=400. By receiver: 1001 gets 500, 1003
        // gets 400. By sender: 1003 sends 500, 1002 sends 300, 1001 sends 100. These are the three
        // orders the tab tests expect.
        gifts.add(gift("1002", "1003", 5001, 300)); // Tomas gave Lina in Evening Songs
        gifts.add(gift("1003", "1001", 5002, 500)); // Lina gave Mira in Quiet Corner
        gifts.add(gift("1001", "1003", 5001, 100)); // Mira gave Lina in Evening Songs
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theTopRoomsTabRanksTheRoomsByTheirGifts() {
        Fragment tab = tab(open(0));
        // The room with 500 diamonds ranks above the room with 400.
        assertEquals("[Quiet Corner, Evening Songs]", awaitRows(tab, "[Quiet Corner, Evening Songs]"));
    }

    @Test
    public void theTopStarsTabRanksWhoReceivedMost() {
        Fragment tab = tab(open(1));
        // The receiver of 500 diamonds comes before the receiver of 400.
        assertEquals("[Mira Stone, Lina Park]", awaitRows(tab, "[Mira Stone, Lina Park]"));
    }

    @Test
    public void theTopGiftersTabRanksWhoSentMost() {
        ViewPager pager = open(2);
        // Senders appear in descending order of their totals: 500, 300, 100.
        assertEquals("[Lina Park, Tomas Reyes, Mira Stone]", awaitRows(tab(pager), "[Lina Park, Tomas Reyes, Mira Stone]"));
        StartRunner.settle(200);
        // Checks the drawn views as well as the adapter's data; the extra settle lets the row bind
        // its text first.
        assertTrue("the first three's row shows their names", shows(pager.getRootView(), "Tomas Reyes"));
    }

    @Test
    public void theTopStarsTabsNextPageFollowsItsFirst() {
        JsonArray users = StartRunner.server().data().getAsJsonArray("users");
        JsonArray gifts = StartRunner.server().data().getAsJsonObject("live").getAsJsonArray("gifts");
        // Records the sizes so the finally block can trim back exactly the entries this test
        // appends.
        int keptUsers = users.size();
        int keptGifts = gifts.size();
        List<String> stars = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(2100 + i));
            user.addProperty("stage_name", "Star " + i);
            users.add(user);
            // Star i receives 2000 − i diamonds, so Star 1 has 1999 and Star 25 has 1975. All of
            // them exceed the existing 500 and 400, so the 25 stars lead and the two existing
            // receivers follow, for 27 rows in all.
            gifts.add(gift("1002", String.valueOf(2100 + i), 5001, 2000 - i));
            stars.add("Star " + i);
        }
        stars.add("Mira Stone");
        stars.add("Lina Park");
        try {
            Fragment tab = tab(open(1));
            // The test expects the first load to stop after 20 rows and the rest to come from the
            // next page.
            String firstPage = stars.subList(0, 20).toString();
            assertEquals(firstPage, awaitRows(tab, firstPage));
            TypeRecyclerView list = tab.requireView().findViewById(R.id.ranking_list);
            // Scrolls to the last item, then calls loadMoreIfNeeded up to 50 times, 100 ms apart,
            // stopping once the rows differ from the first page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            for (int wait = 0; wait < 50 && firstPage.equals(rows(tab)); wait++) {
                list.loadMoreIfNeeded();
                StartRunner.settle(100);
            }
            assertEquals(stars.toString(), awaitRows(tab, stars.toString()));
        } finally {
            // Trims from the end back to the recorded sizes; otherwise the extra receivers would
            // change the orders the other tests expect from the shared arrays.
            while (users.size() > keptUsers) {
                users.remove(users.size() - 1);
            }
            while (gifts.size() > keptGifts) {
                gifts.remove(gifts.size() - 1);
            }
        }
    }

    /** The page in a plain activity, made its pager's primary page as a pager does, turned to the tab. */
    private static ViewPager open(int tab) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = PartyRankingFragment.Companion.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Setting false then true makes the hint change from off to on, so the page sees a switch
        // to visible rather than a repeated true.
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        ViewPager pager = page.requireView().findViewById(R.id.pager);
        pager.setCurrentItem(tab, false);
        StartRunner.settle(200);
        return pager;
    }

    private static Fragment tab(ViewPager pager) {
        // Asks the adapter for the page at the current position; the cast assumes the adapter's
        // pages are fragments.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The names that the tab's list shows, in order, once they are the expected ones (within 10 s). */
    private static String awaitRows(Fragment tab, String expected) {
        String rows = null;
        // Runs at most 200 rounds of 50 ms. It returns the last rows read even if they never
        // matched, so assertEquals reports what was actually listed.
        for (int i = 0; i < 200 && !expected.equals(rows = rows(tab)); i++) {
            StartRunner.settle(50);
        }
        return rows;
    }

    private static String rows(Fragment tab) {
        List<String> names = new ArrayList<>();
        // The tab's view may not exist yet; returning null keeps awaitRows polling.
        if (tab.getView() == null) {
            return null;
        }
        RecyclerView list = tab.requireView().findViewById(R.id.ranking_list);
        for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
            // A head item bundles several entries, which are added in their own order so the
            // result follows the list's display order.
            if (item instanceof PartyRankingHeadBean) {
                for (PartyRankTopRoomBean.RoomData room : ((PartyRankingHeadBean) item).datas) {
                    names.add(room.getRoomInfo().roomName);
                }
            } else if (item instanceof PartyRankTopRoomBean.RoomData) {
                names.add(((PartyRankTopRoomBean.RoomData) item).getRoomInfo().roomName);
            } else if (item instanceof PartyRankingList.MultiRankUserBean) {
                for (PartyRankingList.RankUserBean user : ((PartyRankingList.MultiRankUserBean) item).datas) {
                    names.add(user.userInfo.stageName);
                }
            } else if (item instanceof PartyRankingList.RankUserBean) {
                names.add(((PartyRankingList.RankUserBean) item).userInfo.stageName);
            }
        }
        // List.toString produces the "[a, b]" form that the tests' expected strings use.
        return names.toString();
    }

    private static boolean shows(View view, String text) {
        // Matches only text that is visible itself and under visible ancestors.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject gift(String from, String to, long room, long diamonds) {
        JsonObject gift = new JsonObject();
        gift.addProperty("from", from);
        gift.addProperty("to", to);
        gift.addProperty("live_id", room);
        gift.addProperty("diamonds", diamonds);
        gift.addProperty("work_type", "2");
        // Records the time as seconds since the epoch, taken when the gift is built.
        gift.addProperty("at", System.currentTimeMillis() / 1000);
        return gift;
    }
}
