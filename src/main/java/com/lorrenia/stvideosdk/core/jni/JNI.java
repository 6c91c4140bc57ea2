/*
 * Declares the static native entry points the Java side calls into a native library: app lifecycle
 * hooks that take a Context, face key point detection on NV21 frames held in byte arrays or
 * ByteBuffers, Bitmap-based variants, and an option buffer. Native methods bind to this class by
 * JNI naming, so renaming the package, the class or a native method breaks the link. A few members
 * have Java bodies instead of being native. JniFacade holds an instance and calls these through
 * it, which Java allows for static methods.
 */
package com.lorrenia.stvideosdk.core.jni;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

public class JNI {

    /**
     * Package-private with an empty body; JniFacade.startApp calls it after onAppStart throws and
     * then retries.
     */
    void loadLibraries() {
    }

    public native static void onAppStart(Context context);

    public native static boolean checkApp(Context context);


    public native static void onAppResume(Context context);

    public native static void onAppPause();

    public native static void onAppDestroy();

    public native static int s1t1(String json, int g);

    public native static void s1t2();

    public native static void s1t3();

    public native static void s6t12();

    public native static Bitmap s6t11(boolean alpha);

    public native static void s6t10(Bitmap bitmap);

    public native static int s1t4(float[] mix, int g);

    /**
     * Takes the NV21 frame as a Java byte array; JniFacade uses this variant for heap ByteBuffers
     * by passing their backing array.
     */
    public native static int detectFaceKeyPointsArray(byte[] nv21Array, byte[] mirrorModes, int rotateDegree,
            int mirrorMode, int width, int height, boolean alignRotate, float[] keyPoints,
            boolean needTrack, boolean check);

    /**
     * JniFacade sends only direct buffers here, which native code can address through JNI without
     * copying into a Java array.
     */
    public native static int detectFaceKeyPointsBuffer(ByteBuffer nv21Buffer, byte[] mirrorModes, int rotateDegree,
            int mirrorMode, int width, int height, boolean alignRotate, float[] keyPoints,
            boolean needTrack, boolean check);

    public native static int detectPictureFaceKeyPointsArray(byte[] byteArray, int rotateDegree, int mirrorMode, int width, int height, boolean b);

    public native static int detectPictureFaceKeyPointsBuffer(ByteBuffer byteBuffer, int rotateDegree, int mirrorMode, int width, int height, boolean b);

    public native static int s1t10(Bitmap bitmap, int x, int y, int w, int h, boolean needTrack);

    public native static int s1t7(Bitmap bitmap, byte[] mirrorModes, int rotateDegree, int mirrorMode, int w, int h, boolean b, float[] keyPoints);


    public native static void s6t9(Bitmap bitmap1, int len0, int len1, Bitmap bitmap2);

    public native static void setOptionPipe(ByteBuffer byteBuffer);

    public static void s7t3(byte[] mix, int w, int h, float d) {
    }

    public static Bitmap s6t8(byte[] mix) {
        return null;
    }

    public static boolean s6t7(Bitmap bitmap, int w, int h, int d, FileDescriptor descriptor) {
        return true;
    }

    public static void s6t1(String mix, int h, int w, int d) {
    }

    public static int s7t2(byte[] mix, int h, int w, int d,
                           byte[] mix2, int h2, int w2, int d2,
                           byte[] mix3, int h3, int w3, int d3) {
        return 0;
    }

    public static void s7t1(float h, float w) {
    }

    public static void s6t3(Object obj) {
    }

    public static void s6t2(int[] px, int hh, int w, int d) {
    }

    public static void s6t4() {
    }

    public native static String s6t5();

    public native static String s6t6();
}
