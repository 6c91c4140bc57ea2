/*
 * Wires RecordingPermissionFragment's views: the constructor finds the camera layout and both
 * buttons in the inflated view, stores the layout in the fragment, and routes debounced clicks to
 * clickBack and clickOK. unbind reverses this and may be called only once.
 */
package com.lorrenia.quasato.general.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.general.R;

public final class RecordingPermissionFragment_ViewBinding implements Unbinder {
    private RecordingPermissionFragment target;
    private View okView;
    private View backView;

    public RecordingPermissionFragment_ViewBinding(RecordingPermissionFragment target, View source) {
        this.target = target;
        // The findRequired helpers throw if the id is absent from the view, naming the field or
        // method in the message.
        target.lytPermissionCamera = Utils.findRequiredViewAsType(source, R.id.permission_camera_layout, "field 'lytPermissionCamera'", RelativeLayout.class);
        View view;
        backView = view = Utils.findRequiredView(source, R.id.permissionBackIv, "method 'clickBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });

        okView = view = Utils.findRequiredView(source, R.id.permissionOkTv, "method 'clickOK'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOK();
            }
        });
    }

    @Override
    public void unbind() {
        RecordingPermissionFragment target = this.target;
        // A second unbind throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lytPermissionCamera = null;

        // Removing the click listeners stops later taps from calling back into the fragment after
        // unbinding.
        backView.setOnClickListener(null);
        backView = null;

        okView.setOnClickListener(null);
        okView = null;
    }
}
