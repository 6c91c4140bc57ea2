/*
 * Stand-in (stubs/) for the video SDK's OpenGL ES renderer, which this build can't run (no GL
 * context under the JVM): it keeps the state that the SDK's code reads and draws nothing.
 */
package com.lorrenia.stvideosdk.core.gl;

import java.nio.ByteBuffer;

/** Reads a texture back into memory (RGBA) for face detection. */
public class FrameReadback {

    public ByteBuffer readPixels(GlFilter filter, int textureId, int width, int height, int maxFaces) {
        return ByteBuffer.allocateDirect(width * height * 4);
    }

    public void release() {
    }
}
