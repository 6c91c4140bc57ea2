/*
 * Binds SplashActivity's launch views for ButterKnife. It finds the watch layout, launch image,
 * video surface, countdown text, skip area, logo, a second background view and the ad container,
 * and stores them in the activity's fields. Clicks on the image, the surface and the skip area are
 * connected to clickLunchImg, clickLunchVideo and clickSkip. The three clickable views are also
 * kept here, so unbind can detach their listeners before it clears every field.
 */
package com.lorrenia.quasato.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.framework.utils.performance.WatchFrameLayout;
import com.lorrenia.quasato.R;

public class SplashActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this serves as the already-cleared marker.
     */
    private SplashActivity target;

    private View viewLaunchBg;

    private View viewSurfaceLaunchBg;

    private View viewLaunchTiming;

    public SplashActivity_ViewBinding(SplashActivity activity) {
        // Searches the whole window by starting from the decor view.
        this(activity, activity.getWindow().getDecorView());
    }

    public SplashActivity_ViewBinding(final SplashActivity target, View source) {
        this.target = target;
        target.mWatchFrameLayout = Utils.findRequiredViewAsType(source, R.id.root_watch_layout, "field 'mWatchFrameLayout'", WatchFrameLayout.class);
        // A view that is both a field and a click target is found once, then cast to the field's
        // type, and the same reference is kept for unbind.
        View view = Utils.findRequiredView(source, R.id.iv_launch_bg, "field 'mLaunchImageView' and method 'clickLunchImg'");
        target.mLaunchImageView = Utils.castView(view, R.id.iv_launch_bg, "field 'mLaunchImageView'", ImageView.class);
        this.viewLaunchBg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLunchImg();
            }
        });
        view = Utils.findRequiredView(source, R.id.surfaceview_launch_bg, "field 'mSurfaceView' and method 'clickLunchVideo'");
        target.mSurfaceView = Utils.castView(view, R.id.surfaceview_launch_bg, "field 'mSurfaceView'", SurfaceView.class);
        this.viewSurfaceLaunchBg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLunchVideo();
            }
        });
        target.timingText = Utils.findRequiredViewAsType(source, R.id.launch_timing_count, "field 'timingText'", TextView.class);
        // timingView is stored as a plain View, so no cast is made.
        view = Utils.findRequiredView(source, R.id.ll_launch_timing, "field 'timingView' and method 'clickSkip'");
        target.timingView = view;
        this.viewLaunchTiming = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSkip();
            }
        });
        target.mLaunchLogo = Utils.findRequiredViewAsType(source, R.id.iv_launch_logo, "field 'mLaunchLogo'", ImageView.class);
        // Also kept as a plain View with no type check.
        target.mIvLaunchBgTvp = Utils.findRequiredView(source, R.id.iv_launch_bg_tvp, "field 'mIvLaunchBgTvp'");
        target.mFlAdContainer = Utils.findRequiredViewAsType(source, R.id.fl_adcontainer_activity_splash, "field 'mFlAdContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        SplashActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.mWatchFrameLayout = null;
            target.mLaunchImageView = null;
            target.mSurfaceView = null;
            target.timingText = null;
            target.timingView = null;
            target.mLaunchLogo = null;
            target.mIvLaunchBgTvp = null;
            target.mFlAdContainer = null;
            // Detaching these listeners stops the views from keeping the activity reachable after
            // unbind.
            this.viewLaunchBg.setOnClickListener(null);
            this.viewLaunchBg = null;
            this.viewSurfaceLaunchBg.setOnClickListener(null);
            this.viewSurfaceLaunchBg = null;
            this.viewLaunchTiming.setOnClickListener(null);
            this.viewLaunchTiming = null;
        } else {
            // Reached on a second unbind call.
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
