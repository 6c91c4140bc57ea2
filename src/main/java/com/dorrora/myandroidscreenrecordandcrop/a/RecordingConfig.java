package com.dorrora.myandroidscreenrecordandcrop.a;

import android.opengl.EGLContext;

/**
 * What one recording needs: the context to share textures with, the frame size, the crop
 * fractions and the file that the video is written to.
 */
public class RecordingConfig {
    public EGLContext eglContext;
    public int width;
    public int height;
    public float cropX;
    public float cropY = 1;
    public String outputPath;
}
