package com.quasato.lorrenia.capturelib.capture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.lorrenia.quasato.live.video.camera.CameraParamSettingException;
import com.lorrenia.quasato.video.capture.VideoCaptureScheduler;
import com.quasato.lorrenia.capturelib.storage.CaptureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The capture page of CaptureFragment2 starts its scheduler as the page does (its controller,
 * CaptureController2, on the page's capture folder), on the media engine's stand-in: the engine
 * loads, its preview opens the camera (whose flashlight then answers), and stopping the preview
 * releases it.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureSchedulerTest {

    @Test
    public void theCapturePagesSchedulerStartsAndItsPreviewOpensTheCamera() throws CameraParamSettingException {
        CaptureController2 controller = new CaptureController2();
        assertTrue(controller.initialize(CaptureUtils.INSTANCE.resolveFilePath(RuntimeEnvironment.getApplication(), "")));
        VideoCaptureScheduler scheduler = controller.getVideoEngine();

        controller.startPreview(new Surface(new SurfaceTexture(0)), 1080, 1920);
        scheduler.toggleFlashlight(true);
        assertTrue(scheduler.isFlashlightOn());

        controller.stopPreview();
        assertFalse(scheduler.isFlashlightOn());
    }
}
