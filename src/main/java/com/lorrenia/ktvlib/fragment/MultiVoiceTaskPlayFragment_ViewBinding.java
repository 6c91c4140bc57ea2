/*
 * Binds the single UserTaskView of MultiVoiceTaskPlayFragment from a layout and clears it again;
 * the lookup throws IllegalStateException if user_task_layout is missing or is not a UserTaskView.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.online.view.UserTaskView;

public class MultiVoiceTaskPlayFragment_ViewBinding implements Unbinder {
    private MultiVoiceTaskPlayFragment target;

    public MultiVoiceTaskPlayFragment_ViewBinding(MultiVoiceTaskPlayFragment target, View source) {
        this.target = target;

        target.mUserTaskView = Utils.findRequiredViewAsType(source, R.id.user_task_layout, "field 'mUserTaskView'", UserTaskView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MultiVoiceTaskPlayFragment target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mUserTaskView = null;
    }
}
