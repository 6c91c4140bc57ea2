/*
 * Tests the song library pages by reading what they render. texts walks the view tree depth first
 * and collects the visible TextViews in tree order. shown settles the main looper, lays the window
 * out at a fixed size and collects texts, repeating until one awaited text appears. tap clicks the
 * nearest clickable ancestor of the nth matching text. started drains Robolectric's queue of
 * started activities. The helpers are package-private and static, so ContentPagesTest reuses them.
 * Tests compare the positions of texts to check sort order, and pass intents captured by started
 * into the next page.
 */
package com.lorrenia.quasato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.profile.ProfileActivity;
import com.lorrenia.quasato.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The song library's list pages (top hits, VIP songs, artists) load what the server keeps, and the routing pages hand on. */
@RunWith(RobolectricTestRunner.class)
public class SongLibraryPagesTest {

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
     * A view that is not shown is skipped together with its whole subtree, because isShown also
     * checks ancestors. The list keeps tree order, which callers compare with indexOf.
     */
    static List<TextView> texts(View view, List<TextView> shown) {
        if (view.isShown() && view instanceof TextView) shown.add((TextView) view);
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
        return shown;
    }

    /** The texts that page shows once it has what it waits for (up to 10 s on a busy machine). */
    static List<String> shown(Activity page, String waitedFor) {
        List<String> shown = new ArrayList<>();
        // At most 40 rounds of 250 ms, 10 s in all. shown starts empty, so there is always at
        // least one round. If the text never appears, the last round's texts are returned and the
        // caller's assert message prints them.
        for (int waited = 0; waited < 10_000 && !shown.contains(waitedFor); waited += 250) {
            StartRunner.settle(250);
            View root = page.getWindow().getDecorView();
            // Measuring and laying out the whole window at an exact 720 by 2560 size makes lists
            // create their rows before the texts are read.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 2560);
            // Each round reports only what is shown now, not texts from earlier rounds.
            shown.clear();
            for (TextView text : texts(root, new ArrayList<>())) shown.add(text.getText().toString());
        }
        return shown;
    }

    /** Taps the clickable view that holds the shown text (its nth showing, from 0). */
    static void tap(Activity page, String text, int nth) {
        // No settling or layout here: tap works on the views as the last call to shown left them,
        // so call shown first.
        for (TextView view : texts(page.getWindow().getDecorView(), new ArrayList<>())) {
            // nth-- compares before it decrements. With nth 1, the first match tests 1 == 0, which
            // is false, and nth becomes 0. The second match tests 0 == 0 and is tapped.
            if (text.equals(view.getText().toString()) && nth-- == 0) {
                View clicked = view;
                while (!clicked.isClickable()) clicked = (View) clicked.getParent();
                // Clicks the first clickable view found while climbing from the text, usually the
                // row or button that holds it.
                clicked.performClick();
                return;
            }
        }
        // Reached when fewer than nth + 1 shown texts match.
        throw new AssertionError("not shown: " + text);
    }

    /** The screen of the class that the app started last (null: none), the others that it started passed over. */
    static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue.
        // Later calls see only pages started after this one, and the last match wins.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found = intent;
        }
        return found;
    }

    @Test
    public void theTopHitsListTheSongsMostSungFirst() {
        // 1 is the type that the routing test below expects for the top hits.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMostSongsActivity.class).putExtra("SONG_TYPE_KEY", 1);
        List<String> shown = shown(Robolectric.buildActivity(NewMostSongsActivity.class, intent).setup().get(), "River Road");
        int evening = shown.indexOf("Evening Song"), blue = shown.indexOf("Blue Hour"), river = shown.indexOf("River Road");
        // The order of the three titles in the tree must follow how often each song was sung;
        // evening >= 0 rules out a missing first title.
        assertTrue(shown.toString(), evening >= 0 && evening < blue && blue < river);
    }

    @Test
    public void theVipSongsPageListsOnlyTheVipSongs() {
        List<String> shown = shown(Robolectric.buildActivity(VIPSongListActivity.class).setup().get(), "River Road");
        assertTrue(shown.toString(), shown.contains("River Road") && !shown.contains("Evening Song"));
    }

    @Test
    public void anArtistsLabelOpensTheLabelsArtists() {
        Activity artists = Robolectric.buildActivity(SingArtistActivity.class).setup().get();
        // The artists page shows its labels; "Pop" must be there once "Ballads" is.
        assertTrue(shown(artists, "Ballads").contains("Pop"));
        tap(artists, "Ballads", 0);
        // The intent that the tap started carries the label's extras, so the next page is built
        // from it.
        Intent opened = started(SortArtistActivity.class);

        List<String> shown = shown(Robolectric.buildActivity(SortArtistActivity.class, opened).setup().get(), "Nora Vale");
        // Only the Ballads artists are listed: "Nora Vale" appears and "The Lanterns" does not.
        assertTrue(shown.toString(), shown.contains("Nora Vale") && !shown.contains("The Lanterns"));
    }

    @Test
    public void theRoutingPagesHandOnToTheTopHitsAndTheUsersProfile() {
        // The routing page reads the link from "key_full_url".
        Intent push = new Intent(RuntimeEnvironment.getApplication(), RedirectActivity.class).putExtra("key_full_url", "imy://tophits");
        Robolectric.buildActivity(RedirectActivity.class, push).setup();
        // getIntExtra falls back to 0, so a missing type fails the check instead of passing.
        assertEquals(1, started(NewMostSongsActivity.class).getIntExtra("SONG_TYPE_KEY", 0));

        // Built with no extras at all; it must still open the signed-in user's profile.
        Robolectric.buildActivity(WebPageMiddleActivity.class).setup();
        assertEquals(UserManager.getCurrentUserId(), started(ProfileActivity.class).getStringExtra("userId"));
    }
}
