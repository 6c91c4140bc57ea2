package com.lorrenia.recorder.recorderlib.ui.particle.interpolation;

import com.lorrenia.recorder.recorderlib.ui.particle.Particle;

/**
 * 动画更新
 */
public interface ParticleUpdater {
    /**
     * 更新动画粒子
     *
     * @param p           粒子
     * @param miliseconds 动画的时间
     */
    void update(Particle p, long miliseconds);
}
