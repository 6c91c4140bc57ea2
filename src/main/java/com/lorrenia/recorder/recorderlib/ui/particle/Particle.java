package com.lorrenia.recorder.recorderlib.ui.particle;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lorrenia.recorder.recorderlib.ui.particle.interpolation.ParticleUpdater;

import java.util.List;

/**
 * One particle of a ParticleEmitter. The initializers set its velocity (x, y, in px per ms), its
 * direction (rotation, degrees) and its scale (size); the updaters change its scale and alpha
 * (0..255) over its life.
 */
public class Particle {
    public float x;
    public float y;
    public float rotation;
    public float size = 1f;
    public int alpha = 255;

    private float originX;
    private float originY;
    private long startTime;
    private long timeToLive;
    private float currentX;
    private float currentY;

    /** Starts the particle at (originX, originY) at time startTime (ms of the emitter's clock). */
    void activate(float originX, float originY, long startTime, long timeToLive) {
        this.originX = originX;
        this.originY = originY;
        this.startTime = startTime;
        this.timeToLive = timeToLive;
        this.currentX = originX;
        this.currentY = originY;
    }

    /** Moves the particle to time now and applies the updaters; false once its life is over. */
    boolean update(long now, List<ParticleUpdater> updaters) {
        long age = now - startTime;
        if (age > timeToLive) {
            return false;
        }
        currentX = originX + x * age;
        currentY = originY + y * age;
        for (ParticleUpdater updater : updaters) {
            updater.update(this, age);
        }
        return true;
    }

    /** Draws the drawable centred on the particle, baseSize px wide at scale 1. */
    void draw(Canvas canvas, Drawable drawable, int baseSize) {
        int half = Math.max(1, (int) (baseSize * size / 2));
        drawable.setBounds((int) currentX - half, (int) currentY - half, (int) currentX + half, (int) currentY + half);
        drawable.setAlpha(Math.max(0, Math.min(255, alpha)));
        canvas.save();
        canvas.rotate(rotation, currentX, currentY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
