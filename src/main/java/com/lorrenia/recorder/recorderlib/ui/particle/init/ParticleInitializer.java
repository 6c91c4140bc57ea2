package com.lorrenia.recorder.recorderlib.ui.particle.init;

import com.lorrenia.recorder.recorderlib.ui.particle.Particle;

import java.util.Random;

/**
 * Sets a particle's starting fields, using the supplied Random for any randomness.
 */
public interface ParticleInitializer {
    /**
     * 初始化粒子
     *
     * @param p      粒子
     * @param random 随机数
     */
    void initialize(Particle p, Random random);
}
