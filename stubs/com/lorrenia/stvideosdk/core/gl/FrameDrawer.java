/*
 * Stand-in (stubs/) for the video SDK's OpenGL ES renderer, which this build can't run (no GL
 * context under the JVM): it keeps the state that the SDK's code reads and draws nothing.
 */
package com.lorrenia.stvideosdk.core.gl;

/** Draws a texture onto the current surface. */
public class FrameDrawer {
    private int width;
    private int height;
    private float[] matrix;
    private float[] coordinates;
    private int inputTexture = -1;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public void setCoordinates(float[] coordinates) {
        this.coordinates = coordinates;
    }

    public void setTextureCoordinates(float[] coordinates) {
        this.coordinates = coordinates;
    }

    public void setInputTexture(int textureId) {
        this.inputTexture = textureId;
    }

    public void draw(int textureId) {
    }

    public void draw(int textureId, int width, int height) {
    }

    public void release() {
    }
}
