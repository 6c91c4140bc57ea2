/*
 * Builds each VideoCaptureScheduler with its own new CameraController, created with 720 and 1280;
 * the no-argument form passes facing type 0.
 */
package com.lorrenia.quasato.video;

import com.lorrenia.quasato.common.SMMediaException;
import com.lorrenia.quasato.video.camera.CameraController;
import com.lorrenia.quasato.video.capture.VideoCaptureScheduler;

public class VideoCaptureSchedulerFactory {
    private static final String TAG = VideoCaptureSchedulerFactory.class.getSimpleName();


    public static VideoCaptureScheduler createCaptureScheduler() throws SMMediaException {
        return createCaptureScheduler(0);
    }

    public static VideoCaptureScheduler createCaptureScheduler(int cameraFacingType) throws SMMediaException {
        // A fresh camera controller per call, so schedulers never share one.
        CameraController camera = new CameraController(720, 1280);
        VideoCaptureScheduler ret = new VideoCaptureScheduler(camera, cameraFacingType);
        return ret;
    }
}
