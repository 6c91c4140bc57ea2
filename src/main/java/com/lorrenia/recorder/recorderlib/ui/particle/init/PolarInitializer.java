/*
 * Places each particle at a random point in a ring sector around the origin. It picks a radius and
 * a whole-degree angle, turns them into x and y offsets, and sets the rotation at right angles to
 * that direction.
 */
package com.lorrenia.recorder.recorderlib.ui.particle.init;

import com.lorrenia.recorder.recorderlib.ui.particle.Particle;

import java.util.Random;

// 距离初始化
public class PolarInitializer implements ParticleInitializer {

    // 最小值
    private float mMinRadius;

    // 最大值
    private float mMaxRadius;

    // 角度最小值
    private int mMinAngle;

    // 角度最大值
    private int mMaxAngle;

    public PolarInitializer(float minRadius, float maxRadius, int minAngle, int maxAngle) {
        this.mMinRadius = minRadius;
        this.mMaxRadius = maxRadius;
        this.mMinAngle = minAngle;
        this.mMaxAngle = maxAngle;

        // Negative bounds are raised by whole turns, e.g. -30 becomes 330, so both are
        // non-negative before the swap below puts them in order.
        while (this.mMinAngle < 0) {
            this.mMinAngle += 360;
        }
        while (this.mMaxAngle < 0) {
            this.mMaxAngle += 360;
        }
        if (this.mMinAngle > this.mMaxAngle) {
            int temp = this.mMinAngle;
            this.mMinAngle = this.mMaxAngle;
            this.mMaxAngle = temp;
        }
    }

    @Override
    public void initialize(Particle p, Random random) {
        float radius = random.nextFloat() * (mMaxRadius - mMinRadius) + mMinRadius;
        // nextInt covers min inclusive to max exclusive, so bounds 0 and 90 give 0..89; equal
        // bounds skip nextInt, which throws on a zero range.
        int angle = (mMaxAngle == mMinAngle) ? (mMinAngle) : random.nextInt(mMaxAngle - mMinAngle) + mMinAngle;
        double radians = Math.toRadians(angle);
        p.x = (float) (radius * Math.cos(radians));
        p.y = (float) (radius * Math.sin(radians));
        p.rotation = (angle + 90); // 旋转方向与运动方向垂直
    }
}
