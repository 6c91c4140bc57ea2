/*
 * Butter Knife view binding for StarLightRankActivity. The constructor looks up required views by
 * id in the source view, assigns them to the activity's fields and attaches debounced click
 * listeners that all forward to onViewClicked. It also reads one pixel dimension into
 * mTitleScrollMax. The four click targets are kept in fields so that unbind can detach their
 * listeners. unbind also nulls the activity's view fields and is meant to run once; a second call
 * throws IllegalStateException. Binding has to happen after the activity's layout is in place,
 * because a required view that is missing makes the lookup fail.
 */
package com.lorrenia.quasato.live.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

/**
 * Pairs one activity instance with the views bound to it; the target field doubles as the "still
 * bound" flag checked by unbind.
 */
public class StarLightRankActivity_ViewBinding implements Unbinder {
    private StarLightRankActivity target;
    private View viewBackIv;
    private View viewChartReasonIv;
    private View viewNodataRefresh;
    private View viewTxtJump;

    public StarLightRankActivity_ViewBinding(StarLightRankActivity target) {
        // With no explicit root, the window's decor view is used, so ids are searched across the
        // whole window hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    public StarLightRankActivity_ViewBinding(final StarLightRankActivity target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        target.periodTv = Utils.findRequiredViewAsType(source, R.id.period_tv, "field 'periodTv'", TextView.class);
        target.lytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'lytError'");
        target.lytTitle = Utils.findRequiredView(source, R.id.lyt_title, "field 'lytTitle'");
        target.iconIv = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'iconIv'", AvatarView.class);
        // txt_jump is both a field and a click target, so it is looked up once as a plain View,
        // cast for the field, and the same instance gets the listener.
        View view = Utils.findRequiredView(source, R.id.txt_jump, "field 'txtJump' and method 'onViewClicked'");
        target.txtJump = Utils.castView(view, R.id.txt_jump, "field 'txtJump'", TextView.class);
        this.viewTxtJump = view;
        // Butter Knife's debouncing listener suppresses rapid repeat clicks, so a double tap does
        // not call onViewClicked twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.txtContent = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'txtContent'", TextView.class);
        target.lytLoading = Utils.findRequiredViewAsType(source, R.id.lyt_loading, "field 'lytLoading'", STLoadingView.class);
        target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_lyt, "field 'bottomLayout'");
        // back_iv, chart_reason_iv and ll_nodata_refresh have no activity field; the View is kept
        // here only so unbind can clear its listener.
        View view2 = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
        this.viewBackIv = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.chart_reason_iv, "method 'onViewClicked'");
        this.viewChartReasonIv = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'onViewClicked'");
        this.viewNodataRefresh = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The dimension is converted to whole pixels for the source view's context at bind time.
        Resources res = source.getContext().getResources();
        target.mTitleScrollMax = res.getDimensionPixelSize(R.dimen.margin_normal_100);
    }

    @Override
    public void unbind() {
        StarLightRankActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else means a repeated unbind hits the throw above
        // instead of nulling fields twice.
        this.target = null;
        target.recyclerView = null;
        target.titleTv = null;
        target.periodTv = null;
        target.lytError = null;
        target.lytTitle = null;
        target.iconIv = null;
        target.txtJump = null;
        target.txtContent = null;
        target.lytLoading = null;
        target.bottomLayout = null;
        // Removing the listeners drops the anonymous classes that capture the activity, so the
        // views no longer reference it.
        this.viewTxtJump.setOnClickListener(null);
        this.viewTxtJump = null;
        this.viewBackIv.setOnClickListener(null);
        this.viewBackIv = null;
        this.viewChartReasonIv.setOnClickListener(null);
        this.viewChartReasonIv = null;
        this.viewNodataRefresh.setOnClickListener(null);
        this.viewNodataRefresh = null;
    }
}
