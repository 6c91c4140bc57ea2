/*
 * Compiles a vertex shader and a fragment shader and links them into one GLES 2 program, whose
 * handle subclasses use for drawing. A compile or link failure throws with the GL info log. A
 * current GL context is needed.
 */
package com.dorrora.myandroidscreenrecordandcrop.b;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * A compiled and linked GLES 2 program.
 */
public class ShaderProgram {
    /**
     * A shared identity matrix, filled once when the class loads, for draws that need no
     * transform.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    protected int programHandle;

    protected ShaderProgram(String vertexShader, String fragmentShader) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertex);
        GLES20.glAttachShader(programHandle, fragment);
        GLES20.glLinkProgram(programHandle);
        // Deleting the shaders after linking only flags them; GL frees them when the program
        // itself is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(programHandle);
            GLES20.glDeleteProgram(programHandle);
            throw new RuntimeException("could not link program: " + log);
        }
    }

    public void release() {
        GLES20.glDeleteProgram(programHandle);
        // -1 marks the program as released.
        programHandle = -1;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A zero status means compilation failed; the shader is deleted before throwing so it does
        // not linger.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
