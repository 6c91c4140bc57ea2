/*
 * Forwards the three SurfaceView holder events to a narrower PreviewCallback, and can pin the
 * measured size. The view registers itself with its own holder when it is constructed, so no
 * caller has to. The surfaceCreated flag is the only state that the holder events and setCallback
 * share. setCallback(null) stops all events.
 */
package com.lorrenia.quasato.live.video.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface that a recording or live preview draws into. It tells its one PreviewCallback when
 * the surface comes, changes size and goes; a callback set while a surface exists is told of it at
 * once. setWidthHeight fixes the view's size (0 or less: the layout decides).
 */
public class SMRecordingPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    public interface PreviewCallback {
        void onSurfaceAvailable(Surface surface, int width, int height);

        void onSurfaceSizeChanged(int width, int height);

        void onSurfaceDestroyed();
    }

    private PreviewCallback callback;
    private boolean surfaceCreated;
    private int fixedWidth;
    private int fixedHeight;

    public SMRecordingPreviewView(Context context) {
        this(context, null);
    }

    public SMRecordingPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCallback(PreviewCallback callback) {
        this.callback = callback;
        // Needs both the flag and a valid surface. The sizes are the view's laid-out width and
        // height, which are 0 before the first layout.
        if (callback != null && surfaceCreated && getHolder().getSurface().isValid()) {
            callback.onSurfaceAvailable(getHolder().getSurface(), getWidth(), getHeight());
        }
    }

    public boolean isSurfaceCreated() {
        return surfaceCreated;
    }

    public void setWidthHeight(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both must be positive: setWidthHeight(720, 0) falls back to the parent's specs. A fixed
        // size ignores the specs, so it may exceed the parent.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        if (callback != null) {
            // Passes the view's size, not the surface's; surfaceChanged then delivers the
            // surface's own size.
            callback.onSurfaceAvailable(holder.getSurface(), getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) {
            callback.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the callback runs, so a setCallback from inside onSurfaceDestroyed does
        // not replay the departing surface.
        surfaceCreated = false;
        if (callback != null) {
            callback.onSurfaceDestroyed();
        }
    }
}
