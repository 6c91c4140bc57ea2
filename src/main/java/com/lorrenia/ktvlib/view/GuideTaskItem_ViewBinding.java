/*
 * Looks up three child views by id and assigns them to GuideTaskItem's bound fields. unbind nulls
 * the fields and throws if it is called again. No click listeners are attached here.
 */
package com.lorrenia.ktvlib.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;

public class GuideTaskItem_ViewBinding implements Unbinder {
    private GuideTaskItem target;

    public GuideTaskItem_ViewBinding(GuideTaskItem target) {
        // The target view doubles as the root that is searched for its children.
        this(target, target);
    }

    public GuideTaskItem_ViewBinding(GuideTaskItem target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, so a subclass
        // layout without one of these ids fails during construction.
        target.mTxvContent = Utils.findRequiredViewAsType(source, R.id.txv_guide_task_content, "field 'mTxvContent'", TextView.class);
        target.mTxvExecute = Utils.findRequiredViewAsType(source, R.id.txv_guide_task_execute, "field 'mTxvExecute'", TextView.class);
        target.mIgvComplete = Utils.findRequiredViewAsType(source, R.id.igv_guide_task_complete, "field 'mIgvComplete'", ImageView.class);
    }

    @Override
    public void unbind() {
        GuideTaskItem target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
        this.target = null;

        target.mTxvContent = null;
        target.mTxvExecute = null;
        target.mIgvComplete = null;
    }
}
