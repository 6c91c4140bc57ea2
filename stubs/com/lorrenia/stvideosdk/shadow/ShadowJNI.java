/*
 * Stand-in (stubs/) for the face engine of the video SDK's native library (libstvideo_core): a
 * Robolectric shadow of the native methods of JNI that the SDK calls, registered for every run
 * (src/test/resources/robolectric.properties). As a plain face engine: it starts and loads its model
 * at once, and each detection finds no face (no key points are written).
 */
package com.lorrenia.stvideosdk.shadow;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorrenia.stvideosdk.core.jni.JNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(JNI.class)
public class ShadowJNI {

    /** The engine starts: nothing to set up. */
    @Implementation
    protected static void onAppStart(Context context) {
    }

    /** Loads the face model at the path: the load succeeds (0, no error). */
    @Implementation
    protected static int s1t1(String modelPath, int pathType) {
        return 0;
    }

    /** Clears the tracked faces: none are tracked. */
    @Implementation
    protected static void s1t2() {
    }

    @Implementation
    protected static int detectFaceKeyPointsArray(byte[] nv21Array, byte[] mirrorModes, int rotateDegree,
            int mirrorMode, int width, int height, boolean alignRotate, float[] keyPoints,
            boolean needTrack, boolean check) {
        return 0;
    }

    @Implementation
    protected static int detectFaceKeyPointsBuffer(ByteBuffer nv21Buffer, byte[] mirrorModes, int rotateDegree,
            int mirrorMode, int width, int height, boolean alignRotate, float[] keyPoints,
            boolean needTrack, boolean check) {
        return 0;
    }

    /** Detection in a bitmap: no face. */
    @Implementation
    protected static int s1t7(Bitmap bitmap, byte[] mirrorModes, int rotateDegree, int mirrorMode, int w, int h,
            boolean b, float[] keyPoints) {
        return 0;
    }

    /** The engine's options: nothing to tune. */
    @Implementation
    protected static void setOptionPipe(ByteBuffer options) {
    }
}
