/*
 * Binds SingCountDownActivity's tip text view and routes the start and cancel buttons to
 * clickStartSing and clickCancel, whose OnClick annotations carry no ids themselves. It follows
 * the same ButterKnife pattern as the search-room binding, and unbind, allowed once, nulls the
 * text field and removes both listeners.
 */
package com.lorrenia.ktvlib;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SingCountDownActivity_ViewBinding implements Unbinder {
    private SingCountDownActivity target;

    private View singStartView;
    private View singCancelView;

    public SingCountDownActivity_ViewBinding(SingCountDownActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SingCountDownActivity_ViewBinding(final SingCountDownActivity target, View source) {
        this.target = target;

        View view;
        // The tip view must be in the layout or binding throws; onCreate's first setText relies on
        // this field.
        target.countDownView = Utils.findRequiredViewAsType(source, R.id.sing_tips, "field 'countDownView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.sing_start, "method 'clickStartSing'");
        singStartView = view;
        // Debounced, so a quick double tap on start runs clickStartSing once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickStartSing(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sing_cancel, "method 'clickCancel'");
        singCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel(v);
            }
        });
    }

    @Override
    public void unbind() {
        SingCountDownActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.countDownView = null;

        // Listeners are cleared so the buttons no longer reference the activity after unbind.
        singStartView.setOnClickListener(null);
        singStartView = null;
        singCancelView.setOnClickListener(null);
        singCancelView = null;
    }
}
