/*
 * Tests the publish page against a local server. Recording r1 of song 101 is saved locally, a
 * PublishRecordBean is built for it, and the page is launched through its Launcher from a bare
 * host activity. After a description is typed and next is tapped, the test waits until the
 * server's recordings array holds the text. It then checks that the text is exactly r1's
 * description.
 */
package com.lorrenia.quasato.publish.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.PublishRecordBean;
import com.lorrenia.quasato.general.manager.RecordingManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The publish page on the post composer: launched for a recording, the description written in its
 * composer and sent is kept by the server for that recording.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRecordInfoActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theDescriptionSentIsKeptByTheServer() {
        StartRunner.signIn("mira@example.com", "evening1");
        Recording recording = new Recording();
        recording.setSongId("101");
        recording.setMediaType("audio");
        recording.setRecordingId("r1");
        recording.setSmId("r1");
        RecordingManager.getInstance().saveRecording(recording);
        // The bean is built after saveRecording and reads recording.getId() at that point,
        // alongside r1 as the server's recording id and 101 as the song.
        PublishRecordBean bean = new PublishRecordBean(recording.getId(), "r1", null, null, "public", "101", "audio");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditRecordInfoActivity.Launcher.launch(host, false, bean);
        // Launching only records the intent, which is then used to build and set up the real page.
        Intent intent = shadowOf(host).getNextStartedActivity();
        EditRecordInfoActivity page = Robolectric.buildActivity(EditRecordInfoActivity.class, intent).setup().get();
        StartRunner.settle(500);

        ((EditText) page.findViewById(R.id.writing_edit_view)).setText("Sent from the composer");
        page.findViewById(R.id.btn_next).performClick();
        // The wait only checks that the text appears anywhere in the array; the loop below ties it
        // to r1's own description field.
        StartRunner.settleUntil(() -> StartRunner.server().data().getAsJsonArray("recordings").toString().contains("Sent from the composer"));

        JsonObject kept = null;
        // The loop keeps the last entry whose id is r1. If none matches, kept stays null and
        // assertNotNull fails.
        for (JsonElement element : StartRunner.server().data().getAsJsonArray("recordings")) {
            if ("r1".equals(element.getAsJsonObject().get("id").getAsString())) {
                kept = element.getAsJsonObject();
            }
        }
        assertNotNull(kept);
        assertEquals("Sent from the composer", kept.get("description").getAsString());
    }
}
