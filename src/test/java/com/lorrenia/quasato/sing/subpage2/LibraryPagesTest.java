package com.lorrenia.quasato.sing.subpage2;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.framework.loader.router.RegisteredModules;
import com.lorrenia.framework.loader.router.RouterManager;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.common.state.AppRouteHandler;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.sing.adapter.SingSongComponent;
import com.lorrenia.quasato.sing.bean.SongBean;
import com.lorrenia.quasato.sing.bean.TabBean;
import com.lorrenia.quasato.sing.labels.SingLabelAdapter;
import com.lorrenia.quasato.general.bean.LabelBean;
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel;
import com.lorrenia.quasato.trend.tabchannel.TabCategoryItem;
import com.lorrenia.quasato.user.UserManager;
import android.widget.TextView;
import com.quavarex.lego.LegoAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The song library home (LibrarySingFragment), which no page of the build hosts, and its pages: the
 * home loads its labels, song selection and feed tabs from the server; a feed tab
 * (SingSubpageFragment) lists the server's posts of its tab; a category tab (SingSubpageFragment2)
 * lists the server's songs of its category; the song pager (SongsPagerFragment) shows the songs that
 * it is given in pages of SubSongListFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPagesTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // the session outlives a test class: the next class begins signed out
        UserManager.logout();
        StartRunner.stopServer();
    }

    /** The app's own "app" module is back for the tests after one that logs through its own. */
    @Rule
    public final RegisteredModules registeredModules = new RegisteredModules();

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

    @Test
    public void theHomeLoadsItsLabelsSelectionAndTabsFromTheServer() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, LibrarySingFragment.newInstance()).commitNow();

        List<String> labels = new ArrayList<>();
        for (int waited = 0; waited < 10_000 && labels.isEmpty(); waited += 250) {
            StartRunner.settle(250);
            SingLabelAdapter adapter = (SingLabelAdapter) ((RecyclerView) host.findViewById(R.id.rcc_label)).getAdapter();
            for (LabelBean label : adapter == null || adapter.getItems() == null ? List.<LabelBean>of() : adapter.getItems()) {
                labels.add(label.text);
            }
        }
        assertEquals(List.of("Pop", "Ballads"), labels);
        assertEquals("Tonight's picks", ((TextView) host.findViewById(R.id.tv_song_list_name)).getText().toString());
        ViewPager tabs = host.findViewById(R.id.vpg_tweet);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) titles.add(tabs.getAdapter().getPageTitle(i).toString());
        assertEquals(List.of("Recommend", "Pop"), titles);
    }

    @Test
    public void theFeedTabListsTheServersPostsOfItsTab() {
        TabCategoryItem tab = new TabCategoryItem();
        tab.setName("Recommend");
        tab.setKey("recommend");
        tab.setCallback("/moment/popular");
        SingSubpageFragment page = SingSubpageFragment.Companion.newInstance();
        page.setCurrentChannel(new CopyOnWriteArrayList<>(List.of(tab)), 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        List<String> posts = new ArrayList<>();
        for (int waited = 0; waited < 10_000 && posts.isEmpty(); waited += 250) {
            StartRunner.settle(250);
            for (Object item : page.getAdapter().getItems()) {
                if (item instanceof TrendBaseTweetViewModel) posts.add(((TrendBaseTweetViewModel) item).tweetId);
            }
        }
        assertEquals(List.of("3", "1", "5", "2"), posts);
    }

    @Test
    public void aLabelLogsAClickOnlyWhenTapped() {
        List<String> clicks = new ArrayList<>();
        RouterManager.INSTANCE.register(new AppRouteHandler() {
            @Override
            public Object route(Uri uri, Object... params) {
                if ("/log/recordLog".equals(uri.getPath()) && ((String) params[3]).contains("\"type\":\"click\"")) {
                    clicks.add((String) params[3]);
                }
                return super.route(uri, params);
            }
        });
        EventLogger.getInstance().init();
        LabelBean label = new LabelBean();
        label.text = "Pop";
        label.value = "pop";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        SingLabelAdapter adapter = new SingLabelAdapter(host);
        adapter.setItems(List.of(label));
        list.setAdapter(adapter);
        host.setContentView(list);
        StartRunner.settleUntil(() -> list.getChildCount() == 1);

        assertEquals(List.of(), clicks);
        list.getChildAt(0).performClick();
        assertEquals(1, clicks.size());
    }
}
