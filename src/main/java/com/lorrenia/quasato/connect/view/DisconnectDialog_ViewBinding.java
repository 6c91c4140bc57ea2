/*
 * Wires DisconnectDialog to its inflated layout: the constructor looks up the icon and title views
 * into the dialog's fields and attaches click listeners that call cancel and disconnect. unbind
 * reverses this, clearing the fields and listeners so the views and the dialog no longer reference
 * each other.
 */
package com.lorrenia.quasato.connect.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class DisconnectDialog_ViewBinding implements Unbinder {
    private DisconnectDialog target;

    private View cancelView;
    private View disconnectView;

    public DisconnectDialog_ViewBinding(final DisconnectDialog target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent from the source view; the string names
        // the field or method in that error.
        target.mImgDisconnectIcon = Utils.findRequiredViewAsType(source, R.id.img_disconnect, "field 'mImgDisconnectIcon'", ImageView.class);
        target.mTvDisconnectTitle = Utils.findRequiredViewAsType(source, R.id.tv_disconnect_title, "field 'mTvDisconnectTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_disconnect_cancel, "method 'cancel'");
        cancelView = view;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a
        // rapid double tap does not run cancel or disconnect twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_disconnect, "method 'disconnect'");
        disconnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.disconnect();
            }
        });
    }

    @Override
    public void unbind() {
        DisconnectDialog target = this.target;
        // A second unbind throws, because target is nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgDisconnectIcon = null;
        target.mTvDisconnectTitle = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        disconnectView.setOnClickListener(null);
        disconnectView = null;
    }
}
