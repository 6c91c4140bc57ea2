/*
 * Stand-in for SVGAPlayer's view (com.opensource.svgaplayer, not served by the registry; see
 * SVGAParser.java). An ImageView that keeps the loop count and the callback; with no engine to play
 * frames, a started animation ends at once: the callback hears onFinished (on the main thread) and
 * the image is cleared when clearsAfterStop is set.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            stopAnimation(clearsAfterStop);
            if (callback != null) callback.onFinished();
        });
    }

    public void stopAnimation(boolean clear) {
        if (clear) setImageDrawable(null);
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    /** Nothing plays here, so there is nothing to hold. */
    public void pauseAnimation() {
    }

    /** A started animation ends at once here, so none is ever running. */
    public boolean isAnimating() {
        return false;
    }
}
