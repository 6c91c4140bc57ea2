/*
 * Connects CommentInputView's four bound fields to views found in the inflated layout, and routes
 * clicks on the send container to onViewClicked through a debouncing listener. unbind nulls those
 * fields and removes the click listener, and calling it a second time throws. The constructor must
 * run after the layout is inflated, because every lookup is required.
 */
package com.lorrenia.ktvlib.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;

public class CommentInputView_ViewBinding implements Unbinder {
    private CommentInputView target;

    private View clickTarget;

    public CommentInputView_ViewBinding(CommentInputView target) {
        // This form uses the target itself as the root whose children are searched.
        this(target, target);
    }

    public CommentInputView_ViewBinding(final CommentInputView target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view has the wrong type, and the
        // quoted description appears in the error message.
        target.mDanmuBox = Utils.findRequiredViewAsType(source, R.id.cb_danmu, "field 'mDanmuBox'", CheckBox.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.fl_send_container, "field 'mContainer' and method 'onViewClicked'");
        target.mContainer = Utils.castView(view, R.id.fl_send_container, "field 'mContainer'", FrameLayout.class);
        // Kept so that unbind can detach the listener from this exact view.
        clickTarget = view;
        // DebouncingOnClickListener drops a click that arrives right after another, so a rapid
        // double tap sends only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mGiftImage = Utils.findRequiredViewAsType(source, R.id.fl_gift_image, "field 'mGiftImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommentInputView target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
        this.target = null;

        target.mDanmuBox = null;
        target.mEditText = null;
        target.mContainer = null;
        target.mGiftImage = null;

        // The click listener is detached so that the container no longer calls into the target
        // after unbinding.
        clickTarget.setOnClickListener(null);
        clickTarget = null;
    }
}
