/*
 * Runs the room song search fragment against an AppServer started for the class, whose data the
 * test reads and edits directly. The server address goes into the system property named by
 * AppConfig.SERVER_SETTING. The first room's creator is set to the signed-in user, and each test
 * signs in first so that the fragment's requests act for that user. The test searches "harbour",
 * waits for two rows, removes the first song and adds the second, then checks the room's stored
 * song list.
 */
package com.lorrenia.quasato.ktv.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.RoomEditSongBean;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import localserver.AppServer;

/**
 * A party room's song search (RoomSearchSongFragment, as the search page opens it for a room's
 * songs) against the server stand-in: the matching songs show once each, a song of the room can be
 * taken out of it and another added.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSearchSongFragmentTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start();
        // Set only after start, when the address is known, and cleared in stopServer so it doesn't
        // leak into other classes.
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
        // the signed-in user (1001) runs the room
        room().addProperty("creator_id", "1001");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
    }

    private static JsonObject room() {
        // Always the first entry under ktv.rooms; the setup and the final song checks both rely on
        // it being the room that the fragment edits.
        return server.data().getAsJsonObject("ktv").getAsJsonArray("rooms").get(0).getAsJsonObject();
    }

    /** The app's requests are the signed-in user's (1001) by the session that signing in opens. */
    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void searchShowsTheSongsAndAddsOrRemovesThemInTheRoom() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RoomEditSongBean songs = new RoomEditSongBean(5001, new ArrayList<>(Collections.singletonList("101")));
        RoomSearchSongFragment fragment = RoomSearchSongFragment.newInstance("harbour", 0, songs, 3);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_room_search_song);
        // Search results arrive asynchronously, so the looper is settled until the adapter holds
        // both matches.
        StartRunner.settleUntil(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        View added = row(list, 0);
        assertEquals("Blue Harbour", ((TextView) added.findViewById(R.id.tv_live_song_title)).getText().toString());
        TextView remove = added.findViewById(R.id.tv_live_song_add);
        // The first row is already in the room, so its button offers removal.
        assertEquals(activity.getString(R.string.message_room_song_remove), remove.getText().toString());

        remove.performClick();
        String add = activity.getString(R.string.message_room_song_add);
        // The add is clicked only after the first row's button has turned back to "add", so the
        // removal has been handled before the add goes out.
        StartRunner.settleUntil(() -> add.equals(((TextView) row(list, 0).findViewById(R.id.tv_live_song_add)).getText().toString()));
        row(list, 1).findViewById(R.id.tv_live_song_add).performClick();
        // The stored list is compared as JSON text, so the order 102, then 103 matters as well as
        // the contents.
        StartRunner.settleUntil(() -> "[\"102\",\"103\"]".equals(room().getAsJsonArray("songs").toString()));

        JsonArray kept = room().getAsJsonArray("songs");
        assertEquals("[\"102\",\"103\"]", kept.toString());
        // The first row, taken out of the room, still offers "add" after both edits.
        assertEquals(activity.getString(R.string.message_room_song_add),
                ((TextView) row(list, 0).findViewById(R.id.tv_live_song_add)).getText().toString());
    }

    /** The list's row at position, as its adapter binds it now. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // Creates and binds a fresh holder instead of reading the list's laid-out children, so the
        // row reflects the adapter's current data without waiting for a layout pass.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The returned view is not attached to the list; each call builds a new one.
        return holder.itemView;
    }
}
