package com.lorrenia.stvideosdk.core.gl;

import android.opengl.Matrix;

/**
 * Vertex and texture coordinates (triangle strip: bottom-left, bottom-right, top-left, top-right)
 * and matrices that fit a frame of one size into a target of another.
 */
public class CoordinateMath {

    /** The full texture, upright. */
    public static final float[] textureCoordinates = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };
    public static final float[] TEXTURE_COORDS = textureCoordinates;
    public static final float[] TEXTURE_COORDINATES = textureCoordinates;
    public static final float[] DEFAULT_COORDINATES = textureCoordinates;

    public static final float[] DEFAULT_MATRIX = identity();

    /** The full viewport. */
    private static final float[] FULL_VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /**
     * A quad k of the viewport wide: at its left edge when horizontal (side by side), else centred.
     */
    public static float[] getWidthScaledVertices(boolean isHorizontal, float k) {
        float left = isHorizontal ? -1f : -k;
        float right = isHorizontal ? -1f + 2f * k : k;
        return new float[]{left, -1f, right, -1f, left, 1f, right, 1f};
    }

    /**
     * A quad k of the viewport high: at its top edge when horizontal (one above the other), else
     * centred.
     */
    public static float[] getHeightScaledVertices(boolean isHorizontal, float k) {
        float top = isHorizontal ? 1f : k;
        float bottom = isHorizontal ? 1f - 2f * k : -k;
        return new float[]{-1f, bottom, 1f, bottom, -1f, top, 1f, top};
    }

    /**
     * Texture coordinates that crop a frame of width x height to the aspect of the target (centre
     * crop), so that it fills the target without distortion.
     */
    public static float[] getTextureCoordinates(int width, int height, int targetWidth, int targetHeight) {
        return getCroppedTextureCoordinates(width, height, targetWidth, targetHeight, false, false);
    }

    public static float[] centerCrop(int width, int height, int targetWidth, int targetHeight) {
        return getTextureCoordinates(width, height, targetWidth, targetHeight);
    }

    public static float[] cropTextureCoordinates(int width, int height, int targetWidth, int targetHeight) {
        return getTextureCoordinates(width, height, targetWidth, targetHeight);
    }

    public static float[] getCroppedTextureCoordinates(int width, int height, int targetWidth, int targetHeight,
                                                       boolean flipHorizontal, boolean flipVertical) {
        float x0 = 0f, x1 = 1f, y0 = 0f, y1 = 1f;
        if (width > 0 && height > 0 && targetWidth > 0 && targetHeight > 0) {
            float frameRatio = (float) width / height;
            float targetRatio = (float) targetWidth / targetHeight;
            if (frameRatio > targetRatio) {
                float visible = targetRatio / frameRatio;
                x0 = (1f - visible) / 2f;
                x1 = 1f - x0;
            } else if (frameRatio < targetRatio) {
                float visible = frameRatio / targetRatio;
                y0 = (1f - visible) / 2f;
                y1 = 1f - y0;
            }
        }
        if (flipHorizontal) {
            float t = x0;
            x0 = x1;
            x1 = t;
        }
        if (flipVertical) {
            float t = y0;
            y0 = y1;
            y1 = t;
        }
        return new float[]{x0, y0, x1, y0, x0, y1, x1, y1};
    }

    /**
     * Shrinks the quad in place so that a frame of width x height keeps its aspect inside a target
     * of targetWidth x targetHeight (fit inside, centred in the quad).
     */
    public static void cropVertices(float[] vertices, int width, int height, int targetWidth, int targetHeight) {
        if (width <= 0 || height <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        float frameRatio = (float) width / height;
        float targetRatio = (float) targetWidth / targetHeight;
        float sx = 1f, sy = 1f;
        if (frameRatio > targetRatio) {
            sy = targetRatio / frameRatio;
        } else {
            sx = frameRatio / targetRatio;
        }
        float cx = (vertices[0] + vertices[2]) / 2f;
        float cy = (vertices[1] + vertices[5]) / 2f;
        for (int i = 0; i < vertices.length; i += 2) {
            vertices[i] = cx + (vertices[i] - cx) * sx;
            vertices[i + 1] = cy + (vertices[i + 1] - cy) * sy;
        }
    }

    /**
     * Texture coordinates rotated by rotation degrees (a multiple of 90) and mirrored as asked.
     */
    public static float[] transform(float[] coords, int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] out = new float[coords.length];
        int turns = ((rotation / 90) % 4 + 4) % 4;
        for (int i = 0; i < coords.length; i += 2) {
            float x = coords[i];
            float y = coords[i + 1];
            for (int t = 0; t < turns; t++) {
                float nx = y;
                float ny = 1f - x;
                x = nx;
                y = ny;
            }
            out[i] = flipHorizontal ? 1f - x : x;
            out[i + 1] = flipVertical ? 1f - y : y;
        }
        return out;
    }

    /**
     * A matrix that scales a frame of width x height to fill a target (centre crop), mirrored as
     * asked.
     */
    public static float[] getMvpMatrix(int width, int height, int targetWidth, int targetHeight,
                                       boolean flipHorizontal, boolean flipVertical) {
        float[] m = identity();
        if (width > 0 && height > 0 && targetWidth > 0 && targetHeight > 0) {
            float frameRatio = (float) width / height;
            float targetRatio = (float) targetWidth / targetHeight;
            float sx = 1f, sy = 1f;
            if (frameRatio > targetRatio) {
                sx = frameRatio / targetRatio;
            } else {
                sy = targetRatio / frameRatio;
            }
            Matrix.scaleM(m, 0, flipHorizontal ? -sx : sx, flipVertical ? -sy : sy, 1f);
        }
        return m;
    }

    public static float[] computeMatrix(int width, int height, int targetWidth, int targetHeight) {
        return getMvpMatrix(width, height, targetWidth, targetHeight, false, false);
    }

    public static float[] compute(int width, int height, int targetWidth, int targetHeight) {
        return getMvpMatrix(width, height, targetWidth, targetHeight, false, false);
    }
}
