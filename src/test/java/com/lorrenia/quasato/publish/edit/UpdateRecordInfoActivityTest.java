package com.lorrenia.quasato.publish.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.PublishRecordBean;
import com.lorrenia.quasato.general.manager.RecordingManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The edit page of a published recording against the server stand-in: the description written
 * for it is kept by the server and the page closes; the server refuses to change another user's
 * recording, and the page stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateRecordInfoActivityTest {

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

    /** The edit page of the server's recording id, with "text" written as its description and done tapped (the server's answer still to come). */
    private static UpdateRecordInfoActivity describe(String id, String songId, String text) {
        Recording recording = new Recording();
        recording.setSongId(songId);
        recording.setMediaType("audio");
        recording.setRecordingId(id);
        recording.setSmId(id);
        RecordingManager.getInstance().saveRecording(recording);
        PublishRecordBean bean = new PublishRecordBean(recording.getId(), id, null, null, "public", songId, "audio");
        Intent intent = new Intent().putExtra("recordingId", id).putExtra("bean", bean);
        UpdateRecordInfoActivity page = Robolectric.buildActivity(UpdateRecordInfoActivity.class, intent).setup().get();

        page.getPresenter().onActivityResult(998, Activity.RESULT_OK, new Intent().putExtra("MSG", text));
        page.findViewById(R.id.tv_done_activity_update_record_info).performClick();
        return page;
    }

    private static JsonObject serverRecording(String id) {
        for (JsonElement element : StartRunner.server().data().getAsJsonArray("recordings")) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no recording " + id);
    }

    @Test
    public void theDescriptionWrittenIsKeptByTheServer() {
        UpdateRecordInfoActivity page = describe("r1", "101", "An evening take #evening");
        StartRunner.settleUntil(() -> page.isFinishing() && serverRecording("r1").has("description"));

        assertEquals("An evening take #evening", serverRecording("r1").get("description").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anotherUsersRecordingIsRefusedAndThePageStays() {
        UpdateRecordInfoActivity page = describe("r3", "103", "Not mine");
        StartRunner.settle(1_500); // a refusal changes nothing that shows: it is given the time to come

        assertFalse(serverRecording("r3").has("description"));
        assertFalse(page.isFinishing());
    }
}
