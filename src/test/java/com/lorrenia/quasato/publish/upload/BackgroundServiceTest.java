/*
 * Tests publishing through BackgroundService against a local server. publish() writes a file,
 * saves a draft recording for user 1001 and the given song, and asks the service to publish it. It
 * then builds the service from the captured intent and polls UploadManager until the task ends in
 * success or failure. Small OkHttp helpers call the server directly at the address in the
 * AppConfig.SERVER_SETTING system property, so checks read the server's view: the recording's
 * owner and song, the user's recording count, and whether a media request for the song is still
 * answered.
 */
package com.lorrenia.quasato.publish.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.manager.RecordingManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Publishing a recording through the upload service against the server stand-in: the server keeps
 * the recording's info under its user and then its file, and lists it for that user; a recording
 * that the server refuses fails its publish.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Each test gets a fresh folder, so the fixed name recording.m4a never meets a file left by
     * another test.
     */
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

    /**
     * Returns the local recording id, which is also the key UploadManager files the upload task
     * under.
     */
    private long publish(String songId, byte[] file) throws Exception {
        File recordingFile = folder.newFile("recording.m4a");
        Files.write(recordingFile.toPath(), file);
        Recording recording = new Recording();
        recording.setSongId(songId);
        recording.setMediaType("audio");
        recording.setDuration(215400L);
        recording.setFilePath(recordingFile.getAbsolutePath());
        recording.setRecordingUserId("1001");
        recording.setDraft(true);
        RecordingManager.getInstance().saveRecording(recording);
        long publishId = recording.getId();

        Application app = RuntimeEnvironment.getApplication();
        BackgroundService.startPublish(app, publishId);
        Intent started;
        // Started services are skipped until BackgroundService's own intent appears, since
        // startPublish's intent is picked out by component name.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null || !BackgroundService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run a started service by itself, so the service is built from the
        // captured intent and given one start command with flags 0 and start id 1.
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        // Polls up to 100 times at 100 each and returns either way, leaving the asserts to report
        // a publish that never ended.
        for (int i = 0; i < 100; i++) {
            UploadTask task = UploadManager.getInstance().getTask(publishId);
            if (task != null && (task.state == UploadState.STATE_PUBLISH_SUCCESS || task.state == UploadState.STATE_PUBLISH_FAILED)) {
                break;
            }
            StartRunner.settle(100);
        }
        return publishId;
    }

    private static int post(String path, String json) throws IOException {
        Request request = new Request.Builder().url(System.getProperty(AppConfig.SERVER_SETTING) + path)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json)).build();
        // Only the status code is returned, and try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    private static JsonObject get(String path) throws IOException {
        Request request = new Request.Builder().url(System.getProperty(AppConfig.SERVER_SETTING) + path).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is read and parsed as a JSON object, so a body that is not an object
            // throws.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The app's requests are the signed-in user's (1001) by the session that signing in opens. */
    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    @Test
    public void aPublishedRecordingIsKeptAndListedForItsUser() throws Exception {
        // The count is read before publishing, so the test checks a change of one rather than a
        // fixed number.
        int before = get("/users/profile/1001").getAsJsonObject("user").get("recording_count").getAsInt();
        byte[] file = "a recorded song".getBytes();

        long publishId = publish("102", file);

        assertEquals(UploadState.STATE_PUBLISH_SUCCESS, UploadManager.getInstance().getTask(publishId).state);
        // The recording id is read from the local store after the publish, where the service left
        // the id the server answered with.
        String recordingId = RecordingManager.getInstance().getRecording(publishId).getRecordingId();
        // the recording page's answer: the user's recording of the song, and no other of the song waits for its file
        JsonObject kept = get("/recordings/" + recordingId).getAsJsonObject("recording");
        // The server must have filed the recording under user 1001 and joined it to song 102,
        // "Blue Hour".
        assertEquals("1001", kept.get("user_id").getAsString());
        assertEquals("Blue Hour", kept.get("song_name").getAsString());
        assertEquals(before + 1, get("/users/profile/1001").getAsJsonObject("user").get("recording_count").getAsInt());
        assertEquals(404, post("/media", "{\"song_id\":\"102\"}"));
    }

    @Test
    public void aRecordingThatTheServerRefusesFailsItsPublish() throws Exception {
        int before = get("/users/profile/1001").getAsJsonObject("user").get("recording_count").getAsInt();

        // An empty song id is the case the server refuses, so the publish should end in failure.
        long publishId = publish("", "a recorded song".getBytes());

        assertEquals(UploadState.STATE_PUBLISH_FAILED, UploadManager.getInstance().getTask(publishId).state);
        // No server recording id was stored locally, and the count check below confirms the server
        // added no recording for the user.
        assertTrue(RecordingManager.getInstance().getRecording(publishId).getRecordingId() == null);
        assertEquals(before, get("/users/profile/1001").getAsJsonObject("user").get("recording_count").getAsInt());
    }
}
