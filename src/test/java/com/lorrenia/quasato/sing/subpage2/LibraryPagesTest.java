package com.lorrenia.quasato.sing.subpage2;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.sing.adapter.SingSongComponent;
import com.lorrenia.quasato.sing.bean.SongBean;
import com.lorrenia.quasato.sing.bean.TabBean;
import com.quavarex.lego.LegoAdapter;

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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The song library home's pages, which no page of the build hosts (their host, the library home
 * LibrarySingFragment, is out): a category tab (SingSubpageFragment2) lists the server's songs of
 * its category; the song pager (SongsPagerFragment) shows the songs that it is given in pages of
 * SubSongListFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPagesTest {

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
    public void theCategoryTabListsTheServersSongsOfItsCategory() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SingSubpageFragment2 page = SingSubpageFragment2.Companion.newInstance();
        page.setTabs(new CopyOnWriteArrayList<>(List.of(new TabBean("Pop", "pop", 0, false, "/tag/pop/songs"))), 0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        List<String> titles = new ArrayList<>();
        for (int waited = 0; waited < 10_000 && titles.isEmpty(); waited += 250) {
            StartRunner.settle(250);
            TypeRecyclerView list = host.findViewById(R.id.rcc_list);
            List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
            for (Object item : items == null ? List.of() : items) {
                titles.add(((SongBean) item).title);
            }
        }
        assertEquals(List.of("Evening Song", "River Road"), titles);
    }

    @Test
    public void theSongPagerShowsItsSongsInPages() {
        List<SongBean> songs = new CopyOnWriteArrayList<>();
        QuasaToApplication.getApplicationComponent().httpClient().fetchSingSubpage("/tag/pop/songs")
                .subscribe(bean -> songs.addAll(bean.getSongs()));
        for (int waited = 0; waited < 10_000 && songs.isEmpty(); waited += 250) {
            StartRunner.settle(250);
        }
        List<Object> models = new ArrayList<>();
        for (SongBean song : songs) {
            models.add(new SingSongComponent.Model(song, 1, models.size(), "Pop"));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SongsPagerFragment pager = new SongsPagerFragment();
        pager.setSongs(models, 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        StartRunner.settle(500);

        ViewPager pages = host.findViewById(R.id.vp_songs_list);
        assertEquals(2, pages.getAdapter().getCount());
        RecyclerView first = pages.getChildAt(0).findViewById(R.id.rcc_song_list);
        SingSongComponent.Model shown = (SingSongComponent.Model) ((LegoAdapter) first.getAdapter()).getItems().get(0);
        assertEquals("Evening Song", shown.song.title);
    }
}
