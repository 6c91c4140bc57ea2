package com.lorrenia.quasato.user.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class SlideAnimUtils {


    /**
     * Slide out with animation and then set as GONE
     */
    public static void slideOutAndHide(final View view) {
        // Moves the view down by its own height. getHeight() is 0 before layout, so an unmeasured
        // view just ends up GONE with no visible motion.
        animateTranslationY(view, 0, view.getHeight(), View.VISIBLE, View.GONE);
    }

    /**
     * Slide in with animation and then set as VISIBLE
     */
    public static void slideInAndShow(final View view) {
        // Starts one full height below its place and slides back to 0. The view is made VISIBLE as
        // the animation begins.
        animateTranslationY(view, view.getHeight(), 0, View.VISIBLE, View.VISIBLE);
    }

    /**
     * Animate View Y translation from startY to endY.
     * A visibility of -1 leaves the view's visibility unchanged.
     */
    static void animateTranslationY(final View view, int startY, int endY, final int visibilityBeforeAnimation, final int visibilityAfterAnimation) {

        // Animates the "translationY" property by name. startY and endY are in pixels.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (visibilityBeforeAnimation != -1)
                    view.setVisibility(visibilityBeforeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (visibilityAfterAnimation != -1)
                    view.setVisibility(visibilityAfterAnimation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // The duration is a fixed 300 ms for both directions.
        animator.setDuration(300);
        animator.start();
    }
}
