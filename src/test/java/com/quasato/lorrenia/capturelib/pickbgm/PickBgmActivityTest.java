package com.quasato.lorrenia.capturelib.pickbgm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.StartRunner;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter;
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
 * The music picker (the capture edit page's music button opens it): its tabs are the server's song
 * categories, and the first lists the posted recordings of that category's songs.
 */
@RunWith(RobolectricTestRunner.class)
public class PickBgmActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void thePickerListsTheServersMusicOfItsFirstTab() {
        Activity page = Robolectric.buildActivity(PickBgmActivity.class).setup().get();
        StartRunner.settle(1500);

        RecyclerView list = page.findViewById(R.id.vpg_pager).findViewById(R.id.rv_content_capturelib_fragment_bgm_list);
        List<String> songs = new ArrayList<>();
        for (Object item : ((LegoAdapter) list.getAdapter()).getItems()) {
            if (item instanceof SongAdapter.SongModel) {
                songs.add(((SongAdapter.SongModel) item).song.title);
            }
        }
        assertEquals("[River Road, Evening Song]", songs.toString());
    }
}
