/*
 * Drives the feed's content pages through what they render, reusing the shown, tap and started
 * helpers of SongLibraryPagesTest. The server starts once for the class, and before each test the
 * providers start and the user signs in. Each test builds a page, waits for one known text to
 * appear, and then checks which texts are shown and in what order. Some tests then tap, and read
 * the started intent or a stored preference. The tabs failure test changes the server's shared
 * data and puts it back in a finally block, so later tests see the real tabs.
 */
package com.lorrenia.quasato.activity;

import static com.lorrenia.quasato.activity.SongLibraryPagesTest.shown;
import static com.lorrenia.quasato.activity.SongLibraryPagesTest.started;
import static com.lorrenia.quasato.activity.SongLibraryPagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.duet.JustDuetAggregationActivity;
import com.lorrenia.quasato.hastagvideo.HashtagSummaryActivity;
import com.lorrenia.quasato.trend.tabchannel.DiyTabCategoryActivity;
import com.lorrenia.quasato.user.UserPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

/** The feed's content pages: the duets page, the hashtag square, the tabs editor, a props' and a video template's pages and the auto play setting. */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

    /**
     * Started once for the class; all tests share the server and its data.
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
        // Providers start before signing in, and both happen before any test builds its page.
        StartRunner.startProviders();
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void theDuetsPageListsItsSectionsAndAJoinOpensTheSongsPage() {
        Activity duets = Robolectric.buildActivity(JustDuetAggregationActivity.class).setup().get();
        // Waits up to 10 s for "Digital stars", then checks that both section titles are among the
        // shown texts.
        List<String> shown = shown(duets, "Digital stars");
        assertTrue(shown.toString(), shown.contains("Sing with the stars") && shown.contains("Sing a duet with a friend today"));
        // the feature card's join comes first; then the first cell's: the first song of the stars' section
        tap(duets, "Join", 1);
        // started drains every queued start and keeps the last SingSongDetailActivity intent; a
        // missing one gives null and the test fails.
        assertEquals("101", started(SingSongDetailActivity.class).getStringExtra("songId"));
    }

    @Test
    public void theHashtagSquareListsThePostsHashtagsWithTheirCounts() {
        List<String> shown = shown(Robolectric.buildActivity(HashtagSummaryActivity.class).setup().get(), "#river");
        int evening = shown.indexOf("#evening");
        // indexOf gives -1 for an absent text, so evening >= 0 rules that out. "#evening" must
        // come before "#river", and a "2 posts" count must be shown.
        assertTrue(shown.toString(), evening >= 0 && evening < shown.indexOf("#river") && shown.contains("2 posts"));
    }

    @Test
    public void theTabsEditorListsTheFeedsTabsAndAddsOneToTheChosen() {
        Activity editor = Robolectric.buildActivity(DiyTabCategoryActivity.class).setup().get();
        List<String> shown = shown(editor, "Nearby");
        // "More tabs" is the title over tabs not yet chosen; it must come before "Popular", one of
        // those tabs.
        assertTrue(shown.toString(), shown.indexOf("More tabs") < shown.indexOf("Popular"));
        // Taps the first "Add" shown, the one on the first tab under "More tabs".
        tap(editor, "Add", 0);
        // The texts are read again after the tap, waiting for "Nearby" once more.
        shown = shown(editor, "Nearby");
        // the first tab, added, stands over the others' title
        assertTrue(shown.toString(), shown.indexOf("Following") < shown.indexOf("More tabs"));
    }

    @Test
    public void theTabsEditorOffersARetryWhenTheTabsFailToLoad() {
        // Drops the cached tabs so that the page asks the server instead of reusing tabs that an
        // earlier test loaded.
        CacheStore.getInstance().remove("trend_tabs");
        // Keeps the real tabs to put back afterwards; the server's data is shared by every test of
        // the class.
        JsonElement tabs = StartRunner.server().data().get("tabs");
        // an answer that the app can't read, as a failing server's
        StartRunner.server().data().addProperty("tabs", "unavailable");
        try {
            Activity editor = Robolectric.buildActivity(DiyTabCategoryActivity.class).setup().get();
            StartRunner.settleUntil(() -> editor.findViewById(R.id.no_content_view).isShown());
            // After a failed load the empty view with its retry must be shown and the loading view
            // hidden.
            assertTrue(editor.findViewById(R.id.no_content_view).isShown() && !editor.findViewById(R.id.loading_view).isShown());
        } finally {
            // Runs even when an assert fails, so later tests still get the real tabs.
            StartRunner.server().data().add("tabs", tabs);
        }
    }

    @Test
    public void aPropsPageShowsTheProps() {
        // The page reads the id from its intent; the test waits for "Sparkle" and then expects
        // "Videos".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropRecordingVideoActivity.class).putExtra("id", "9001");
        assertTrue(shown(Robolectric.buildActivity(PropRecordingVideoActivity.class, intent).setup().get(), "Sparkle").contains("Videos"));
    }

    @Test
    public void aVideoTemplatesPageShowsTheTemplate() {
        // As for the props page: id 7001, waiting for "Stage duet".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoGroupRecordingVideoActivity.class).putExtra("id", "7001");
        assertTrue(shown(Robolectric.buildActivity(VideoGroupRecordingVideoActivity.class, intent).setup().get(), "Stage duet").contains("Videos"));
    }

    @Test
    public void theAutoPlayChoiceIsKept() {
        Activity setting = Robolectric.buildActivity(AutoPlayControlActivity.class).setup().get();
        // Tapping the third option's row stores 3 as the auto play type.
        setting.findViewById(R.id.auto_play_control_select_layout_3).performClick();
        assertEquals(3, UserPreferences.INSTANCE.getAutoPlayType());
        // A fresh page must show the kept choice: option 3 marked and option 1 unmarked.
        Activity again = Robolectric.buildActivity(AutoPlayControlActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.auto_play_control_select_3).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.auto_play_control_select_1).getVisibility());
    }
}
