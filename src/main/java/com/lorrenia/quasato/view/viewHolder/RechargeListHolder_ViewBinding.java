/*
 * Sets a RechargeListHolder's title field from the txt_title view and its mBtnRecharge field from
 * the txt_description view in the given row. unbind clears both fields and rejects a second call.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class RechargeListHolder_ViewBinding implements Unbinder {
    private RechargeListHolder target;

    public RechargeListHolder_ViewBinding(RechargeListHolder target, View source) {
        this.target = target;

        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        // Each lookup fails with an error naming the field if the id is missing or the view is not
        // a TextView.
        target.mBtnRecharge = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'mBtnRecharge'", TextView.class);
    }

    @Override
    public void unbind() {
        RechargeListHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtTitle = null;
        target.mBtnRecharge = null;
    }
}
