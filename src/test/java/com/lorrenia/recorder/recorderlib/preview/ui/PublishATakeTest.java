package com.lorrenia.recorder.recorderlib.preview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.publish.upload.BackgroundService;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.recorder.recorderlib.record.song.presenter.RecordPresenter;
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A finished take on the recorder's edit page (SongEditActivity, as the recorder opens it with its
 * take): publishing it composes the take, uploads it with its info and its cover (the cover to the
 * object storage, through the app's uploader; the cover is a frame of the filmed take, chosen in the
 * edit page's cover picker), and the server then lists the recording for its singer; a take too short
 * to publish is refused on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishATakeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    private static int recordingCount() throws IOException {
        Request request = new Request.Builder().url(System.getProperty(AppConfig.SERVER_SETTING) + "/users/profile/1001").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject profile = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return profile.getAsJsonObject("user").get("recording_count").getAsInt();
        }
    }

    /** The recorder's take of song 102: its files fetched from the server, the voice sung for the given time. */
    private SongRecordInfo take(long sungMillis) throws IOException {
        SongBean song = new SongBean();
        song.id = "102";
        SMMediaBean media = new SMMediaBean();
        media.setMediaType("audio").setSong(song);
        RecordPresenter recorder = new RecordPresenter();
        recorder.setMediaBean(media);
        StartRunner.settleUntil(() -> recorder.getRecorder() == com.lorrenia.recorder.recorderlib.RecordState.READY);
        SongRecordInfo take = recorder.getRecordInfo();
        File voice = folder.newFile("voice.m4a");
        Files.write(voice.toPath(), "a sung voice".getBytes());
        take.getAudioInfo().getAudioVocal().setPath(voice.getAbsolutePath());
        take.getAudioInfo().getAudioVocal().setStartTime(0);
        take.getAudioInfo().getAudioVocal().setEndTime(sungMillis);
        // what the recorder counts when the take ends: the lyric's lines, and those sung
        int lines = take.getLyricInfo().getInfo().sentences.size();
        take.getScoreModel().setLyricSentences(lines);
        take.getScoreModel().setUserSentences(lines);
        return take;
    }

    private static SongEditActivity openEditPage(SongRecordInfo take) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongEditActivity.class)
                .putExtra("extra_capture_info", take);
        return Robolectric.buildActivity(SongEditActivity.class, intent).setup().get();
    }

    @Test
    public void aPublishedTakeIsListedForItsSinger() throws Exception {
        int before = recordingCount();
        // a filmed take: its video's first frame is what the cover picker offers
        SongRecordInfo take = take(60_000);
        take.setRecordType("video");
        String video = take.getVideoInfo().getOriginVideoOutputPath();
        Files.write(new File(video).toPath(), "a filmed take".getBytes());
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        SongEditActivity page = openEditPage(take);

        // the edit page's cover button opens the cover picker, whose chosen frame comes back to the page
        page.findViewById(R.id.tv_cover_recorderlib_fragment_song_edit).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SongEditCoverActivity.class.getName(), picker.getComponent().getClassName());
        SongEditCoverActivity coverPage = Robolectric.buildActivity(SongEditCoverActivity.class, picker).setup().get();
        coverPage.findViewById(R.id.btn_next).performClick();
        for (int i = 0; i < 100 && !coverPage.isFinishing(); i++) {
            StartRunner.settle(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(coverPage).getResultCode());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, shadowOf(coverPage).getResultIntent());

        page.findViewById(R.id.tv_publish_recorderlib_fragment_song_edit).performClick();
        // the host's part: the publish service that the page starts is run
        Intent started = StartRunner.nextStartedService(BackgroundService.class);
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 100 && recordingCount() == before; i++) {
            StartRunner.settle(100);
        }

        assertEquals(before + 1, recordingCount());
        // its cover went to the object storage through the app's uploader, and the recording
        // keeps the cover's address there
        JsonArray recordings = StartRunner.server().data().getAsJsonArray("recordings");
        String cover = recordings.get(recordings.size() - 1).getAsJsonObject().get("cover_image").getAsString();
        assertTrue(cover, cover.startsWith(System.getProperty(AppConfig.SERVER_SETTING) + "/cos/"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(cover).build()).execute()) {
            // the chosen frame, written as a PNG picture
            byte[] picture = response.body().bytes();
            assertTrue(response.isSuccessful() && picture.length > 4 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G');
        }
    }

    @Test
    public void theTakePlaysWhenItsEditPageOpens() throws Exception {
        SongEditActivity page = openEditPage(take(60_000));
        android.widget.ProgressBar playback = page.findViewById(R.id.pb_playback_recorderlib_fragment_song_edit);

        // the playback bar moves on from the start as the take plays
        StartRunner.settleUntil(() -> playback.getProgress() > 0 && playback.getProgress() < playback.getMax());
        assertTrue(String.valueOf(playback.getProgress()), playback.getProgress() > 0 && playback.getProgress() < playback.getMax());
    }

    @Test
    public void aTakeTooShortIsNotPublished() throws Exception {
        int before = recordingCount();
        SongEditActivity page = openEditPage(take(5_000));

        page.findViewById(R.id.tv_publish_recorderlib_fragment_song_edit).performClick();
        StartRunner.settleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);

        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals(before, recordingCount());
    }
}
