/*
 * Binds the views of SingArtistFragment's inflated layout into the fragment's fields, and sends
 * clicks on the more label and the three rank images to the fragment's onClick. The constructor
 * looks up each view by id in the source view and throws if a required view is missing or has the
 * wrong type. It keeps the four clickable views so that unbind can detach their listeners. unbind
 * nulls every bound field and listener, and it may run only once: a second call throws.
 */
package com.lorrenia.quasato.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class SingArtistFragment_ViewBinding implements Unbinder {
    private SingArtistFragment target;

    /**
     * These are kept only so unbind can clear the click listeners; the fragment fields point at
     * the same views.
     */
    private View tvMoreView;
    private View ivRank2View;
    private View ivRank1View;
    private View ivRank3View;

    /**
     * target is final because the four click listeners capture it; each listener passes the
     * clicked view itself to onClick.
     */
    public SingArtistFragment_ViewBinding(final SingArtistFragment target, View source) {
        this.target = target;

        target.tvRecommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'tvRecommend'", TextView.class);
        target.rvRecommend = Utils.findRequiredViewAsType(source, R.id.rv_recommend, "field 'rvRecommend'", RecyclerView.class);
        target.tvHot = Utils.findRequiredViewAsType(source, R.id.tv_hot, "field 'tvHot'", TextView.class);
        View view;
        // Each clickable view is fetched once as a plain View and then cast for the field, so one
        // reference serves the field, the kept copy and the listener; the description names both
        // the field and the method for the error message.
        view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'onClick'");
        target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
        tvMoreView = view;
        // The listener is ButterKnife's debouncing one, so quick repeated taps do not reach
        // onClick several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_rank_2, "field 'ivRank2' and method 'onClick'");
        target.ivRank2 = Utils.castView(view, R.id.iv_rank_2, "field 'ivRank2'", CircleImageView.class);
        ivRank2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvRank2 = Utils.findRequiredViewAsType(source, R.id.tv_rank_2, "field 'tvRank2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_rank_1, "field 'ivRank1' and method 'onClick'");
        target.ivRank1 = Utils.castView(view, R.id.iv_rank_1, "field 'ivRank1'", CircleImageView.class);
        ivRank1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvRank1 = Utils.findRequiredViewAsType(source, R.id.tv_rank_1, "field 'tvRank1'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_rank_3, "field 'ivRank3' and method 'onClick'");
        target.ivRank3 = Utils.castView(view, R.id.iv_rank_3, "field 'ivRank3'", CircleImageView.class);
        ivRank3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvRank3 = Utils.findRequiredViewAsType(source, R.id.tv_rank_3, "field 'tvRank3'", TextView.class);
        target.rvArtistLabelList = Utils.findRequiredViewAsType(source, R.id.rv_artist_label_list, "field 'rvArtistLabelList'", RecyclerView.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ContentContainer.class);
    }

    @Override
    public void unbind() {
        SingArtistFragment target = this.target;
        // this.target marks the bindings as live, and it is cleared before the fields are cleared,
        // so a repeated unbind fails here instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRecommend = null;
        target.rvRecommend = null;
        target.tvHot = null;
        target.tvMore = null;
        target.ivRank2 = null;
        target.tvRank2 = null;
        target.ivRank1 = null;
        target.tvRank1 = null;
        target.ivRank3 = null;
        target.tvRank3 = null;
        target.rvArtistLabelList = null;
        target.mContainer = null;

        // Removing the listeners drops the anonymous classes that hold the fragment, so the views
        // no longer keep it reachable through them.
        tvMoreView.setOnClickListener(null);
        tvMoreView = null;
        ivRank2View.setOnClickListener(null);
        ivRank2View = null;
        ivRank1View.setOnClickListener(null);
        ivRank1View = null;
        ivRank3View.setOnClickListener(null);
        ivRank3View = null;
    }
}
