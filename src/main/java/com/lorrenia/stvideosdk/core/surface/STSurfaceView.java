/*
 * A surface view that registers itself as its own holder's callback and passes surface changes and
 * destruction on to one SurfaceCallback. Every read and write of the callback, the holder and the
 * size happens under the view's monitor. This lets setSurfaceCallback run on a different thread
 * from the surface callbacks. A callback attached after a valid surface exists is told about it at
 * once, using the size stored by the last surfaceChanged.
 */
package com.lorrenia.stvideosdk.core.surface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorrenia.stvideosdk.core.util.Logger;

public class STSurfaceView extends SurfaceView implements SurfaceHolder.Callback2 {
    private SurfaceCallback callback;
    private SurfaceHolder holder;
    /**
     * The last size from surfaceChanged, kept so that a callback attached later can be given it.
     */
    private int width, height;

    public STSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public STSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.log("surfaceCreated()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                               int width, int height) {
        Logger.log("surfaceChanged()-->>width = " + width + ", height = "
                + height);
        synchronized (STSurfaceView.this){
            this.width = width;
            this.height = height;
            // The holder is stored only here, so setSurfaceCallback sends no notice before the
            // first surfaceChanged.
            this.holder = surfaceHolder;
            if (this.callback != null) {
                this.callback.onSurfaceChanged(this.holder.getSurface(), width, height);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.log("surfaceDestroyed()");
        synchronized (STSurfaceView.this){
            if (this.callback != null) {
                this.callback.onSurfaceDestroyed(holder.getSurface());
            }
            // Clearing the holder stops setSurfaceCallback from replaying a surface that has been
            // destroyed.
            this.holder = null;
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        synchronized (STSurfaceView.this){
            // Passing null detaches the listener, and no notice is sent.
            if(callback == null){
                this.callback = null;
            }else{
                this.callback = callback;
                // notify right away if a valid surface already exists
                if(this.holder != null && this.holder.getSurface() != null && this.holder.getSurface().isValid()){
                    this.callback.onSurfaceChanged(holder.getSurface(), width, height);
                }
            }
        }
    }
}
