/*
 * Reuses a fixed set of RenderFrame objects through three deques (free, waiting for detection and
 * waiting for render) so that no frame is allocated per image. A producer calls acquire, which
 * moves a free frame straight into the detect queue. A consumer calls takeLatest to get the newest
 * one, then submitForRender, and the frame comes back through recycle or release. Every method
 * locks on the pool, so calls from different threads are serialized.
 */
package com.lorrenia.stvideosdk.core.preview;

import com.lorrenia.stvideosdk.core.model.RenderFrame;

import java.util.ArrayDeque;
import java.util.Deque;

public class FramePool {
    /**
     * Also serves as the pool size, because the constructor creates this many frames.
     */
    private static final int DETECT_FRAME_LATENCY = 2;
    private static final int RENDER_FRAME_LATENCY = 2;

    private final Deque<RenderFrame> freeFrames = new ArrayDeque<>();
    private final Deque<RenderFrame> detectQueue = new ArrayDeque<>();
    private final Deque<RenderFrame> renderQueue = new ArrayDeque<>();

    public FramePool() {
        for (int i = 0; i < DETECT_FRAME_LATENCY; ++i) {
            release(new RenderFrame(this));
        }
    }

    /**
     * Returns null when every frame is taken, so the caller has to skip that image.
     */
    public RenderFrame acquire() {
        synchronized (this) {
            RenderFrame frame = null;
            if (!freeFrames.isEmpty()) {
                frame = freeFrames.poll();
                if (frame != null) {
                    frame.state = RenderFrame.FrameState.PENDING_DETECT;
                    detectQueue.add(frame);
                }
            }
            return frame;
        }
    }

    public void release(RenderFrame frame) {
        synchronized (this) {
            frame.state = RenderFrame.FrameState.FREE;
            // The contains check keeps a frame from being listed twice when it is released again,
            // for example by reset after recycle.
            if (!freeFrames.contains(frame)) {
                freeFrames.add(frame);
            }
        }
    }

    public RenderFrame takeLatest() {
        synchronized (this) {
            // 把不是最近一帧的移除并释放
            while (detectQueue.size() > RENDER_FRAME_LATENCY - 1) {
                release(detectQueue.poll());
            }
            return detectQueue.poll();
        }
    }

    public void submitForRender(RenderFrame frame) {
        synchronized (this) {
            frame.state = RenderFrame.FrameState.PENDING_RENDER;
            if (!renderQueue.contains(frame)) {
                renderQueue.add(frame);
            }
        }
    }

    public void recycle(RenderFrame frame) {
        synchronized (this) {
            renderQueue.remove(frame);
            release(frame);
        }
    }

    public void reset() {
        synchronized (this) {
            while (true) {
                RenderFrame frame = detectQueue.poll();
                if (frame == null) {
                    break;
                }
                release(frame);
            }

            while (true) {
                RenderFrame frame = renderQueue.poll();
                if (frame == null) {
                    break;
                }
                release(frame);
            }
        }

        // Runs after every queued frame is back in the free list, so each free frame has its index
        // set to -1 and its stats reset.
        synchronized (this) {
            for (RenderFrame frame : freeFrames) {
                frame.reset();
            }
        }
    }
}
