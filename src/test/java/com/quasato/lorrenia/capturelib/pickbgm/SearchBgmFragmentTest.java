package com.quasato.lorrenia.capturelib.pickbgm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.StartRunner;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter;
import com.quasato.lorrenia.capturelib.pickbgm.ui.BgmSearchActivity;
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

/**
 * The music picker's search page (PickBgmFragment's search opens BgmSearchActivity, which holds
 * SearchBgmFragment): a word typed and searched lists the server's recordings whose song or singer
 * holds it, with their songs.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBgmFragmentTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void aWordSearchedListsTheRecordingsWhoseSongHoldsIt() {
        Activity page = Robolectric.buildActivity(BgmSearchActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.searchView)).setText("lantern");
        // once the typing settles, the button turns from Cancel to Search (and the field's clear button shows)
        StartRunner.settleUntil(() -> page.findViewById(R.id.delete_iv).isShown());
        page.findViewById(R.id.tv_cancel).performClick(); // its text is Search once a word is typed
        RecyclerView list = page.findViewById(R.id.rv_content_capturelib_fragment_bgm_list);
        StartRunner.settleUntil(() -> "[River Road, Evening Song]".equals(songs(list).toString()));

        assertEquals("[River Road, Evening Song]", songs(list).toString());
    }

    private static List<String> songs(RecyclerView list) {
        List<String> songs = new ArrayList<>();
        for (Object item : ((LegoAdapter) list.getAdapter()).getItems()) {
            if (item instanceof SongAdapter.SongModel) {
                songs.add(((SongAdapter.SongModel) item).song.title);
            }
        }
        return songs;
    }
}
