package com.lorrenia.quasato.general.view.guideview;

import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.quasato.general.R;

/**
 * A guide shown over a screen. Its view carries the tag {@code GuideViewTarget.class} (so a
 * screen can find it) and, under {@code R.id.glide_custom_view_target_tag}, this target (so back
 * can dismiss it).
 */
public class GuideViewTarget {

    private final View guideView;

    public GuideViewTarget(View guideView) {
        this.guideView = guideView;
        guideView.setTag(GuideViewTarget.class);
        guideView.setTag(R.id.glide_custom_view_target_tag, this);
    }

    /** Takes the guide off the screen. */
    public void dismiss() {
        if (guideView.getParent() instanceof ViewGroup) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
        }
    }
}
