package com.lorrenia.quasato.sing.subpage2;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.sing.adapter.ArtistSortItemBinder;
import com.lorrenia.quasato.sing.adapter.LetterItemBinder;
import com.quavarex.lego.LegoAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The artists page sorted by letter lists the server's artists (its /artists), each under its letter. */
@RunWith(RobolectricTestRunner.class)
public class SingerSortFragmentTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theArtistsComeUnderTheirLetters() {
        StartRunner.signIn("mira@example.com", "evening1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SingerSortFragment.Companion.newInstance("/artists")).commitNow();

        List<String> rows = new ArrayList<>();
        for (int waited = 0; waited < 10_000 && rows.isEmpty(); waited += 250) {
            StartRunner.settle(250);
            RecyclerView list = host.findViewById(R.id.recycler_view);
            for (Object item : ((LegoAdapter) list.getAdapter()).getItems()) {
                if (item instanceof LetterItemBinder.Model) rows.add(((LetterItemBinder.Model) item).artist.getFirstLetter());
                if (item instanceof ArtistSortItemBinder.Model) rows.add(((ArtistSortItemBinder.Model) item).artist.name);
            }
        }
        assertEquals(List.of("N", "Nora Vale", "T", "The Lanterns"), rows);
    }
}
