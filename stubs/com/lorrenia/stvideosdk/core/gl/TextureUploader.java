/*
 * Stand-in (stubs/) for the video SDK's OpenGL ES renderer, which this build can't run (no GL
 * context under the JVM): it keeps the state that the SDK's code reads and draws nothing.
 */
package com.lorrenia.stvideosdk.core.gl;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

/** Uploads bitmaps as GL textures; here each upload only gets a new texture id. */
public class TextureUploader {
    private static final AtomicInteger ids = new AtomicInteger(0);

    static int nextTextureId() {
        return ids.incrementAndGet();
    }

    public static int createTexture(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled() ? -1 : nextTextureId();
    }
}
