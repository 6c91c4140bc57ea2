package com.dorrora.myandroidscreenrecordandcrop;

import com.dorrora.myandroidscreenrecordandcrop.b.ExternalTexture;
import com.dorrora.myandroidscreenrecordandcrop.b.ShaderProgram;
import com.dorrora.myandroidscreenrecordandcrop.b.TextureRectangle;

/**
 * Draws external-texture frames through a CropRectangle covering the full rectangle.
 */
public class FrameDrawer {
    private final CropRectangle drawer;
    private  ExternalTexture eglCore;

    /**
     * Prepares the drawing class.
     *
     * @param eglCore {@link ExternalTexture} object used for drawing.
     */
    public FrameDrawer(ExternalTexture eglCore) {
        this.drawer = new CropRectangle(TextureRectangle.RectangleShape.FULL_RECTANGLE);
        this.eglCore = eglCore;
    }

    /**
     * Passing false only drops the reference, so the texture owner keeps control of its lifetime.
     * Calls after this that need eglCore will fail.
     */
    public void releaseEgl(boolean releaseContext) {
        if (eglCore != null) {
            if (releaseContext) {
                eglCore.release();
            }
            eglCore = null;
        }
    }

    /**
     * Sets crop y value.
     *
     * @param crop Specify the portion of the frame that will be visible. If 1.0 is specified then
     *             the full frame will be visible. Must be between 0 and 1.
     */
    public void setCropY(float crop) {
        drawer.setCropY(crop);
    }

    /**
     * Sets crop value for X cord.
     *
     * @param crop Must be between 0 and 1.
     */
    public void setCropX(float crop) {
        drawer.setCropX(crop);
    }

    /**
     * Creates a new texture on every call, so it should be called once per context.
     */
    public int getTextureId() {
        return eglCore.createTexture();
    }

    public void drawFrame(int textureId, float[] tr) {
        // Uses the identity matrix for vertices, and tr is applied to the texture coordinates.
        eglCore.draw(ShaderProgram.IDENTITY_MATRIX, drawer.getVertexBuffer(), 0, drawer.getVertexCount(),
                drawer.getCoordsPerVertex(), drawer.getVertexStride(),
                tr, drawer.getTexCoordBuffer(), textureId, drawer.getTexCoordStride());
    }
}
