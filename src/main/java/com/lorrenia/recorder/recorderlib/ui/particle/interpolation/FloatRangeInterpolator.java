/*
 * Drives a particle's size over time. Before the start time it holds the start value, and after
 * the end time it holds the end value. In between, the elapsed fraction of the window goes through
 * an Android Interpolator and is mapped onto the value range.
 */
package com.lorrenia.recorder.recorderlib.ui.particle.interpolation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lorrenia.recorder.recorderlib.ui.particle.Particle;

/**
 * 给定范围更新动画粒子大小
 */
public class FloatRangeInterpolator implements ParticleUpdater {

    // 动画初始值
    private float startValue;
    // 动画结束值
    private float endValue;
    // 动画起始时长
    private long startTime;
    // 动画结束时长
    private long endTime;
    // 动画持续时长
    private long duration;
    /**
     * Signed span of values, negative when the size shrinks; computed once so update only
     * multiplies.
     */
    private float delta;
    // 动画插值器
    private Interpolator interpolator;

    public FloatRangeInterpolator(float a, float b, long start, long end, Interpolator interpolator) {
        startValue = a;
        endValue = b;
        startTime = start;
        endTime = end;
        duration = endTime - startTime;
        delta = endValue - startValue;
        this.interpolator = interpolator;
    }

    public FloatRangeInterpolator(float a, float b, long start, long end) {
        // Linear interpolation makes the size change at a constant rate across the window.
        this(a, b, start, end, new LinearInterpolator());
    }

    /**
     * 刷新动画粒子大小
     *
     * @param p        粒子
     * @param milisecondes 动画的时间
     */
    @Override
    public void update(Particle p, long milisecondes) {
        if (milisecondes < startTime) {
            p.size = startValue;
        } else if (milisecondes > endTime) {
            p.size = endValue;
        } else {
            // Fraction of the window elapsed, e.g. start 100, end 600 and time 350 give 0.5, which
            // linearly puts the size halfway between the two values.
            float interpolationTime = (milisecondes - startTime) * 1.0f / duration;
            float interpolationValue = interpolator.getInterpolation(interpolationTime);
            p.size = startValue + delta * interpolationValue;
        }
    }
}
