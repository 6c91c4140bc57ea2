package com.lorrenia.recorder.recorderlib.picksong.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.StartRunner;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.recorder.recorderlib.picksong.adapter.SongItemAdapter;
import com.quavarex.lego.LegoAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * The song picker's search page against the server stand-in's song library: a keyword finds the
 * songs whose title or artist holds it, and one that none holds finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSongSearchActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    /** Searches the keyword; the page's list of rows. */
    private static LegoAdapter search(String keyword) {
        Activity activity = Robolectric.buildActivity(RecordSongSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.searchView)).setText(keyword);
        // once the typing settles, the button turns from Cancel to Search (and the field's clear button shows)
        StartRunner.settleUntil(() -> activity.findViewById(R.id.delete_iv).isShown());
        activity.findViewById(R.id.tv_cancel).performClick();
        RecyclerView list = activity.findViewById(R.id.content_lyt);
        return (LegoAdapter) list.getAdapter();
    }

    @Test
    public void aKeywordFindsTheServersSong() {
        LegoAdapter list = search("blue");
        StartRunner.settleUntil(() -> !list.getItems().isEmpty());
        List<Object> found = list.getItems();

        assertEquals(1, found.size());
        assertEquals("Blue Hour", ((SongItemAdapter.SongModel) found.get(0)).song.title);
    }

    @Test
    public void aKeywordThatNoSongHoldsFindsNothing() {
        LegoAdapter list = search("nothing like it");
        StartRunner.settle(1500); // an answer without songs changes nothing on the page: it is given the time to come

        assertEquals(0, list.getItems().size());
    }
}
