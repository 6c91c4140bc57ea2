/*
 * Links SaveLocalFragment's three view fields to views looked up by id in the given root view, and
 * sends taps on the cancel view to clickCancle. unbind clears those fields and the click listener;
 * a second unbind throws.
 */
package com.lorrenia.recorder.recorderlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.quasato.general.view.RoundProgressBar;

public class SaveLocalFragment_ViewBinding implements Unbinder {
    private SaveLocalFragment target;

    private View cancelView;

    public SaveLocalFragment_ViewBinding(final SaveLocalFragment target, View source) {
        this.target = target;

        View view;
        // The quoted text names the field in the exception thrown if the view is missing or has
        // the wrong type.
        target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.iv_background_fragment_save_local, "field 'mIvBackground'", ImageView.class);
        target.mRpbProgress = Utils.findRequiredViewAsType(source, R.id.rpb_progress_fragment_save_local, "field 'mRpbProgress'", RoundProgressBar.class);
        view = Utils.findRequiredView(source, R.id.tv_cancle_fragment_save_local, "field 'mTvCancle' and method 'clickCancle'");
        target.mTvCancle = Utils.castView(view, R.id.tv_cancle_fragment_save_local, "field 'mTvCancle'", TextView.class);
        // Kept so unbind can remove the click listener after the fragment fields are cleared.
        cancelView = view;
        // DebouncingOnClickListener collapses rapid repeated taps into one clickCancle.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancle();
            }
        });
    }

    @Override
    public void unbind() {
        SaveLocalFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any further unbind call fail the check above.
        this.target = null;

        target.mIvBackground = null;
        target.mRpbProgress = null;
        target.mTvCancle = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
