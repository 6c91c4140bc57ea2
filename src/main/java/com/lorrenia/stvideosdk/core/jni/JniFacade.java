/*
 * Static facade over JNI and a shared FaceObservable. Listeners are added to and removed from the
 * observable, while startApp, setOptionPipe, processString, clearState and detectFaceKeyPoints
 * forward to native methods. detectFaceKeyPoints chooses the native variant from the runtime type
 * of the frame object. Both fields are static, so every caller shares one observable and one JNI
 * instance.
 */
package com.lorrenia.stvideosdk.core.jni;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorrenia.stvideosdk.core.effect.EffectListener;
import com.lorrenia.stvideosdk.core.effect.FaceObservable;

import java.nio.ByteBuffer;

public class JniFacade {

    private static FaceObservable dispatcher = new FaceObservable();

    private static final JNI jni = new JNI();

    public static void dispatchMessage(EffectListener listener) {
        dispatcher.addListener(listener);
    }

    public static void cancelMessage(EffectListener listener) {
        dispatcher.removeListener(listener);
    }

    public static void setOptionPipe(ByteBuffer param) {
        jni.setOptionPipe(param);
    }

    public static void startApp(Context context) {
        // If the first call fails, load the native libraries and try once more
        try {
            jni.onAppStart(context);
        } catch (Throwable e) {
            jni.loadLibraries();
            // A second failure is not caught and reaches the caller.
            jni.onAppStart(context);
        }
    }

    public static int processString(String path, int i) {
        return jni.s1t1(path, i);
    }


    public static void clearState() {
        jni.s1t2();
    }

    /**
     * Routing by type: a direct ByteBuffer such as one from allocateDirect goes to the buffer
     * variant, and a heap ByteBuffer such as ByteBuffer.wrap(bytes) goes to the array variant. A
     * Bitmap goes to s1t7, and anything else, null included, returns -1.
     */
    public static int detectFaceKeyPoints(Object nv21Data, ByteBuffer byteBuffer, int rotateDegree, int mirrorMode, int width, int height,
                                          boolean alignRotate, float[] keyPoints, boolean needTrack, boolean check) {
        byte[] mirrorModes = null;
        if (byteBuffer != null) {
            // array() returns the whole backing array, ignoring position and array offset, and
            // throws for a direct or read-only buffer, so byteBuffer must be a writable heap
            // buffer.
            mirrorModes = byteBuffer.array();
        }
        if (nv21Data instanceof ByteBuffer) {
            ByteBuffer nv21Buffer = (ByteBuffer) nv21Data;
            if (nv21Buffer.isDirect()) {
                return jni.detectFaceKeyPointsBuffer(nv21Buffer, mirrorModes, rotateDegree, mirrorMode, width, height,
                        alignRotate, keyPoints, needTrack, check);
            } else {
                byte[] nv21Array = nv21Buffer.array();
                return jni.detectFaceKeyPointsArray(nv21Array, mirrorModes, rotateDegree, mirrorMode, width, height,
                        alignRotate, keyPoints, needTrack, check);
            }
        } else if (nv21Data instanceof Bitmap) {
            // needTrack and check are not passed on the Bitmap path.
            return jni.s1t7((Bitmap) nv21Data, mirrorModes, rotateDegree, mirrorMode, width, height,
                    alignRotate, keyPoints);
        }
        return -1;
    }
}
