/*
 * Manual test screen that records camera video into a fixed MP4 while an ExoVideoPlayer plays a
 * local file as the audio source, both fed into an SMVideoRecordingScheduler. onCreate builds the
 * player, the camera controller, a SurfaceEncoder and then the scheduler, which depends on all
 * three. Buttons toggle start/stop and pause/resume and switch cameras, and a spinner maps each
 * label to a filter id. Either constructor can fail, leaving a null encoder or a null recorder.
 */
package com.lorrenia.recorder.recorderlib;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.common.SMMediaException;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;
import com.lorrenia.quasato.video.SMVideoRecordingScheduler;
import com.lorrenia.quasato.video.VideoRecorder;
import com.lorrenia.quasato.video.camera.CameraController;
import com.lorrenia.quasato.video.encoder.SurfaceEncoder;
import com.lorrenia.quasato.video.player.ExoVideoPlayer;
import com.lorrenia.quasato.video.player.VideoPlayer;

import java.io.File;

public class SMVideoRecordingTestActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private SMRecordingPreviewView previewView;
    private CameraController cameraSource;
    private VideoPlayer audioSource;
    private boolean recording = false;
    /**
     * True while recording runs unpaused: start sets it, each pause-button press flips it, and
     * true means the next press pauses.
     */
    private boolean paused = false;
    private Button recordButton;
    private Button pauseButton;
    private Button switchCameraButton;
    private VideoRecorder recorder;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorderlib_activity_smvideo_recording_test);

        // Fixed output file; any previous file is deleted so each run writes a fresh recording.
        outputPath = "/sdcard/sm-sdk/test_out.mp4";

        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }

        recordButton = findViewById(R.id.testRecordingBtn);
        pauseButton = findViewById(R.id.testPauseBtn);
        switchCameraButton = findViewById(R.id.testSwitchCameraBtn);
        recordButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);

        Spinner spinner = findViewById(R.id.cameraFilterSpinner);
        CharSequence[] spinnerList = new CharSequence[]{"NORMAL", "GRAYSCALE", "QUASATO", "VINTAGE", "GINGHAMQ", "CREMA", "THIN_FACE", "ORIGIN", "WHITENING"};
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        audioSource = new ExoVideoPlayer();
        audioSource.preparePlayer("/sdcard/sm-sdk/test.mp4");

        cameraSource = new CameraController(SMVideoRecordingScheduler.OUTPUT_VIDEO_WIDTH, SMVideoRecordingScheduler.OUTPUT_VIDEO_HEIGHT);

        previewView = findViewById(R.id.video_test_surface);

        SurfaceEncoder surfaceEncoder = null;
        // If the encoder cannot be created, null is passed on to the scheduler.
        try {
            surfaceEncoder = new SurfaceEncoder(outputPath, 480, 480, SMVideoRecordingScheduler.getBitRate(), 24, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If this throws, recorder stays null; onDestroy, switchCamera, onClick and
            // onItemSelected check for that.
            recorder = new SMVideoRecordingScheduler(previewView, cameraSource, surfaceEncoder, 2, audioSource);
        } catch (SMMediaException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // Stops recording before releasing the scheduler, and both happen before the base class
        // tears down the activity.
        if (recorder != null) {
            recorder.stopRecord();
            recorder.release();
        }

        super.onDestroy();
    }

    /**
     * These helpers do not check for null; onClick returns early when recorder is null.
     */
    private void startRecording() {
        recorder.startRecord();
    }

    private void resumeRecording() {
        recorder.resumeRecord();
    }

    private void pauseRecording() {
        recorder.pauseRecord();
    }

    private void stopRecording() {
        recorder.stopRecord();
    }

    private void switchCamera() {
        if (recorder != null) {
            recorder.switchCamera();
        }
    }

    @Override
    public void onClick(View view) {
        // Every button is ignored when the scheduler failed to construct.
        if (recorder == null) {
            return;
        }
        if (view.getId() == R.id.testRecordingBtn) {
            if (recording) {
                recording = false;
                stopRecording();
                recordButton.setText("start");
            } else {
                // Starting sets paused to true, so the next pause-button press pauses.
                paused = true;
                recording = true;
                startRecording();
                recordButton.setText("stop");
                pauseButton.setText("Pause");
            }
        } else if (view.getId() == R.id.testPauseBtn) {
            if (paused) {
                paused = false;
                pauseRecording();
                pauseButton.setText("Resume");
            } else {
                paused = true;
                resumeRecording();
                pauseButton.setText("Pause");
            }
        } else if (view.getId() == R.id.testSwitchCameraBtn) {
            switchCamera();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's current selection rather than the position argument.
        Spinner spinner = (Spinner) parent;
        int index = spinner.getSelectedItemPosition();

        Log.d("Robin", "onItemSelected: " + index);

        if (recorder == null) {
            return;
        }

        // Each spinner position maps to a filter id in the order of spinnerList, not in numeric
        // order; e.g. position 0 (NORMAL) maps to 10002 and position 6 (THIN_FACE) to 10001.
        switch (index) {
        case 0:
            recorder.switchFilter(10002);
            break;

        case 1:
            recorder.switchFilter(10008);
            break;

        case 2:
            recorder.switchFilter(10009);
            break;

        case 3:
            recorder.switchFilter(10006);
            break;

        case 4:
            recorder.switchFilter(10005);
            break;

        case 5:
            recorder.switchFilter(10007);
            break;

        case 6:
            recorder.switchFilter(10001);
            break;

        case 7:
            recorder.switchFilter(10003);
            break;

        case 8:
            recorder.switchFilter(10004);
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
