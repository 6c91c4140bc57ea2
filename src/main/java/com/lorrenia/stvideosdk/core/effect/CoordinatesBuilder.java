/*
 * Builds one comma-separated string of quad vertex coordinates followed by texture coordinates,
 * from a factor k, a scale type and the source and screen sizes. The four public methods differ in
 * two ways. The Scaled pair takes vertices from CoordinateMath.getHeightScaledVertices and
 * multiplies the screen height by k, while the other pair uses getWidthScaledVertices and
 * multiplies the screen width. Each Alt method passes false instead of true as the first vertex
 * argument. Each Impl picks its arrays by scale type, joins them in a fixed order and logs the
 * result before returning it, leaving all coordinate arithmetic to CoordinateMath.
 */
package com.lorrenia.stvideosdk.core.effect;

import com.lorrenia.stvideosdk.core.gl.CoordinateMath;
import com.lorrenia.stvideosdk.core.util.Logger;

public class CoordinatesBuilder {
    public static String buildCoordinates(float k, int scaleType, int mWidth, int mHeight, int screenWidth, int screenHeight) {
        return buildCoordinatesImpl(true, k, scaleType, mWidth, mHeight, screenWidth, screenHeight);
    }

    public static String buildCoordinatesAlt(float k, int scaleType, int mWidth, int mHeight, int screenWidth, int screenHeight) {
        return buildCoordinatesImpl(false, k, scaleType, mWidth, mHeight, screenWidth, screenHeight);
    }

    /**
     * Scale type 0 pairs the scaled vertices with a clone of CoordinateMath.textureCoordinates, so
     * the returned data never aliases that shared array. Type 1 computes texture coordinates from
     * the source size and the target size. Type 2 also passes the vertex array to cropVertices and
     * uses cropped texture coordinates. Any other type throws IllegalArgumentException.
     */
    private static String buildCoordinatesImpl(boolean isHorizontal, float k, int scaleType, int mWidth, int mHeight, int screenWidth, int screenHeight) {
        final float[] rawVertexCoordinates;
        final float[] rawTextureVertexCoordinates;
        if (scaleType == 0) {
            rawVertexCoordinates = CoordinateMath.getWidthScaledVertices(isHorizontal, k);
            rawTextureVertexCoordinates = CoordinateMath.textureCoordinates.clone();
        } else if (scaleType == 1) {
            rawVertexCoordinates = CoordinateMath.getWidthScaledVertices(isHorizontal, k);
            // The target width is the screen width times k, truncated toward zero by the int cast:
            // a 1080 px screen with k 0.5 gives 540, and with k 0.333 gives 359; the height stays
            // the full screen height.
            final int resultWidth = (int) (screenWidth * k);
            final int resultHeight = screenHeight;
            rawTextureVertexCoordinates = CoordinateMath.getTextureCoordinates(mWidth, mHeight, resultWidth, resultHeight);
        } else if (scaleType == 2) {
            rawVertexCoordinates = CoordinateMath.getWidthScaledVertices(isHorizontal, k);
            final int resultWidth = (int) (screenWidth * k);
            final int resultHeight = screenHeight;
            // Called only for its effect on rawVertexCoordinates, since no return value is kept,
            // and it runs before the arrays are joined below.
            CoordinateMath.cropVertices(rawVertexCoordinates, mWidth, mHeight, resultWidth, resultHeight);
            rawTextureVertexCoordinates = CoordinateMath.getCroppedTextureCoordinates(mWidth, mHeight, resultWidth, resultHeight, false, false);
        } else {
            throw new IllegalArgumentException("the scale type is not support!");
        }

        StringBuilder vertStr = new StringBuilder();
        StringBuilder coordinatesTextStr = new StringBuilder();
        // The loop runs over the vertex count and reads the texture array at the same index. The
        // texture array must therefore be at least as long, or an ArrayIndexOutOfBoundsException
        // is thrown; extra texture values are dropped.
        for (int i = 0; i < rawVertexCoordinates.length; ++i) {
            vertStr.append(rawVertexCoordinates[i]).append(",");
            coordinatesTextStr.append(rawTextureVertexCoordinates[i]).append(",");
        }
        // Vertices come first, then texture values: vertices [-1, 1] and textures [0, 1] give
        // "-1.0,1.0,0.0,1.0," before the trim.
        String coordinatesStr = vertStr.append(coordinatesTextStr).toString();
        // Drops the single trailing comma; with empty arrays the string is empty and substring(0,
        // -1) throws StringIndexOutOfBoundsException.
        coordinatesStr = coordinatesStr.substring(0, coordinatesStr.length() - 1);
        Logger.log("coordinatesStr = " + coordinatesStr);
        return coordinatesStr;
    }

    public static String buildScaledCoordinates(float k, int scaleType, int mWidth, int mHeight, int screenWidth, int screenHeight) {
        return buildScaledCoordinatesImpl(true, k, scaleType, mWidth, mHeight, screenWidth, screenHeight);
    }

    public static String buildScaledCoordinatesAlt(float k, int scaleType, int mWidth, int mHeight, int screenWidth, int screenHeight) {
        return buildScaledCoordinatesImpl(false, k, scaleType, mWidth, mHeight, screenWidth, screenHeight);
    }

    private static String buildScaledCoordinatesImpl(boolean isHorizontal, float k, int scaleType, int mWidth, int mHeight, int screenWidth, int screenHeight) {
        final float[] rawVertexCoordinates;
        final float[] rawTextureVertexCoordinates;
        if (scaleType == 0) {
            rawVertexCoordinates = CoordinateMath.getHeightScaledVertices(isHorizontal, k);
            rawTextureVertexCoordinates = CoordinateMath.textureCoordinates.clone();
        } else if (scaleType == 1) {
            rawVertexCoordinates = CoordinateMath.getHeightScaledVertices(isHorizontal, k);
            final int resultWidth = screenWidth;
            // In this height-scaled form the width is the full screen width and only the height is
            // multiplied by k and truncated, so 1920 with k 0.5 gives 960.
            final int resultHeight = (int) (screenHeight * k);
            rawTextureVertexCoordinates = CoordinateMath.getTextureCoordinates(mWidth, mHeight, resultWidth, resultHeight);
        } else if (scaleType == 2) {
            rawVertexCoordinates = CoordinateMath.getHeightScaledVertices(isHorizontal, k);
            final int resultWidth = screenWidth;
            final int resultHeight = (int) (screenHeight * k);
            CoordinateMath.cropVertices(rawVertexCoordinates, mWidth, mHeight, resultWidth, resultHeight);
            // These arguments repeat resultWidth and resultHeight from above, so cropped vertices
            // and texture coordinates use the same target size.
            rawTextureVertexCoordinates = CoordinateMath.getCroppedTextureCoordinates(mWidth, mHeight, screenWidth, (int) (screenHeight * k), false, false);
        } else {
            throw new IllegalArgumentException("the scale type is not support!");
        }

        StringBuilder vertStr = new StringBuilder();
        StringBuilder coordinatesTextStr = new StringBuilder();
        // Same join as buildCoordinatesImpl, with the same length rule and the same failure on
        // empty arrays.
        for (int i = 0; i < rawVertexCoordinates.length; ++i) {
            vertStr.append(rawVertexCoordinates[i]).append(",");
            coordinatesTextStr.append(rawTextureVertexCoordinates[i]).append(",");
        }
        String coordinatesStr = vertStr.append(coordinatesTextStr).toString();
        coordinatesStr = coordinatesStr.substring(0, coordinatesStr.length() - 1);
        Logger.log("coordinatesStr = " + coordinatesStr);
        return coordinatesStr;
    }
}
