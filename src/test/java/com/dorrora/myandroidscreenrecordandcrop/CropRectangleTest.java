/*
 * Checks that crop fractions rewrite the texture coordinates of a full rectangle, that the rewrite
 * goes into the same FloatBuffer, and that a fraction outside 0 to 1 throws.
 */
package com.dorrora.myandroidscreenrecordandcrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.dorrora.myandroidscreenrecordandcrop.b.TextureRectangle;

import java.nio.FloatBuffer;

import org.junit.Test;

public class CropRectangleTest {

    /**
     * Reads by absolute index, leaving the buffer's position unchanged, and copies the whole
     * capacity.
     */
    private static float[] read(FloatBuffer buffer) {
        float[] values = new float[buffer.capacity()];
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.get(i);
        }
        return values;
    }

    @Test
    public void cropFractionsMoveTheTextureEdges() {
        CropRectangle rectangle = new CropRectangle(TextureRectangle.RectangleShape.FULL_RECTANGLE);
        rectangle.setCropX(0.2f);
        rectangle.setCropY(0.5f);
        FloatBuffer first = rectangle.getTexCoordBuffer();
        // The values are (s, t) pairs for four vertices. With cropX 0.2 and cropY 0.5, the s
        // values stay 0 and 1 while the t values become 0.5 and 0.8.
        assertArrayEquals(new float[]{0f, 0.5f, 1f, 0.5f, 0f, 0.8f, 1f, 0.8f}, read(first), 1e-6f);

        rectangle.setCropY(0.25f);
        FloatBuffer second = rectangle.getTexCoordBuffer();
        // The same buffer object is rewritten in place, so anyone holding the first buffer sees
        // the new values.
        assertSame(first, second);
        assertArrayEquals(new float[]{0f, 0.25f, 1f, 0.25f, 0f, 0.8f, 1f, 0.8f}, read(second), 1e-6f);
    }

    /**
     * Any RuntimeException passes, not only a particular subclass.
     */
    @Test(expected = RuntimeException.class)
    public void cropOutsideZeroToOneIsRefused() {
        new CropRectangle(TextureRectangle.RectangleShape.FULL_RECTANGLE).setCropX(1.5f);
    }
}
