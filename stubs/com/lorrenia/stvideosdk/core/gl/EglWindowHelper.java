/*
 * Stand-in (stubs/) for the video SDK's OpenGL ES renderer, which this build can't run (no GL
 * context under the JVM): it keeps the state that the SDK's code reads and draws nothing.
 */
package com.lorrenia.stvideosdk.core.gl;

/** An offscreen frame buffer with its texture; here only its size and texture id. */
public class EglWindowHelper {
    public int textureId = -1;
    public int width;
    public int height;
    private float[] matrix;

    public boolean init(int width, int height) {
        this.width = width;
        this.height = height;
        textureId = TextureUploader.nextTextureId();
        return true;
    }

    public void reset(boolean deleteTexture) {
        textureId = -1;
        width = 0;
        height = 0;
    }

    public void bind() {
    }

    public void unbind() {
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    public void release(boolean deleteTexture) {
        reset(deleteTexture);
    }
}
