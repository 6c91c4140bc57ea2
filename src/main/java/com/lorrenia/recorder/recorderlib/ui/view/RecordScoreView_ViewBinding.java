package com.lorrenia.recorder.recorderlib.ui.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.recorder.recorderlib.R;

/**
 * Binds RecordScoreView's @BindView fields to the views of its layout (what ButterKnife.bind(this)
 * looks up for the view). Every lookup is required.
 */
public class RecordScoreView_ViewBinding implements Unbinder {
    private RecordScoreView target;

    public RecordScoreView_ViewBinding(RecordScoreView target) {
        this(target, target);
    }

    public RecordScoreView_ViewBinding(RecordScoreView target, View source) {
        this.target = target;
        target.pbProgressViewRecordScore = Utils.findRequiredViewAsType(source, R.id.pb_progress_view_record_score, "field 'pbProgressViewRecordScore'", ProgressBar.class);
        target.ivAvatarViewRecordScore = Utils.findRequiredViewAsType(source, R.id.iv_avatar_view_record_score, "field 'ivAvatarViewRecordScore'", CircleImageView.class);
        target.tvScoreViewRecordScore = Utils.findRequiredViewAsType(source, R.id.tv_score_view_record_score, "field 'tvScoreViewRecordScore'", TextView.class);
        target.tvScoreD = Utils.findRequiredViewAsType(source, R.id.tv_score_d_view_record_score, "field 'tvScoreD'", AppCompatImageView.class);
        target.tvScoreC = Utils.findRequiredViewAsType(source, R.id.tv_score_c_view_record_score, "field 'tvScoreC'", AppCompatImageView.class);
        target.tvScoreB = Utils.findRequiredViewAsType(source, R.id.tv_score_b_view_record_score, "field 'tvScoreB'", AppCompatImageView.class);
        target.tvScoreA = Utils.findRequiredViewAsType(source, R.id.tv_score_a_view_record_score, "field 'tvScoreA'", AppCompatImageView.class);
        target.tvScoreAa = Utils.findRequiredViewAsType(source, R.id.tv_score_aa_view_record_score, "field 'tvScoreAa'", AppCompatImageView.class);
        target.tvScoreAaa = Utils.findRequiredViewAsType(source, R.id.tv_score_aaa_view_record_score, "field 'tvScoreAaa'", AppCompatImageView.class);
        target.viewScoreC = Utils.findRequiredView(source, R.id.view_score_c_view_record_score, "field 'viewScoreC'");
        target.viewScoreB = Utils.findRequiredView(source, R.id.view_score_b_view_record_score, "field 'viewScoreB'");
        target.viewScoreA = Utils.findRequiredView(source, R.id.view_score_a_view_record_score, "field 'viewScoreA'");
        target.viewScoreAa = Utils.findRequiredView(source, R.id.view_score_aa_view_record_score, "field 'viewScoreAa'");
        target.viewScoreAaa = Utils.findRequiredView(source, R.id.view_score_aaa_view_record_score, "field 'viewScoreAaa'");
        target.tvShader = Utils.findRequiredViewAsType(source, R.id.rl_shader_view_record_score, "field 'tvShader'", RelativeLayout.class);
        target.rlShaderContainer = Utils.findRequiredViewAsType(source, R.id.rl_shader_container_view_record_score, "field 'rlShaderContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RecordScoreView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.pbProgressViewRecordScore = null;
        target.ivAvatarViewRecordScore = null;
        target.tvScoreViewRecordScore = null;
        target.tvScoreD = null;
        target.tvScoreC = null;
        target.tvScoreB = null;
        target.tvScoreA = null;
        target.tvScoreAa = null;
        target.tvScoreAaa = null;
        target.viewScoreC = null;
        target.viewScoreB = null;
        target.viewScoreA = null;
        target.viewScoreAa = null;
        target.viewScoreAaa = null;
        target.tvShader = null;
        target.rlShaderContainer = null;
    }
}
