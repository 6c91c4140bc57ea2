/*
 * Looks up each view field of AlreadyVipActivity by resource id in a source view and hooks the
 * back icon to clickBack; unbind undoes all of it. Each required lookup throws if the id is
 * missing or the view has a different type, and the field is named in the message.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.common.view.EmptyView;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.view.VipSeekBar;

/**
 * 已经购买vip
 */

public class AlreadyVipActivity_ViewBinding implements Unbinder {
    private AlreadyVipActivity target;
    /**
     * Kept so unbind can detach the back icon's click listener.
     */
    private View backView;

    /**
     * Uses the window's decor view as the source, so the activity's content view must already be
     * set before this runs.
     */
    public AlreadyVipActivity_ViewBinding(AlreadyVipActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every field is assigned before the click listener is added, so clickBack can only be reached
     * once all views are bound.
     */
    public AlreadyVipActivity_ViewBinding(final AlreadyVipActivity target, View source) {
        this.target = target;
        View view;
        target.mStageName = Utils.findRequiredViewAsType(source, R.id.activity_recharge_stage_name, "field 'mStageName'", TextView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
        target.mSearchIv = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mSearchIv'", ImageView.class);
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.activity_recharge_head, "field 'avatarView'", AvatarView.class);
        target.mVipImg = Utils.findRequiredViewAsType(source, R.id.vip_activity, "field 'mVipImg'", ImageView.class);
        target.mTxtVipLimited = Utils.findRequiredViewAsType(source, R.id.tv_vip_dead_line, "field 'mTxtVipLimited'", TextView.class);
        target.mTxtVipLevel = Utils.findRequiredViewAsType(source, R.id.tv_vip_level, "field 'mTxtVipLevel'", TextView.class);
        target.mTxtVipRules = Utils.findRequiredViewAsType(source, R.id.tv_vip_rules, "field 'mTxtVipRules'", TextView.class);
        target.mVpgPager = Utils.findRequiredViewAsType(source, R.id.vpg_pager, "field 'mVpgPager'", ViewPager.class);
        target.mVtbPager = Utils.findRequiredViewAsType(source, R.id.vtb_pager, "field 'mVtbPager'", SlidingTabLayout.class);
        target.tvWealthTip = Utils.findRequiredViewAsType(source, R.id.tv_wealth_tip, "field 'tvWealthTip'", TextView.class);
        target.vipTabMarkerLayout = Utils.findRequiredViewAsType(source, R.id.vip_pri_layout, "field 'vipTabMarkerLayout'", FrameLayout.class);
        target.ivExplainView = Utils.findRequiredViewAsType(source, R.id.iv_explain_view, "field 'ivExplainView'", ImageView.class);
        target.mLytEmpty = Utils.findRequiredViewAsType(source, R.id.lyt_empty, "field 'mLytEmpty'", EmptyView.class);
        target.mLytContent = Utils.findRequiredViewAsType(source, R.id.lyt_content, "field 'mLytContent'", CoordinatorLayout.class);
        target.mPayButtonContainer = Utils.findRequiredViewAsType(source, R.id.pay_btn_container, "field 'mPayButtonContainer'", LinearLayout.class);
        target.vipSeek = Utils.findRequiredViewAsType(source, R.id.vip_seek, "field 'vipSeek'", VipSeekBar.class);
        // The back button is wrapped in ButterKnife's DebouncingOnClickListener, so rapid repeated
        // taps call clickBack once.
        view = Utils.findRequiredView(source, R.id.back_iv, "method 'clickBack'");
        this.backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
    }

    /**
     * Can run only once: target is cleared first, so a second call throws IllegalStateException.
     * The fields are then nulled, so the activity no longer holds the views.
     */
    @Override
    public void unbind() {
        AlreadyVipActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStageName = null;
        target.mTitleTv = null;
        target.mSearchIv = null;
        target.avatarView = null;
        target.mVipImg = null;
        target.mTxtVipLimited = null;
        target.mTxtVipLevel = null;
        target.mTxtVipRules = null;
        target.mVpgPager = null;
        target.mVtbPager = null;
        target.tvWealthTip = null;
        target.vipTabMarkerLayout = null;
        target.ivExplainView = null;
        target.mLytEmpty = null;
        target.mLytContent = null;
        target.mPayButtonContainer = null;
        target.vipSeek = null;

        // Removing the listener drops its reference to the target activity.
        backView.setOnClickListener(null);
        backView = null;
    }
}
