/*
 * A transparent, clickable RelativeLayout that hosts one content view. It reports its own layout
 * passes and its window attach and detach events to at most one listener of each kind. The
 * package-private setters replace the current listener, and null turns those callbacks off. Each
 * callback runs after the matching superclass method.
 */
package com.lorrenia.quasato.general.view.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.f.s;

public class ShortcutsSnackbarLayout extends RelativeLayout {

    private View content;

    private OnLayoutChangeListener layoutChangeListener;
    private OnAttachStateChangeListener attachStateListener;

    public ShortcutsSnackbarLayout(Context context) {
        this(context, null);
    }

    public ShortcutsSnackbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable view consumes the touches it receives, so taps here do not reach views
        // underneath.
        setClickable(true);
        s.d(this, 1);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * A view that already has a parent is stored but not added, since adding it would throw
     * IllegalStateException.
     */
    protected void setContent(View content) {
        this.content = content;
        if (content.getParent() == null) {
            addView(content);
        }
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The listener gets this pass's bounds, relative to the parent, after the children have been
     * placed.
     */
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayoutChange(this, l, t, r, b);
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachStateListener != null) {
            attachStateListener.onViewAttached(this);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachStateListener != null) {
            attachStateListener.onViewDetached(this);
        }
    }

    public View getContent() {
        return content;
    }

    void setOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangeListener) {
        this.layoutChangeListener = onLayoutChangeListener;
    }

    void setOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        this.attachStateListener = listener;
    }

    interface OnLayoutChangeListener {
        void onLayoutChange(View view, int l, int t, int r, int b);
    }

    interface OnAttachStateChangeListener {
        void onViewAttached(View v);

        void onViewDetached(View v);
    }
}
