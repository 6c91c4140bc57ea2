/*
 * Robolectric test of the contest share page: it saves a graded take through RecordingManager,
 * builds a contest bean with one award, and opens SuperStarSongActivity with the take id and the
 * bean as extras. Once the server's answer has set the beat-percentage line, it checks the title,
 * the award tip and its text, then presses done and expects the page to finish and start
 * MainActivity with the publish_record action.
 */
package com.lorrenia.quasato.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.bean.RecordingActivityBean;
import com.lorrenia.quasato.general.manager.RecordingManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

/** The contest's share page after a take is published in a contest: the take's grade, the contest and its awards; done goes back to the main page. */
@RunWith(RobolectricTestRunner.class)
public class SuperStarSongTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void thePageShowsTheGradeAndTheContestAndDoneGoesToTheMainPage() {
        StartRunner.signIn("mira@example.com", "evening1");
        // the user's take on this device, as the recorder keeps a take that it published (an id of its own: the
        // device's recordings are kept for the JVM, and an earlier class may have kept an r1 without a grade)
        Recording take = new Recording();
        take.setRecordingId("r-summer");
        take.setSongId("101");
        take.setSongName("Evening Song");
        take.setMediaType("audio");
        take.setRecordingUserId("1001");
        take.setGrade("A+");
        RecordingManager.getInstance().saveRecording(take);
        // The bean rides in the intent under activity_infor; its title and its single award text
        // are what tv_title and tv_gift must show, and the award makes ll_tip_gift visible.
        RecordingActivityBean contest = new RecordingActivityBean();
        contest.activityRecord = new RecordingActivityBean.ActivityRecord();
        contest.activityRecord.activityType = 1;
        contest.activityRecord.title = "Summer Stars";
        contest.activityRecord.desc = "Sing your summer song";
        contest.activityRecord.awards = new ArrayList<>();
        RecordingActivityBean.Award award = new RecordingActivityBean.Award();
        award.text = "A golden mic";
        contest.activityRecord.awards.add(award);

        // putExtra accepts the bean only as a Serializable or Parcelable, so the bean type must
        // stay one of these for this intent to compile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperStarSongActivity.class)
                .putExtra("id", "r-summer").putExtra("activity_infor", contest);
        SuperStarSongActivity page = Robolectric.buildActivity(SuperStarSongActivity.class, intent).setup().get();
        // The 85% figure comes from the server's answer, so the test waits on that text before
        // asserting anything.
        StartRunner.settleUntil(() -> "Better than 85% of the singers".equals(((TextView) page.findViewById(R.id.tv_better_than)).getText().toString()));

        assertEquals("Summer Stars", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Better than 85% of the singers", ((TextView) page.findViewById(R.id.tv_better_than)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_tip_gift).getVisibility());
        assertEquals("A golden mic", ((TextView) page.findViewById(R.id.tv_gift)).getText().toString());

        // performClick runs the handler synchronously, so finishing and the started intent can be
        // checked right after without settling.
        page.findViewById(R.id.tv_done).performClick();
        assertTrue(page.isFinishing());
        // Robolectric records the MainActivity intent instead of launching it; the test expects
        // its component to be MainActivity and its action publish_record.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("publish_record", next.getAction());
    }
}
