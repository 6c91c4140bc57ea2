/*
 * Connects the activity's layout views to its fields and routes five clickable views to its single
 * onClick, which tells them apart by view id. The one-argument constructor searches the activity's
 * whole window. Every lookup is required, so a missing id fails binding with a message that names
 * the field or method. unbind reverses the work once: it nulls the fields, removes the listeners,
 * and throws if called a second time.
 */
package com.lorrenia.recorder.recorderlib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.general.recorder.ui.PlayButton;

public class SMDistortionToolActivity_ViewBinding implements Unbinder {
    private SMDistortionToolActivity target;

    private View recordBtnView;
    private View retryView;
    private View goodView;
    private View notGoodView;
    private View backView;

    public SMDistortionToolActivity_ViewBinding(SMDistortionToolActivity target) {
        // The decor view is the root, so the lookups cover the whole window installed by
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public SMDistortionToolActivity_ViewBinding(final SMDistortionToolActivity target, View source) {
        this.target = target;

        View view;
        target.audioBgImg = Utils.findRequiredViewAsType(source, R.id.audio_bg_img, "field 'audioBgImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.record_btn, "field 'recordBtn' and method 'onClick'");
        target.recordBtn = Utils.castView(view, R.id.record_btn, "field 'recordBtn'", PlayButton.class);
        // The raw view is kept apart from the field so unbind can remove its listener after the
        // field is nulled.
        recordBtnView = view;
        // A DebouncingOnClickListener drops a second click that arrives before clicks are re-enabled
        // on the main thread, so a double tap does not start two modes.
        recordBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.tvCurDebugging = Utils.findRequiredViewAsType(source, R.id.tv_distortion_current_debugging, "field 'tvCurDebugging'", TextView.class);
        target.tvCurDebuggingProgress =
                Utils.findRequiredViewAsType(source, R.id.tv_distortion_debug_progress, "field 'tvCurDebuggingProgress'",
                        TextView.class);
        // Bound as a field only, with no click listener.
        target.rlEvaluation = Utils.findRequiredView(source, R.id.rl_distortion_evaluation, "field 'rlEvaluation'");
        view = Utils.findRequiredView(source, R.id.rl_distortion_retry, "field 'rlRetryDebug' and method 'onClick'");
        // The retry view is both a field and a click source. On it, onClick restarts from the
        // first mode.
        target.rlRetryDebug = view;
        retryView = view;
        retryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_distortion_good, "field 'btnGood' and method 'onClick'");
        target.btnGood = Utils.castView(view, R.id.img_distortion_good, "field 'btnGood'", ImageView.class);
        goodView = view;
        goodView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_distortion_not_good, "field 'btnNotGood' and method 'onClick'");
        target.btnNotGood = Utils.castView(view, R.id.img_distortion_not_good, "field 'btnNotGood'",
                ImageView.class);
        notGoodView = view;
        notGoodView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // back_img has no field. It is kept only in backView so that unbind can remove its
        // listener.
        view = Utils.findRequiredView(source, R.id.back_img, "method 'onClick'");
        backView = view;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        SMDistortionToolActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.audioBgImg = null;
        target.recordBtn = null;
        target.tvCurDebugging = null;
        target.tvCurDebuggingProgress = null;
        target.rlEvaluation = null;
        target.rlRetryDebug = null;
        target.btnGood = null;
        target.btnNotGood = null;

        // Removing the listeners drops the anonymous classes, which hold the captured activity.
        recordBtnView.setOnClickListener(null);
        recordBtnView = null;
        retryView.setOnClickListener(null);
        retryView = null;
        goodView.setOnClickListener(null);
        goodView = null;
        notGoodView.setOnClickListener(null);
        notGoodView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
