/*
 * A pooled frame that carries a texture, its size, timing and a pipeline state while it moves
 * through FramePool's free, detect and render queues. The texture id and size are read from the
 * EglWindowHelper held in stats, and notifyOwner hands the frame back to its pool when the
 * consumer is done with it.
 */
package com.lorrenia.stvideosdk.core.model;

import com.lorrenia.stvideosdk.core.gl.EglWindowHelper;
import com.lorrenia.stvideosdk.core.preview.FramePool;

import java.lang.ref.WeakReference;

public class RenderFrame {
    public enum FrameState {
        FREE, PENDING_DETECT, PENDING_RENDER, RENDING
    }

    public int index;
    public final WeakReference<FramePool> owner;// 不强引用FramePool实例
    public boolean released;
    public FrameState state;

    public long duration;
    public long timestamp;

    public EglWindowHelper stats;

    public RenderFrame(FramePool owner) {
        this.owner = new WeakReference<>(owner);
        stats = new EglWindowHelper();
    }

    public void reset() {
        index = -1;
        stats.reset(true);
    }

    public int getTexture() {
        return stats.textureId;
    }

    public int getWidth() {
        return stats.width;
    }

    public int getHeight() {
        return stats.height;
    }

    /**
     * Does nothing once the pool has been garbage collected; otherwise recycle removes the frame
     * from the render queue and frees it.
     */
    public void notifyOwner() {
        if (owner != null) {
            FramePool framePool = owner.get();
            if (framePool != null) {
                framePool.recycle(this);
            }
        }
    }
}
