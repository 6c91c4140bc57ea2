/*
 * Stand-in (stubs/) for the video SDK's OpenGL ES renderer, which this build can't run (no GL
 * context under the JVM): it keeps the state that the SDK's code reads and draws nothing.
 */
package com.lorrenia.stvideosdk.core.gl;

/** A shader pass that copies a texture into the bound frame buffer. */
public class GlFilter {
    private float[] textureCoords;

    public boolean init() {
        return true;
    }

    public void setTextureCoords(float[] coords) {
        textureCoords = coords;
    }

    public void setTextureCoordinates(float[] coords) {
        textureCoords = coords;
    }

    public void draw(int textureId, int width, int height) {
    }

    public void release() {
    }
}
