/*
 * Butter Knife binding for LabelBinder.ViewHolder: the constructor finds R.id.rcc_sublist in the
 * item view and assigns it to the holder's sublist field, failing if the view is absent or not a
 * RecyclerView, and unbind clears that field again.
 */
package com.lorrenia.quasato.general.binder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.general.R;

public final class LabelBinder$ViewHolder_ViewBinding implements Unbinder {

    private LabelBinder.ViewHolder target;

    @UiThread
    public LabelBinder$ViewHolder_ViewBinding(LabelBinder.ViewHolder target, View source) {
        this.target = target;
        target.sublist = Utils.findRequiredViewAsType(source, R.id.rcc_sublist, "field 'sublist'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LabelBinder.ViewHolder target = this.target;
        // Unbind may run only once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.sublist = null;

    }
}
