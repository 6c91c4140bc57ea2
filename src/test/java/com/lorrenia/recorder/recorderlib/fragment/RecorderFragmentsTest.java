/*
 * Drives the two overlays by building each fragment, adding it to a fresh FragmentActivity, and
 * running queued work with StartRunner's settle calls between clicks. The repair tests write a
 * three-line LRC file and store its parsed lyrics in LyricStore under the take's output path. That
 * path is the key the fragment is given. Their models map a tray level to a CorrectVoiceModel,
 * whose list of unrepaired sentence indices the page reads on open and writes on finish. The save
 * tests store a Recording under an id that also serves as the overlay's duration, then look the
 * record up after the overlay finishes or is cancelled. Two listener stubs keep what the fragments
 * report so the tests can assert on it.
 */
package com.lorrenia.recorder.recorderlib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.general.recorder.performance.LyricStore;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.recorder.recorderlib.bean.CorrectVoiceModel;
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The recorder preview's two overlays, each hosted here in a plain activity as the preview hosts
 * it: the repair-by-sentences page lists the take's sentences (those kept as sung unticked) and
 * hands the sentences unticked to the take's repair model when finished; the save-locally overlay
 * keeps the take when its save runs out, and drops it when cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentsTest {

    /** What the preview hears from the repair page. */
    static class RepairHeard implements RepairBySentencesFragment.RepairListener {
        /**
         * Every selection change adds its list, and the tests treat the last entry as the current
         * selection.
         */
        final List<ArrayList<Integer>> selections = new ArrayList<>();
        /**
         * Set by onFinish; the finish test polls it until the page reports it is done.
         */
        boolean finished;

        @Override
        public void onSelectionChanged(ArrayList<Integer> selectedSentences) {
            selections.add(selectedSentences);
        }

        @Override
        public void onSeek(long time) {
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onRepairSwitched(boolean enable) {
        }

        /**
         * Answers false to every call; no test here plays the take.
         */
        @Override
        public boolean onPlay() {
            return false;
        }

        @Override
        public void onBackPressed() {
        }
    }

    /** What the preview hears from the save overlay (the timer calls in from its own thread). */
    static class SaveHeard implements SaveLocalFragment.SaveCallback {
        /**
         * The fields are volatile so that the test thread's polling sees writes made on the
         * timer's thread.
         */
        volatile boolean cancelled;
        volatile boolean finished;
        /**
         * -1 means that onSaveComplete has not been called; the cancel test expects it to stay so.
         */
        volatile long saved = -1;

        @Override
        public void onCancel() {
            cancelled = true;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onSaveComplete(long totalDuration) {
            saved = totalDuration;
        }
    }

    /**
     * commitNow adds the fragment synchronously into the activity's root container, so its view
     * exists as soon as this returns.
     */
    private static FragmentActivity host(Fragment fragment, String tag) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commitNow();
        return host;
    }

    /** A take of "Blue Hour" as the recorder keeps it before its save, under a local id of this test. */
    private static Recording take(long id) {
        // Stored in RecordingManager so that getRecording(id) finds it later; each save test uses
        // its own id so the two tests don't see each other's record.
        Recording take = new Recording();
        take.setId(id);
        take.setSongId("102");
        take.setSongName("Blue Hour");
        take.setMediaType("audio");
        take.setRecordingUserId("1001");
        take.setDuration(12_000L);
        take.setInProgress(false);
        RecordingManager.getInstance().saveRecording(take);
        return take;
    }

    private static RepairBySentencesFragment repairPage(HashMap<Integer, CorrectVoiceModel> models) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "repair_take");
        dir.mkdirs();
        File lrc = new File(dir, "blue_hour.lrc");
        try (FileOutputStream out = new FileOutputStream(lrc)) {
            // Three timed lines, at 1 s, 5 s and 9 s, all within the 12 s take, give sentences 0,
            // 1 and 2.
            out.write("[00:01.00]Blue hour falls\n[00:05.00]Over the quiet town\n[00:09.00]I sing it low\n".getBytes(StandardCharsets.UTF_8));
        }
        String takePath = new File(dir, "take.wav").getPath();
        // Keyed by the same path passed below as the take's output path; the page finds its lyrics
        // under that key.
        LyricStore.getCache().put(takePath, LyricInfo.fromFile(lrc.getPath()));
        // As the preview opens it: the accompaniment, the take's length, the tray's level, the take's
        // output path (the lyrics' key), the song's notes, the level models, the hook's start.
        return RepairBySentencesFragment.newInstance(new File(dir, "accompany.mp3").getPath(), 12_000L, 2, takePath, null, models, 0L);
    }

    /**
     * Measures and lays out on every call so view holders exist; settleUntil calls it over and
     * over while the items arrive.
     */
    private static RecyclerView laidOut(RepairBySentencesFragment page) {
        RecyclerView list = page.requireView().findViewById(R.id.rv_sentences_recorderlib_fragment_repair_by_sentences);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 800);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers pass a list from laidOut.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_text_recorderlib_item_correct_sentence)).getText().toString();
    }

    private static CheckBox tick(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_check_recorderlib_item_correct_sentence);
    }

    @Test
    public void theTakesSentencesAreListedForRepair() throws IOException {
        HashMap<Integer, CorrectVoiceModel> models = new HashMap<>();
        // The model's level 2 matches both its map key and the tray level 2 that repairPage
        // passes, so the page opens on this model.
        CorrectVoiceModel moderate = new CorrectVoiceModel(2, RuntimeEnvironment.getApplication().getCacheDir().getPath());
        // Sentence 1 is marked as kept as sung, so rows 0 and 2 are expected ticked and row 1
        // unticked; with one row unticked, select-all stays unticked.
        moderate.setUnRepairSentenceIndexList(Arrays.asList(1));
        models.put(2, moderate);
        RepairBySentencesFragment page = repairPage(models);
        host(page, "RepairBySentencesFragment");
        StartRunner.settleUntil(() -> laidOut(page).getAdapter().getItemCount() == 3);

        RecyclerView list = laidOut(page);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Blue hour falls", text(list, 0));
        assertEquals("Over the quiet town", text(list, 1));
        assertEquals("I sing it low", text(list, 2));
        assertTrue(tick(list, 0).isChecked());
        assertFalse(tick(list, 1).isChecked());
        assertTrue(tick(list, 2).isChecked());
        assertFalse(((CheckBox) page.requireView().findViewById(R.id.cb_select_all_recorderlib_fragment_repair_by_sentences)).isChecked());
    }

    @Test
    public void theSentencesUntickedAreKeptOutOfTheRepairWhenFinished() throws IOException {
        HashMap<Integer, CorrectVoiceModel> models = new HashMap<>();
        CorrectVoiceModel moderate = new CorrectVoiceModel(2, RuntimeEnvironment.getApplication().getCacheDir().getPath());
        // No sentence is marked, so all three rows open ticked.
        models.put(2, moderate);
        RepairBySentencesFragment page = repairPage(models);
        RepairHeard heard = new RepairHeard();
        page.setRepairListener(heard);
        List<String> levels = new ArrayList<>();
        // Each tray report adds its level, with " final" for the final one; after finish, the last
        // entry is expected to be "2 final".
        page.setTrayListener((level, isFinal) -> levels.add(level + (isFinal ? " final" : "")));
        host(page, "RepairBySentencesFragment");
        StartRunner.settleUntil(() -> laidOut(page).getAdapter().getItemCount() == 3);

        RecyclerView list = laidOut(page);
        assertTrue(tick(list, 2).isChecked());
        // Unticking row 2 makes the reported selection [2], which shows that the list holds the
        // unticked indices.
        tick(list, 2).performClick();
        StartRunner.settleUntil(() -> !heard.selections.isEmpty() && Arrays.asList(2).equals(heard.selections.get(heard.selections.size() - 1)));
        assertEquals(Arrays.asList(2), heard.selections.get(heard.selections.size() - 1));

        // Finishing writes that list into the level-2 model, so its unrepaired indices become [2].
        page.requireView().findViewById(R.id.tv_finish_recorderlib_fragment_repair_by_sentences).performClick();
        StartRunner.settleUntil(() -> heard.finished);
        assertEquals(Arrays.asList(2), moderate.getUnRepairSentenceIndexList());
        assertEquals("2 final", levels.get(levels.size() - 1));
        assertTrue(heard.finished);
    }

    @Test
    public void aPitchHeardBeforeTheSongsNotesIsLeftOut() throws IOException {
        // With an empty model map and no song notes passed, the page opens with no pitch range.
        RepairBySentencesFragment page = repairPage(new HashMap<>());
        host(page, "RepairBySentencesFragment");
        // The test has no assertions: it passes if onPitchDetected returns without throwing while
        // the view has no range.
        IntonationSurfaceView pitch = page.requireView().findViewById(R.id.isv_intonation_recorderlib_fragment_repair_by_sentences);

        // the take has no song notes, so the pitch view has no range yet: the sample is dropped
        pitch.onPitchDetected(300, false);
    }

    @Test
    public void theTakeIsKeptWhenItsSaveRunsOut() {
        take(92_401L);
        SaveLocalFragment save = new SaveLocalFragment();
        // The same number is the take's id and the overlay's duration; onSaveComplete is expected
        // to report that duration back.
        save.setDuration(92_401L);
        SaveHeard heard = new SaveHeard();
        save.setCallback(heard);
        FragmentActivity host = host(save, "SaveLocalFragment");
        // the overlay's ring runs out (3.5 s)
        StartRunner.settleUntil(() -> heard.finished && heard.saved != -1);

        assertTrue(heard.finished);
        assertEquals(92_401L, heard.saved);
        // The overlay is removed before the record is looked up by its id.
        host.getSupportFragmentManager().beginTransaction().remove(save).commitNow();
        assertNotNull(RecordingManager.getInstance().getRecording(92_401L));
    }

    @Test
    public void aCancelledSaveDropsTheTake() {
        take(92_402L);
        SaveLocalFragment save = new SaveLocalFragment();
        save.setDuration(92_402L);
        SaveHeard heard = new SaveHeard();
        save.setCallback(heard);
        FragmentActivity host = host(save, "SaveLocalFragment");
        // 500 ms is well short of the 3.5 s ring, so the cancel lands while the save is still
        // running.
        StartRunner.settle(500);

        save.requireView().findViewById(R.id.tv_cancle_fragment_save_local).performClick();
        // Checked with no settle, so onCancel has to run within the click itself.
        assertTrue(heard.cancelled);
        host.getSupportFragmentManager().beginTransaction().remove(save).commitNow();
        // Settling for the full 3.5 s ring after the removal shows that no save completes once the
        // overlay is cancelled.
        StartRunner.settle(3_500);
        assertEquals(-1L, heard.saved);
        // The cancelled save leaves no record under the take's id.
        assertNull(RecordingManager.getInstance().getRecording(92_402L));
    }
}
