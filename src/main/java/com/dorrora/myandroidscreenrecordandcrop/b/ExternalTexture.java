/*
 * Draws a textured rectangle from an external OES texture, the kind a SurfaceTexture fills. The
 * constructor compiles the shaders through ShaderProgram and looks up their uniform and attribute
 * locations. createTexture makes a texture to attach to a SurfaceTexture, and draw renders it with
 * a vertex matrix and a texture matrix over coordinate buffers such as TextureRectangle supplies.
 * Every call needs a current GL context, such as EglCore makes.
 */
package com.dorrora.myandroidscreenrecordandcrop.b;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws an external (SurfaceTexture) texture through a vertex and a texture matrix.
 */
public class ExternalTexture extends ShaderProgram {
    public enum TextureTarget {
        TEXTURE_EXT
    }

    /**
     * Positions go through uMVPMatrix and texture coordinates through uTexMatrix, for example the
     * transform a SurfaceTexture reports for its current frame.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * External textures need the OES extension and a samplerExternalOES; a plain sampler2D cannot
     * read them.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int mvpMatrixLocation;
    private final int texMatrixLocation;
    private final int positionLocation;
    private final int textureCoordLocation;

    public ExternalTexture(TextureTarget target) {
        super(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        // Locations are looked up once, after linking, and reused on every draw.
        mvpMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
    }

    public int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GL_OES_EGL_image_external allows only clamp-to-edge wrapping for these textures.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int textureId, int texStride) {
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // vertexStride and texStride are in bytes; a TextureRectangle gives 2 floats per vertex
        // and a stride of 8.
        GLES20.glVertexAttribPointer(positionLocation, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        // A triangle strip of 4 vertices starting at firstVertex 0 fills the rectangle with two
        // triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        // Attributes, texture and program are unbound afterwards, so later GL code does not
        // inherit this draw's state.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }
}
