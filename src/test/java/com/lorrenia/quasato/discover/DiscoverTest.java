/*
 * Checks the discover page and the screens it leads to (search, hot hashtags, top works with its
 * region picker, contests and picture pages) under Robolectric, against a local server that
 * StartRunner runs for the whole class and signs into before each test. The helper shown measures
 * and lays out a page's decor view at a fixed size and collects the text of its shown TextViews in
 * tree order, so tests check ranking by comparing indexOf positions. Screens are opened by
 * clicking a control, reading the started intent from the Robolectric shadow, and building the
 * next activity from it. Several tests change the server's data (removing "contests", adding
 * comments) and restore it in finally blocks, so later tests see the original data.
 */
package com.lorrenia.quasato.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.SearchActivity;
import com.lorrenia.quasato.lofter.detail.activity.PictureDetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The discover page shows the server's charts, counted from its data. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * One server serves every test here and is stopped after the last one.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void signIn() throws Exception {
        StartRunner.startProviders();
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /**
     * Collects the shown TextViews themselves rather than their strings, so callers can both read
     * and click them.
     */
    private static List<TextView> texts(View view, List<TextView> shown) {
        if (view.isShown() && view instanceof TextView) shown.add((TextView) view);
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
        return shown;
    }

    private static List<String> shown(Activity page) {
        View root = page.getWindow().getDecorView();
        // Measuring and laying out at exactly 720 by 2560 gives every view a size and lets lists
        // lay out their rows before the texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        List<String> shown = new ArrayList<>();
        for (TextView text : texts(root, new ArrayList<>())) shown.add(text.getText().toString());
        return shown;
    }

    /** The start of a page of that class, once it comes (others are passed over: a page built alone opens the main tabs). */
    private static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        StartRunner.settleUntil(() -> {
            // getNextStartedActivity consumes each intent, so the intents for other classes are
            // dropped for good and the loop ends at the first match or when none are left; later
            // calls continue with the intents started after that.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The charts' More buttons that the page shows, in order. */
    private static List<TextView> more(Activity page) {
        // Called only for its measure and layout; the strings it returns are not used.
        shown(page);
        List<TextView> more = new ArrayList<>();
        for (TextView text : texts(page.getWindow().getDecorView(), new ArrayList<>())) {
            // Exact match, so only TextViews reading just "More" count.
            if (text.getText().toString().equals("More")) more.add(text);
        }
        return more;
    }

    @Test
    public void theChartsRankTheRecordingsAndHashtagsByTheServersCounts() {
        DiscoverActivity page = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        // the page shows the charts that it kept before the server's
        StartRunner.settleUntil(() -> {
            List<String> charts = shown(page);
            // indexOf returns -1 for a missing text, and requiring works > 0 also rules out the
            // title being the first text on the page.
            int works = charts.indexOf("River Road");
            return works > 0 && charts.indexOf("Evening Song") > works && charts.indexOf("Blue Hour") > charts.indexOf("Evening Song")
                    && charts.indexOf("evening") > 0 && charts.indexOf("evening") < charts.indexOf("river");
        });

        List<String> shown = shown(page);
        // River Road (1 like, 2 comments) and Evening Song (2 likes, 1 comment) tie; the newer first
        int top = shown.indexOf("River Road");
        assertTrue(shown.toString(), top > 0 && shown.indexOf("Evening Song") > top && shown.indexOf("Blue Hour") > shown.indexOf("Evening Song"));
        // #evening is in two posts, #river in one
        assertTrue(shown.toString(), shown.indexOf("evening") > 0 && shown.indexOf("evening") < shown.indexOf("river"));
        // The text right after the hashtag is its count, so "evening" must be followed by "2".
        assertEquals("2", shown.get(shown.indexOf("evening") + 1));
    }

    @Test
    public void itsSearchSuggestsTheServersSongsArtistsUsersAndHashtags() {
        DiscoverActivity page = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        page.findViewById(R.id.imb_search).performClick();
        // The search button's intent is read from the page's own shadow, not the application's.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        // The search page gets time to settle before the query is typed.
        StartRunner.settle(500);

        ((EditText) search.findViewById(R.id.searchView)).setText("eve");
        StartRunner.settleUntil(() -> shown(search).containsAll(java.util.Arrays.asList("Evening Song", "#evening")));
        List<String> shown = shown(search);
        assertTrue(shown.toString(), shown.contains("Evening Song") && shown.contains("#evening"));

        ((EditText) search.findViewById(R.id.searchView)).setText("zzz");
        // A query that matches nothing must clear the earlier suggestion.
        StartRunner.settleUntil(() -> !shown(search).contains("Evening Song"));
        assertTrue(shown(search).toString(), !shown(search).contains("Evening Song"));
    }

    @Test
    public void theHotHashtagsChartOpensItsPageRankingTheHashtagsByTheirPosts() {
        DiscoverActivity page = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        // Waits for at least two More buttons, since the test clicks the second.
        StartRunner.settleUntil(() -> more(page).size() >= 2);
        List<TextView> more = more(page);
        // the hashtags chart is the second section
        more.get(1).performClick();
        // The helper started skips intents for other pages, such as the main tabs, that may have
        // been queued before this one.
        Intent opened = started(HotHashActivity.class);
        assertEquals(HotHashActivity.class.getName(), opened.getComponent().getClassName());

        HotHashActivity hashtags = Robolectric.buildActivity(HotHashActivity.class, opened).setup().get();
        StartRunner.settleUntil(() -> {
            List<String> ranked = shown(hashtags);
            int tag = ranked.indexOf("#evening");
            // The text after "#evening" must read "2 posts", and "#river" must come later, so it
            // ranks lower.
            return ranked.contains("Hot hashtags") && tag > 0 && ranked.get(tag + 1).equals("2 posts") && ranked.indexOf("#river") > tag;
        });
        List<String> shown = shown(hashtags);
        assertTrue(shown.toString(), shown.contains("Hot hashtags"));
        int evening = shown.indexOf("#evening");
        assertTrue(shown.toString(), evening > 0 && shown.get(evening + 1).equals("2 posts") && shown.indexOf("#river") > evening);
    }

    @Test
    public void theTopWorksPageSwitchesToAnotherRegionsChart() {
        DiscoverActivity page = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        StartRunner.settleUntil(() -> more(page).size() >= 2);
        // the top works chart is the first section
        more(page).get(0).performClick();
        // The chart page is built from the intent its More button started, found by started.
        WorkChartActivity chart = Robolectric.buildActivity(WorkChartActivity.class, started(WorkChartActivity.class)).setup().get();
        // the chart comes with its region, the signed-in user's
        StartRunner.settleUntil(() -> shown(chart).contains("Evening Song"));
        // 1001 is from the United States: the region picker starts there
        chart.findViewById(R.id.txt_switch_province).performClick();
        Intent picker = started(com.lorrenia.quasato.activity.CountryActivity.class);
        // The picker's intent carries a RegionsBean parcelable under "region_bean", whose location
        // code must be "US".
        assertEquals("US", ((com.lorrenia.quasato.bean.RegionsBean) picker.getParcelableExtra("region_bean")).location.code);

        com.lorrenia.quasato.activity.CountryActivity countries = Robolectric.buildActivity(com.lorrenia.quasato.activity.CountryActivity.class, picker).setup().get();
        androidx.recyclerview.widget.RecyclerView list = countries.findViewById(R.id.rec_country_list);
        StartRunner.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound by hand into a fresh view holder of view type 0, so every position
            // can be read even if it is not laid out; the Spain row is clicked and the loop stops.
            // If no row reads "Spain", nothing is clicked and the wait below never sees the chart
            // change.
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.tv_country_name)).getText().toString().equals("Spain")) { row.itemView.performClick(); break; }
        }
        // Spain's chart: Tomas Reyes's recording alone
        StartRunner.settleUntil(() -> shown(chart).contains("River Road") && !shown(chart).contains("Evening Song"));
        List<String> shown = shown(chart);
        assertTrue(shown.toString(), shown.contains("River Road") && !shown.contains("Evening Song"));
    }

    /**
     * The loop keeps the last shown TextView reading "Contests", then climbs its parents to the
     * first view with a click listener, since the label itself may not take clicks.
     */
    private static ContestActivity openContests() {
        DiscoverActivity page = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        View[] found = new View[1];
        StartRunner.settleUntil(() -> {
            for (TextView text : texts(page.getWindow().getDecorView(), new ArrayList<>())) {
                if (text.getText().toString().equals("Contests")) found[0] = text;
            }
            return found[0] != null;
        });
        View label = found[0];
        while (!label.hasOnClickListeners()) label = (View) label.getParent();
        label.performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ContestActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ContestActivity.class, opened).setup().get();
    }

    @Test
    public void theContestsLabelOpensThePageOfTheServersContests() {
        ContestActivity contests = openContests();
        StartRunner.settleUntil(() -> shown(contests).contains("River duet contest"));
        List<String> shown = shown(contests);
        int evening = shown.indexOf("Evening song contest");
        assertTrue(shown.toString(), shown.contains("Contests") && evening >= 0 && shown.indexOf("River duet contest") > evening);
    }

    @Test
    public void withNoContestsThePageShowsItsErrorAndItsRetryLoadsThemAgain() {
        // JsonObject.remove returns the removed value, which is kept so the finally block can put
        // the same contests back.
        JsonElement kept = StartRunner.server().data().remove("contests");
        ContestActivity contests;
        try {
            contests = openContests();
            // A final copy lets the lambda read the page, since contests is assigned inside the
            // try.
            ContestActivity page = contests;
            StartRunner.settleUntil(() -> page.findViewById(R.id.lyt_error).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, contests.findViewById(R.id.lyt_error).getVisibility());
        } finally {
            StartRunner.server().data().add("contests", kept);
        }
        // The contests are back on the server by now, so retrying must hide the error layout and
        // show them.
        contests.findViewById(R.id.ll_nodata_refresh).performClick();
        ContestActivity again = contests;
        StartRunner.settleUntil(() -> again.findViewById(R.id.lyt_error).getVisibility() == View.GONE && shown(again).contains("Evening song contest"));
        assertEquals(View.GONE, contests.findViewById(R.id.lyt_error).getVisibility());
        assertTrue(shown(contests).toString(), shown(contests).contains("Evening song contest"));
    }

    @Test
    public void aContestsPageThatComesBackLoadsTheContestsThatItLacked() {
        JsonElement kept = StartRunner.server().data().remove("contests");
        ActivityController<ContestActivity> controller;
        try {
            // A controller is kept so the same page can be taken through pause, stop, restart and
            // resume.
            controller = Robolectric.buildActivity(ContestActivity.class, openContests().getIntent()).setup();
            ContestActivity page = controller.get();
            StartRunner.settleUntil(() -> page.findViewById(R.id.lyt_error).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, page.findViewById(R.id.lyt_error).getVisibility());
            controller.pause().stop();
        } finally {
            StartRunner.server().data().add("contests", kept);
        }
        // Restarting and resuming the same page, with the data restored, must load the contests it
        // lacked.
        controller.restart().resume();
        ContestActivity again = controller.get();
        StartRunner.settleUntil(() -> shown(again).contains("Evening song contest"));
        assertTrue(shown(again).toString(), shown(again).contains("Evening song contest"));
    }

    @Test
    public void theTopPicturesChartOpensAPicturesPageWithItsPosterAndText() {
        DiscoverActivity page = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        View[] pictures = new View[1];
        StartRunner.settleUntil(() -> {
            shown(page);
            View chart = null;
            for (TextView text : texts(page.getWindow().getDecorView(), new ArrayList<>())) {
                if (text.getText().toString().equals("Top pictures")) chart = text;
            }
            while (chart != null && chart.findViewById(R.id.rcc_sublist) == null) chart = (View) chart.getParent();
            pictures[0] = chart == null ? null : chart.findViewById(R.id.rcc_sublist);
            return pictures[0] != null && ((ViewGroup) pictures[0]).getChildCount() > 0;
        });
        ((ViewGroup) pictures[0]).getChildAt(0).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), opened.getComponent().getClassName());

        PictureDetailActivity picture = Robolectric.buildActivity(PictureDetailActivity.class, opened).setup().get();
        // The poll is bounded at 80 rounds of settle(250); the assertion then reports whatever is
        // shown.
        for (int i = 0; i < 80 && !shown(picture).contains("Tomas Reyes"); i++) StartRunner.settle(250);
        List<String> shown = shown(picture);
        assertTrue(shown.toString(), shown.contains("Tomas Reyes") && shown.contains("Stage lights"));
    }

    /**
     * Waits for AWAITED for at most 80 rounds but never fails on its own; callers assert what the
     * page shows.
     */
    private static PictureDetailActivity openPicture(String id, String awaited) {
        PictureDetailActivity picture = Robolectric.buildActivity(PictureDetailActivity.class,
                new Intent().putExtra("pictureId", id)).setup().get();
        for (int i = 0; i < 80 && !shown(picture).contains(awaited); i++) StartRunner.settle(250);
        return picture;
    }

    @Test
    public void aCommentPostedOnAPictureShowsOnItsPageTheNextTime() {
        PictureDetailActivity picture = openPicture("5", "Tomas Reyes");
        ViewGroup input = picture.findViewById(R.id.input_view);
        ((EditText) input.getChildAt(0)).setText("Bright and warm");
        for (TextView text : texts(input, new ArrayList<>())) {
            // Every shown TextView reading "Send" inside the input view is clicked.
            if (text.getText().toString().equals("Send")) text.performClick();
        }
        StartRunner.settleUntil(() -> StartRunner.server().data().getAsJsonArray("comments").toString().contains("Bright and warm"));
        try {
            List<String> shown = shown(openPicture("5", "Bright and warm"));
            assertTrue(shown.toString(), shown.contains("Bright and warm") && shown.contains("Stage lights"));
        } finally {
            // Each comment with this text is removed through the iterator, so the shared comments
            // array is as before for later tests.
            Iterator<JsonElement> comments = StartRunner.server().data().getAsJsonArray("comments").iterator();
            while (comments.hasNext()) {
                if (comments.next().getAsJsonObject().get("content").getAsString().equals("Bright and warm")) comments.remove();
            }
        }
    }

    @Test
    public void aPictureThatIsGoneClosesItsPage() {
        PictureDetailActivity picture = Robolectric.buildActivity(PictureDetailActivity.class,
                new Intent().putExtra("pictureId", "4")).setup().get();
        // Waits at most 40 rounds of settle(250) for the page to finish itself, then asserts it
        // did.
        for (int i = 0; i < 40 && !picture.isFinishing(); i++) StartRunner.settle(250);
        assertTrue(picture.isFinishing());
    }
}
