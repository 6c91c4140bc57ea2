package com.lorrenia.quasato.video.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlUtil {
    /**
     * Shared by every caller; writing into this array changes it everywhere, so copy it before
     * modifying.
     */
    public static final float[] IDENTITY_MATRIX;

    static {
        float[] matrix = new float[16];
        IDENTITY_MATRIX = matrix;
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * Checks for OpenGL error states.
     * <p>
     * If an error has been detected, an exception is thrown.
     */
    public static void checkGlError(String errorMessageHint) {
        // glGetError returns one queued error flag per call, so only the first pending error is
        // reported here.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String errorMessage = errorMessageHint + ": glError 0x" + Integer.toHexString(error);
            Log.e("GlUtil", errorMessage);
            throw new RuntimeException(errorMessage);
        }
    }

    /**
     * 上传纹理到显存
     */
    public static int loadTexture(final Bitmap img) {
        // Returns 0 without touching GL; glGenTextures never hands out 0, so callers can test for
        // it.
        if (img == null || img.isRecycled()) {
            return 0;
        }
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // bind the texture so that following operation affects this
        // texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // filter scale
        // set zoom filter
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // scale wrap
        // If the texture coordinates
        // for this vertex are less than zero, we set them to zero
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        // recycle bitmap
        img.recycle();
        // return texture ID
        return textures[0];
    }

    public static ByteBuffer readPixels(int width, int height) {
        // RGBA, 4 bytes per pixel: 1280x720 needs 3,686,400 bytes. GL reads rows from the bottom
        // of the framebuffer up.
        ByteBuffer pixelsBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelsBuffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelsBuffer);
        checkGlError("glReadPixels");
        return pixelsBuffer;
    }
}
