/*
 * Builds a local server from the stub data plus one added song, then checks that the
 * recommendation page shows exactly three rows, each named after a served title. TITLES is filled
 * once in the class setup and read by the first test. The second test sets an AppPreferences flag
 * and resets it in a finally block, so the flag cannot leak into tests that run later.
 */
package com.lorrenia.quasato.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The page after a take (SMSongsRecommendActivity) recommends three of the songs that the server
 * recommends (/songs/recommend/exit), drawn from more than three.
 */
@RunWith(RobolectricTestRunner.class)
public class SongsRecommendTest {

    /**
     * Titles of every song written to the server: the stub's own songs and the added one. Filled
     * only once, in startServer, and read by the assertions.
     */
    private static final List<String> TITLES = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // the data's songs and one more: with three or fewer the page shows none
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/localserver/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray songs = data.getAsJsonArray("songs");
        // The added song is a deep copy of the first song, so the stub's own entry stays as it is;
        // only id and title are overridden below. An empty songs array would throw at get(0).
        JsonObject extra = songs.get(0).getAsJsonObject().deepCopy();
        extra.addProperty("id", "s-recommend");
        extra.addProperty("title", "Morning Light");
        songs.add(extra);
        // Collected after the add, so for n stub songs TITLES holds n + 1 titles.
        songs.forEach(song -> TITLES.add(song.getAsJsonObject().get("title").getAsString()));
        // The edited data goes to a temp file, so the stub file on disk is never rewritten.
        File file = File.createTempFile("recommend", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StartRunner.startServer(file);
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void threeOfTheServersSongsAreRecommended() {
        // Songs are requested first, and the manager must report it has them before the page is
        // built, so the page reads a filled manager.
        SMSongsRecommendManager.getInstance().refreshSongs();
        StartRunner.settleUntil(SMSongsRecommendManager.getInstance()::hasSongs);
        SMSongsRecommendActivity page = Robolectric.buildActivity(SMSongsRecommendActivity.class).setup().get();

        RecyclerView list = page.findViewById(R.id.rcc_sublist);
        StartRunner.settleUntil(() -> {
            // Each pass measures the list and lays it out at 1080x1200 before counting, so its
            // rows are bound and counted after layout.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1200);
            return list.getChildCount() == 3;
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.lyt_songs_recommend).getVisibility());
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.following_user_name)).getText().toString();
            // The check uses startsWith rather than equals, so a row's name may carry more text
            // after the title. The name itself is the failure message.
            assertTrue(name, TITLES.stream().anyMatch(name::startsWith));
        }
    }

    @Test
    public void theCollabPageOpenedWithoutATakeHidesItsListInsteadOfCrashing() {
        // The flag is set before the page is built and reset in finally, so a failed assertion
        // still leaves it false.
        AppPreferences.INSTANCE.setCollabRecommend(true);
        try {
            SMSongsRecommendActivity page = Robolectric.buildActivity(SMSongsRecommendActivity.class).setup().get();
            assertEquals(View.GONE, page.findViewById(R.id.lyt_songs_recommend).getVisibility());
        } finally {
            AppPreferences.INSTANCE.setCollabRecommend(false);
        }
    }
}
