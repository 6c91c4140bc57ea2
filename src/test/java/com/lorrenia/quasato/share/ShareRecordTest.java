/*
 * Saves a local Recording with server id r2 through RecordingManager, then opens
 * ShareRecordActivity with that id. It checks that the recommended-family block turns visible with
 * the server's family name and description. The save comes before the page is built, since the
 * page is opened with the id of a recording on this device.
 */
package com.lorrenia.quasato.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.manager.RecordingManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The share page after a recording (opened with the server id of a recording on this device): under the share
 * channels it shows the family that the server recommends after the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRecordTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void thePageShowsTheFamilyRecommendedAfterTheRecording() {
        StartRunner.signIn("mira@example.com", "evening1");
        // Recording id and sm id are both "r2". The owner is 1001, the user signed in above.
        Recording recording = new Recording();
        recording.setSongId("102");
        recording.setSongName("Blue Hour");
        recording.setMediaType("audio");
        recording.setRecordingId("r2");
        recording.setSmId("r2");
        recording.setRecordingUserId("1001");
        recording.setGrade("A");
        RecordingManager.getInstance().saveRecording(recording);

        // The page gets only an "id" extra, matching the recording id saved above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareRecordActivity.class).putExtra("id", "r2");
        ShareRecordActivity page = Robolectric.buildActivity(ShareRecordActivity.class, intent).setup().get();
        // the family comes with the server's answer
        StartRunner.settleUntil(() -> page.findViewById(R.id.lyt_recommend_family).getVisibility() == View.VISIBLE
                && "Night Singers".equals(((TextView) page.findViewById(R.id.tv_family_name)).getText().toString()));

        // The condition required both the visible block and the family name, so the checks below
        // see the filled block.
        assertEquals(View.VISIBLE, page.findViewById(R.id.lyt_recommend_family).getVisibility());
        assertEquals("Night Singers", ((TextView) page.findViewById(R.id.tv_family_name)).getText().toString());
        // Name and description come with the same answer from the server.
        assertEquals("Sing till dawn", ((TextView) page.findViewById(R.id.tv_family_desc)).getText().toString());
    }
}
