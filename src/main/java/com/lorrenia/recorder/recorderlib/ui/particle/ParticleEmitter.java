package com.lorrenia.recorder.recorderlib.ui.particle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.recorder.recorderlib.ui.particle.init.ParticleInitializer;
import com.lorrenia.recorder.recorderlib.ui.particle.init.PolarInitializer;
import com.lorrenia.recorder.recorderlib.ui.particle.init.RandomRangeInitializer;
import com.lorrenia.recorder.recorderlib.ui.particle.interpolation.ParticleUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Sprays particles (a drawable) over a parent view: for a while it emits them at a rate from a
 * point of an anchor view; each lives timeToLive ms, moving at its initial velocity while its
 * updaters change it. The particles are drawn on a layer added to the parent and removed when the
 * last one is gone.
 */
public class ParticleEmitter {
    private final ViewGroup parentView;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final List<ParticleInitializer> initializers = new ArrayList<>();
    private final List<ParticleUpdater> updaters = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();

    public ParticleEmitter(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        this.parentView = parentView;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
    }

    /** Each particle gets a scale between min and max. */
    public void setScaleRange(float min, float max) {
        initializers.add(new RandomRangeInitializer(min, max));
    }

    /** Each particle gets a speed (px per ms) and a direction (degrees) between these bounds. */
    public void setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        initializers.add(new PolarInitializer(speedMin, speedMax, minAngle, maxAngle));
    }

    public void addModifier(ParticleUpdater updater) {
        updaters.add(updater);
    }

    /**
     * Emits particlesPerSecond particles a second for emittingTime ms, at most maxParticles in all,
     * from the point of anchor at percent of its progress scale (pixelsPerPercent px a percent),
     * half-way down; a particle is size px wide at scale 1.
     */
    public void emit(View anchor, int particlesPerSecond, long emittingTime, float pixelsPerPercent, float percent, int size) {
        if (drawable == null || anchor == null) {
            return;
        }
        Rect anchorRect = new Rect(0, 0, anchor.getWidth(), anchor.getHeight());
        if (anchor != parentView) {
            try {
                parentView.offsetDescendantRectToMyCoords(anchor, anchorRect);
            } catch (IllegalArgumentException e) {
                // The anchor is not inside the parent: nothing to emit from.
                return;
            }
        }
        final float originX = anchorRect.left + pixelsPerPercent * percent;
        final float originY = anchorRect.centerY();
        final ParticleLayer layer = new ParticleLayer(parentView.getContext(), Math.max(1, size));
        parentView.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ValueAnimator clock = ValueAnimator.ofInt(0, 1);
        clock.setDuration(emittingTime + timeToLive);
        final float perMs = particlesPerSecond / 1000f;
        emitted = 0;
        clock.addUpdateListener(animation -> {
            long now = animation.getCurrentPlayTime();
            // Particles due by now (never more than maxParticles in all) start at the origin.
            long due = Math.min(maxParticles, (long) (Math.min(now, emittingTime) * perMs) + 1);
            while (emitted < due) {
                Particle p = new Particle();
                for (ParticleInitializer initializer : initializers) {
                    initializer.initialize(p, random);
                }
                p.activate(originX, originY, now, timeToLive);
                particles.add(p);
                emitted++;
            }
            Iterator<Particle> iterator = particles.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().update(now, updaters)) {
                    iterator.remove();
                }
            }
            layer.invalidate();
        });
        clock.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                particles.clear();
                parentView.removeView(layer);
            }
        });
        clock.start();
    }

    private long emitted;

    /** The layer the particles are drawn on. */
    private final class ParticleLayer extends View {
        private final int baseSize;

        ParticleLayer(Context context, int baseSize) {
            super(context);
            this.baseSize = baseSize;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle p : particles) {
                p.draw(canvas, drawable, baseSize);
            }
        }
    }
}
