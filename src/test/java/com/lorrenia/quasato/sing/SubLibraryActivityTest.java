package com.lorrenia.quasato.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.common.rx.SongListProcessor;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.sing.bean.SongBean;

import io.reactivex.Observable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The song library's "my songs" page, opened by its link as the app's banner and level row open
 * it: it lists the songs of the signed-in user's recordings from the server stand-in; a link that
 * names no tab of the library closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SubLibraryActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void theMySongsLinkListsTheSongsOfTheUsersRecordings() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UrlRouter.INSTANCE.openUrl(from, DeepLinks.getSingMySongUrl()));
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(SubLibraryActivity.class.getName(), opened.getComponent().getClassName());

        SubLibraryActivity page = Robolectric.buildActivity(SubLibraryActivity.class, opened).setup().get();
        TypeRecyclerView list = page.findViewById(R.id.rcc_list);
        List<String> titles = new ArrayList<>();
        StartRunner.settleUntil(() -> {
            titles.clear();
            for (Object item : list.getAdapter() == null ? List.of() : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
                titles.add(((SongBean) item).title);
            }
            return titles.equals(List.of("Blue Hour", "Evening Song"));
        });
        assertEquals(List.of("Blue Hour", "Evening Song"), titles);
    }

    @Test
    public void aPageOfTheUsersSongsWithoutSongsReadsAsNoSongs() {
        // as the server answers for a user who has sung nothing: no song list
        SongList page = new Gson().fromJson("{\"callback\":\"\"}", SongList.class);

        SongList read = Observable.just(page).compose(SongListProcessor.songListTransformer).blockingFirst();
        assertTrue(read.song_list.isEmpty());
    }

    @Test
    public void aLinkThatNamesNoTabClosesThePage() {
        Intent intent = new Intent().putExtra("key_url", "imy://sing_unknown");
        SubLibraryActivity page = Robolectric.buildActivity(SubLibraryActivity.class, intent).setup().get();

        assertTrue(page.isFinishing());
    }
}
