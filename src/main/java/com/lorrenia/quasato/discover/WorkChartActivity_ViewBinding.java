/*
 * Binds WorkChartActivity's seven view fields by id and clears them again. Construction looks up
 * each id under a source view, which is the window's decor view when only the activity is given,
 * and assigns the result to the matching field. unbind then sets every field to null, so it must
 * come after binding and run only once.
 */
package com.lorrenia.quasato.discover;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class WorkChartActivity_ViewBinding implements Unbinder {
    private WorkChartActivity target;

    public WorkChartActivity_ViewBinding(WorkChartActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public WorkChartActivity_ViewBinding(WorkChartActivity target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, when the id is absent from the layout or
        // has another type, so a layout change breaks construction rather than a later use.
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        target.mImbBackward = Utils.findRequiredViewAsType(source, R.id.imb_backward, "field 'mImbBackward'", ImageButton.class);
        target.txtSwitchProvince = Utils.findRequiredViewAsType(source, R.id.txt_switch_province, "field 'txtSwitchProvince'", ImageView.class);
        target.mLytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'mLytError'");
        target.mLytLoading = Utils.findRequiredView(source, R.id.lyt_loading, "field 'mLytLoading'");
        target.mLytRefresh = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'mLytRefresh'");
        target.mRccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'mRccList'", TypeRecyclerView.class);
    }

    @Override
    public void unbind() {
        WorkChartActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtTitle = null;
        target.mImbBackward = null;
        target.txtSwitchProvince = null;
        target.mLytError = null;
        target.mLytLoading = null;
        target.mLytRefresh = null;
        target.mRccList = null;
    }
}
