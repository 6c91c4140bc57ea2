/*
 * Checks CoordinateMath's arrays against values worked out by hand. centerCrop trims the longer
 * side equally at both ends, so the part kept matches the output's aspect. The width-scaled quad
 * with 0.5 covers the left half.
 */
package com.lorrenia.stvideosdk.core.gl;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CoordinateMathTest {

    @Test
    public void centerCropKeepsTheMiddleOfAWiderFrame() {
        // 1280x720 into a square: a 720 wide middle strip of the 1280
        float[] c = CoordinateMath.centerCrop(1280, 720, 500, 500);
        // The kept width is 720/1280 = 0.5625 of the frame, so x0 = (1 − 0.5625)/2 = 0.21875 is
        // cut from each side.
        float x0 = (1f - 720f / 1280f) / 2f;
        assertArrayEquals(new float[]{x0, 0f, 1f - x0, 0f, x0, 1f, 1f - x0, 1f}, c, 1e-5f);
    }

    @Test
    public void centerCropKeepsTheMiddleOfATallerFrame() {
        float[] c = CoordinateMath.centerCrop(720, 1280, 720, 720);
        // The same numbers apply to height: 0.21875 is cut at the top and at the bottom of the
        // 720x1280 frame.
        float y0 = (1f - 720f / 1280f) / 2f;
        assertArrayEquals(new float[]{0f, y0, 1f, y0, 0f, 1f - y0, 1f, 1f - y0}, c, 1e-5f);
    }

    @Test
    public void widthScaledQuadSitsAtTheLeftSideBySide() {
        // With 0.5 the x coordinates run from −1 to 0, the left half of clip space, while y spans
        // −1 to 1.
        assertArrayEquals(new float[]{-1f, -1f, 0f, -1f, -1f, 1f, 0f, 1f},
                CoordinateMath.getWidthScaledVertices(true, 0.5f), 1e-6f);
    }
}
