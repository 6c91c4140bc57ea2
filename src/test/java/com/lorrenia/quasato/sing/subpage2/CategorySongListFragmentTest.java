package com.lorrenia.quasato.sing.subpage2;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.quavarex.lego.LegoAdapter;
import com.lorrenia.quasato.sing.adapter.SingCommonSongDelegate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A song category's page lists the server's songs of that category (its /tag/ID/songs). */
@RunWith(RobolectricTestRunner.class)
public class CategorySongListFragmentTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void thePopCategoryListsItsSongs() {
        StartRunner.signIn("mira@example.com", "evening1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CategorySongListFragment.Companion.newInstance("pop")).commitNow();

        List<String> titles = new ArrayList<>();
        for (int waited = 0; waited < 10_000 && titles.isEmpty(); waited += 250) {
            StartRunner.settle(250);
            RecyclerView list = host.findViewById(R.id.recycler_view);
            for (Object item : ((LegoAdapter) list.getAdapter()).getItems()) {
                titles.add(((SingCommonSongDelegate.Model) item).song.title);
            }
        }
        assertEquals(List.of("Evening Song", "River Road"), titles);
    }
}
