/*
 * Holds a rectangle's vertex and texture coordinates in direct float buffers ready for
 * glVertexAttribPointer, together with the counts and byte strides a draw call such as
 * ExternalTexture.draw needs.
 */
package com.dorrora.myandroidscreenrecordandcrop.b;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A rectangle drawn as a triangle strip, with its vertex and texture coordinates. Vertex order:
 * bottom left, bottom right, top left, top right; texture (s, t) pairs in the same order.
 */
public class TextureRectangle {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int TEX_COORDS_PER_VERTEX = 2;

    public enum RectangleShape {
        /**
         * Covers the whole clip space from -1 to 1 and the whole texture from 0 to 1; t = 0 lies
         * at the bottom edge.
         */
        FULL_RECTANGLE(
                new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f},
                new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

        final float[] vertices;
        final float[] texCoords;

        RectangleShape(float[] vertices, float[] texCoords) {
            this.vertices = vertices;
            this.texCoords = texCoords;
        }
    }

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final int vertexCount;

    public TextureRectangle(RectangleShape shape) {
        vertexBuffer = toBuffer(shape.vertices);
        texCoordBuffer = toBuffer(shape.texCoords);
        // 8 floats at 2 per vertex give 4 vertices.
        vertexCount = shape.vertices.length / COORDS_PER_VERTEX;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getVertexStride() {
        // The stride is in bytes: 2 floats of 4 bytes each give 8.
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return TEX_COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer has to be direct and in the
        // device's byte order. Its position is reset to 0 after filling so that reads start at the
        // first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
