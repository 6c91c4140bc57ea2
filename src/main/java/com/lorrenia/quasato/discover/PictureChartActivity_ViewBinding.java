/*
 * Finds PictureChartActivity's seven views under a root view and writes them into its fields. A
 * lookup fails when an id is missing or a view has the wrong type. unbind nulls the same fields,
 * and unlike the activity's own wiring, no listeners are set here.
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

public class PictureChartActivity_ViewBinding implements Unbinder {
    private PictureChartActivity target;

    /**
     * ButterKnife.bind(this) in onContentChanged reaches this constructor, so the content view is
     * already set on the decor view searched.
     */
    public PictureChartActivity_ViewBinding(PictureChartActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PictureChartActivity_ViewBinding(PictureChartActivity target, View source) {
        this.target = target;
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
        PictureChartActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the null check above catches a repeat call.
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
