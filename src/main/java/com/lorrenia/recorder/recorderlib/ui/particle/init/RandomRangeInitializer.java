/*
 * Gives each particle a size drawn from the configured minimum up to, but not including, the
 * maximum.
 */
package com.lorrenia.recorder.recorderlib.ui.particle.init;

import com.lorrenia.recorder.recorderlib.ui.particle.Particle;

import java.util.Random;

/**
 * 对粒子的大小进行随机化，在最大值和最小值之间
 */
public class RandomRangeInitializer implements ParticleInitializer {

    // 最小值
    private float mMinValue;

    // 最大值
    private float mMaxValue;

    public RandomRangeInitializer(float minValue, float maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    /**
     * 在最大值和最小值之间随机生成粒子的大小
     *
     * @param p      粒子
     * @param random 随机数
     */
    @Override
    public void initialize(Particle p, Random random) {
        // nextFloat lies in [0, 1), so bounds 2 and 6 with a draw of 0.5 give a size of 4.
        p.size = random.nextFloat() * (mMaxValue - mMinValue) + mMinValue;
    }
}
