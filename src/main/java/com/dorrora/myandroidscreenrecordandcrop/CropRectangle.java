/*
 * Supplies texture coordinates that show only part of the frame. The crop setters store fractions
 * in 0..1 and mark the buffer stale, and getTexCoordBuffer rebuilds a reused direct buffer from
 * the inherited coordinates only when it is stale.
 */
package com.dorrora.myandroidscreenrecordandcrop;

import com.dorrora.myandroidscreenrecordandcrop.b.TextureRectangle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CropRectangle extends TextureRectangle {
    private FloatBuffer cropBuffer;
    private float cropX = 0;
    private float cropY = 1;
    private boolean dirty = true;

    public CropRectangle(RectangleShape shape) {
        super(shape);
    }

    public void setCropY(float cropY) {
        // Out-of-range values throw rather than clamp; both ends, 0 and 1, are accepted.
        if(cropY < 0 || cropY > 1)
            throw new RuntimeException("invalid crop " + cropY);

        this.cropY = cropY;
        this.dirty = true;
    }

    public void setCropX(float cropX) {
        if(cropX < 0 || cropX > 1)
            throw new RuntimeException("invalid crop " + cropX);

        this.cropX = cropX;
        this.dirty = true;
    }

    @Override
    public FloatBuffer getTexCoordBuffer() {
        // The buffer is rebuilt only after a setter has run; otherwise the previously filled
        // buffer is returned unchanged.
        if(dirty) {
            FloatBuffer originBuffer = super.getTexCoordBuffer();
            //定义新的纹理坐标
            final int len = originBuffer.capacity();
            if(cropBuffer == null) {
                // Allocated once at the inherited capacity, 4 bytes per float, in native byte
                // order as GL expects.
                ByteBuffer bbTex = ByteBuffer.allocateDirect(len * 4)
                        .order(ByteOrder.nativeOrder());
                cropBuffer = bbTex.asFloatBuffer();
            }

            final FloatBuffer nTexCoord = cropBuffer;

            float tempData = 0f;
            // Absolute put(i) leaves the buffer position at 0, so the buffer can go straight to
            // the draw call. Even indices 0 to 6 are u values and odd indices 1 to 7 are v; any
            // index past 7 keeps the inherited value.
            for(int i = 0; i < len; i++) {
                tempData = originBuffer.get(i);
                switch (i){
                    case 0:
                    case 4:
                        tempData = 0f;
                        break;
                    case 2:
                    case 6:
                        tempData = 1f;
                        break;
                    case 1:
                    case 3:
                        // For example, cropY=0.8 and cropX=0.1 give v=0.8 for vertices 0 and 1 and
                        // v=0.9 for vertices 2 and 3.
                        tempData = this.cropY;
                        break;
                    case 5:
                    case 7:
                        tempData = 1f - this.cropX;
                        break;
                }
                nTexCoord.put(i, tempData);
            }

            this.dirty = false;
        }

        return cropBuffer;
    }
}
