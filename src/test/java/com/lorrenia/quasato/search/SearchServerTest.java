/*
 * Checks search against the local server at two levels. Direct QuasatoApiClient calls read users,
 * songs, artists and topics with blockingFirst. SearchActivity tests type a word, send the search
 * action, and poll the texts shown by the matching tab's fragment or by an opened page. The texts
 * and namesShown helpers walk the view tree depth-first and collect only what is shown, and page
 * finds a tab's fragment inside the "SearchResultFragment" child manager. Polling loops settle in
 * steps of 250 up to a cap and then assert with the collected texts as the message. Tests that
 * click a result first clear earlier started activities, so the next started intent is the
 * click's.
 */
package com.lorrenia.quasato.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.SearchActivity;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.general.bean.SearchArtist;
import com.lorrenia.quasato.general.bean.SearchUser;
import com.lorrenia.quasato.search.bean.SearchAllBeanM;
import com.lorrenia.quasato.search.fragment.SearchAllFragment;
import com.lorrenia.quasato.search.fragment.SearchPeopleFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search finds the users that the server holds by any part of their names. */
@RunWith(RobolectricTestRunner.class)
public class SearchServerTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    /** The app's requests are the signed-in user's (1001) by the session that signing in opens. */
    @Before
    public void signIn() {
        // Runs before each test, so every test's requests go out under user 1001.
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void findsAUserByPartOfTheNameAndNobodyForAnUnknownWord() {
        // The client comes from the application's component, the same one the pages use.
        QuasatoApiClient client = QuasaToApplication.getAppComponent().getApiClient();

        // Page 1. blockingFirst waits for the first emission and returns it.
        List<SearchUser> users = client.searchPeople("tomas", 1).blockingFirst();
        assertEquals(1, users.size());
        assertEquals("Tomas Reyes", users.get(0).name);
        assertTrue(users.get(0).isFollow);

        // An unknown word yields an empty list, not an error.
        assertTrue(client.searchPeople("nobody-here", 1).blockingFirst().isEmpty());
    }

    /**
     * Adds to and returns the given list. A null view leaves the list unchanged, and a hidden view
     * stops the walk at that branch. For example, a shown layout holding a shown "No results"
     * label and a hidden group with more labels yields ["No results"].
     */
    private static List<String> texts(View view, List<String> shown) {
        if (view == null) return shown;
        if (view.isShown() && view instanceof TextView) shown.add(((TextView) view).getText().toString());
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
        return shown;
    }

    /** A tab's page (the people tab's: the suggestions above the results list users too). */
    private static View page(SearchActivity search, Class<? extends Fragment> kind) {
        // Null until the results fragment exists and is added, so callers read null as nothing
        // shown yet; texts accepts null.
        Fragment results = search.getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
        if (results == null || !results.isAdded()) return null;
        // The first child fragment of the requested class wins. Its view may still be null before
        // it is created, which texts also accepts.
        for (Fragment page : results.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(page)) return page.getView();
        }
        return null;
    }

    @Test
    public void theSearchPagesPeopleTabListsTheUserFound() throws Exception {
        StartRunner.startProviders();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.searchView);
        field.setText("tomas");
        // Sends the keyboard's search action to the field, as pressing search would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the tabs (all, song, artist, people) come with the first answer, and the tab's rows with
        // its own request's answer: each may take a while on a busy machine
        List<String> shown = new ArrayList<>();
        // At most 20_000 / 250 = 80 passes, ending early once the name is shown.
        for (int waited = 0; waited < 20_000 && !shown.contains("Tomas Reyes"); waited += 250) {
            StartRunner.settle(250);
            ViewPager tabs = search.findViewById(R.id.viewPager);
            // Switches to index 3 (all, song, artist, people) only once more than three tabs exist
            // and that tab is not current, so later passes do not set it again.
            if (tabs != null && tabs.getAdapter() != null && tabs.getAdapter().getCount() > 3 && tabs.getCurrentItem() != 3) {
                tabs.setCurrentItem(3);
            }
            // Each pass starts a fresh list, so the result holds only the last pass's texts.
            shown = texts(page(search, SearchPeopleFragment.class), new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.contains("Tomas Reyes"));
    }

    @Test
    public void aSearchThatFindsNothingShowsTheNoResultRowAndTheFeedbackLinkOnly() throws Exception {
        StartRunner.startProviders();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.searchView);
        field.setText("zzqx");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> shown = new ArrayList<>();
        // The loop ends on the first pass that captures any text. The assertion then needs exactly
        // these three texts in this order.
        for (int waited = 0; waited < 20_000 && shown.isEmpty(); waited += 250) {
            StartRunner.settle(250);
            shown = texts(page(search, SearchAllFragment.class), new ArrayList<>());
        }
        assertEquals(Arrays.asList("No results", "Not what you were looking for?", "Tell us what you looked for"), shown);
    }

    @Test
    public void theSearchPagesFirstAnswerHoldsTheSongsArtistsAndUsersOfTheWord() {
        QuasatoApiClient client = QuasaToApplication.getAppComponent().getApiClient();

        // "eve" matches a song title but no artist or user.
        SearchAllBeanM found = client.searchAll("eve", 1).blockingFirst();
        assertEquals("Evening Song", found.songs.get(0).title);
        assertTrue(found.artists.isEmpty() && found.users.isEmpty());

        // An artist match also brings back that artist's songs.
        SearchAllBeanM byArtist = client.searchAll("lanterns", 1).blockingFirst();
        assertEquals("The Lanterns", byArtist.artists.get(0).name);
        assertEquals("Evening Song", byArtist.songs.get(0).title);

        SearchAllBeanM nothing = client.searchAll("nobody-here", 1).blockingFirst();
        // Emptiness is checked through the bean's has methods rather than its lists.
        assertTrue(!nothing.hasSongs() && !nothing.hasSingers() && !nothing.hasUsers());
    }

    @Test
    public void theTopicsTabFindsTheHashtagsOfThePostsMostUsedFirst() {
        QuasatoApiClient client = QuasaToApplication.getAppComponent().getApiClient();
        // The first answer also carries whether the topics tab is shown.
        assertTrue(client.searchAll("eve", 1).blockingFirst().isShowTabTopic());

        // The query keeps its leading #. One topic is expected, "#evening", with a hotNum of 2.
        List<com.lorrenia.quasato.general.bean.TopicModel> found = client.searchTopics("#eve", 1).blockingFirst().getTopics();
        assertEquals(1, found.size());
        assertEquals("#evening", found.get(0).name);
        assertEquals(2, found.get(0).hotNum);
        assertTrue(client.searchTopics("nobody-here", 1).blockingFirst().getTopics().isEmpty());
    }

    @Test
    public void anArtistFoundOpensTheSingersPageWithTheSingersSongs() throws Exception {
        StartRunner.startProviders();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The artist is taken from a direct API call, so this test checks where a click leads, not
        // the result rows.
        SearchArtist artist = QuasaToApplication.getAppComponent().getApiClient().searchAll("lanterns", 1).blockingFirst().artists.get(0);
        // the starts of the steps before (a task root guard of an earlier start opens the main tabs for a page built alone)
        org.robolectric.Shadows.shadowOf(search).clearNextStartedActivities();
        // The handler is called directly; the intent read next is the one it started, since the
        // list was cleared just before.
        search.onArtistClicked(artist);
        // the link's route opens the page itself (no sign-in step)
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(com.lorrenia.quasato.activity.SingerSongListActivity.class.getName(), opened.getComponent().getClassName());

        com.lorrenia.quasato.activity.SingerSongListActivity singer = Robolectric.buildActivity(com.lorrenia.quasato.activity.SingerSongListActivity.class, opened).setup().get();
        List<String> shown = new ArrayList<>();
        // At most 40 passes, ending once "River Road" is shown. The walk covers the opened page's
        // whole decor view.
        for (int waited = 0; waited < 10_000 && !shown.contains("River Road"); waited += 250) {
            StartRunner.settle(250);
            shown = texts(singer.getWindow().getDecorView(), new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.contains("The Lanterns") && shown.contains("Evening Song") && shown.contains("River Road"));
        // The singer's page must not show "Blue Hour".
        assertTrue(shown.toString(), !shown.contains("Blue Hour"));
    }

    @Test
    public void aSongFoundOpensTheSongsPage() throws Exception {
        StartRunner.startProviders();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        com.lorrenia.quasato.general.bean.SearchSong song = QuasaToApplication.getAppComponent().getApiClient().searchAll("eve", 1).blockingFirst().songs.get(0);
        org.robolectric.Shadows.shadowOf(search).clearNextStartedActivities();
        // Same click pattern as the artist test: clear, call the handler, then read the one intent
        // it started.
        search.onSongClicked(song);
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(com.lorrenia.quasato.activity.SingSongDetailActivity.class.getName(), opened.getComponent().getClassName());

        com.lorrenia.quasato.activity.SingSongDetailActivity page = Robolectric.buildActivity(com.lorrenia.quasato.activity.SingSongDetailActivity.class, opened).setup().get();
        List<String> shown = new ArrayList<>();
        // Ends once the artist's name is shown with the song's page.
        for (int waited = 0; waited < 10_000 && !shown.contains("The Lanterns"); waited += 250) {
            StartRunner.settle(250);
            shown = texts(page.getWindow().getDecorView(), new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.contains("Evening Song") && shown.contains("The Lanterns"));
    }

    /** The page of a song found lists the song's recordings from the server, each with its singer; a row opens the recording's page. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h800dp")
    public void aSongsPageListsItsRecordingsAndARowOpensTheRecording() throws Exception {
        StartRunner.startProviders();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        com.lorrenia.quasato.general.bean.SearchSong song = QuasaToApplication.getAppComponent().getApiClient().searchAll("blue", 1).blockingFirst().songs.get(0);
        org.robolectric.Shadows.shadowOf(search).clearNextStartedActivities();
        search.onSongClicked(song);
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(search).getNextStartedActivity();
        com.lorrenia.quasato.activity.SingSongDetailActivity page = Robolectric.buildActivity(com.lorrenia.quasato.activity.SingSongDetailActivity.class, opened).setup().get();
        List<View> rows = new ArrayList<>();
        // Waits for two shown views reading "Mira Stone". The h800dp qualifier on this test gives
        // the screen the height for the list to lay out both rows.
        for (int waited = 0; waited < 10_000 && rows.size() < 2; waited += 250) {
            StartRunner.settle(250);
            // namesShown keeps the views themselves, not their text, so each one can be walked up
            // and clicked.
            rows = namesShown(page.getWindow().getDecorView(), "Mira Stone", new ArrayList<>());
        }
        // r2 and r4 (the collab), both Mira Stone's: each row opens its own recording's page
        List<String> ids = new ArrayList<>();
        for (View row : rows) {
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
            // Each row has been walked up to the RecyclerView's direct child, the item view that
            // takes the click. Clearing before each click ties the next started intent to that
            // row.
            org.robolectric.Shadows.shadowOf(page).clearNextStartedActivities();
            row.performClick();
            android.content.Intent recording = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
            assertEquals(com.lorrenia.quasato.playdetail.PlayDetailActivity.class.getName(), recording.getComponent().getClassName());
            // Collects each started PlayDetailActivity's recordingId. They are compared as sets,
            // so row order does not matter.
            ids.add(recording.getStringExtra("recordingId"));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("r2", "r4")), new java.util.HashSet<>(ids));
    }

    /**
     * Unlike texts, it keeps the matching views and needs a non-null view. Both checks start with
     * isShown, so a hidden view and everything under it are skipped.
     */
    private static List<View> namesShown(View view, String text, List<View> found) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add(view);
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            namesShown(((ViewGroup) view).getChildAt(i), text, found);
        }
        return found;
    }
}
