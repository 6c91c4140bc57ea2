/*
 * Applies the same time-window scheme to a particle's alpha. It holds the start value before the
 * window and the end value after it, and interpolates between them inside it.
 */
package com.lorrenia.recorder.recorderlib.ui.particle.interpolation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lorrenia.recorder.recorderlib.ui.particle.Particle;

/**
 * 给定范围更新动画粒子alpha透明度
 */
public class IntRangeInterpolator implements ParticleUpdater {

    // 动画初始值
    private int startValue;
    // 动画结束值
    private int endValue;
    // 动画起始时间
    private long startTime;
    // 动画结束时间
    private long endTime;
    // 动画持续时间
    private float duration;
    /**
     * Signed span kept as a float so the interpolated step is not rounded before it is added.
     */
    private float delta;
    // 动画插值器
    private Interpolator interpolator;

    public IntRangeInterpolator(int a, int b, long start, long end, Interpolator interpolator) {
        startValue = a;
        endValue = b;
        startTime = start;
        endTime = end;
        // Stored as a float so the division in update is floating-point rather than integer.
        duration = endTime - startTime;
        delta = endValue - startValue;
        this.interpolator = interpolator;
    }

    public IntRangeInterpolator(int a, int b, long start, long end) {
        this(a, b, start, end, new LinearInterpolator());
    }

    /**
     * 刷新动画粒子alpha透明度
     *
     * @param p        粒子
     * @param milisecondes 动画的时间
     */
    @Override
    public void update(Particle p, long milisecondes) {
        if (milisecondes < startTime) {
            p.alpha = startValue;
        } else if (milisecondes > endTime) {
            p.alpha = endValue;
        } else {
            float interpolationTime = (milisecondes - startTime) * 1.0f / duration;
            float interpolationValue = interpolator.getInterpolation(interpolationTime);
            // The cast truncates toward zero, e.g. 255 to 0 at a fraction of 0.3 gives 255 - 76.5
            // = 178.5, stored as 178.
            p.alpha = (int) (startValue + delta * interpolationValue);
        }
    }
}
