/*
 * Binds the save-and-post screen's views to the fields of a SaveLocalPostActivity and routes their
 * clicks to the activity's handler methods. The two-argument constructor looks up each view by id
 * in the given root and casts it to the field's type. It assigns each view straight into the
 * activity, and on clickable views it installs a DebouncingOnClickListener that calls the matching
 * target method. unbind reverses this and may run only once: afterwards the activity's view fields
 * are null and the listeners are detached. Every lookup is required, so a layout missing any of
 * these ids fails during construction instead of leaving a null field.
 */
package com.lorrenia.quasato.publish;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView;
import com.lorrenia.quasato.view.VideoPlayView;
import com.lorrenia.quasato.view.animView.LoadingView;

public class SaveLocalPostActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind nulls it, and that null is also the marker that the bindings were
     * already cleared.
     */
    private SaveLocalPostActivity target;

    /**
     * Each of these fields keeps a clickable view so unbind can detach its listener. The listeners
     * capture the activity, so leaving them attached would keep the activity reachable from the
     * view tree.
     */
    private View viewIvBack;

    private View viewIvOpration;

    private View viewErlPlayArea;

    private View viewAbtnUploadMv;

    private View viewTbtnAudioPlay;

    private View viewTbtnVideoPlay;

    private View viewAivCover;

    private View viewAbtnReRecord;

    private View viewAbtnPost;

    /**
     * Binds against the window's decor view, so ids are searched through the whole window
     * hierarchy. The content view must already be set, or the required lookups fail.
     */
    public SaveLocalPostActivity_ViewBinding(SaveLocalPostActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Lookups run in order, and the first missing id or wrong type throws an IllegalStateException
     * naming the field. By then the fields before it are already assigned and their listeners
     * attached. Because fields are assigned directly, the activity's fields must not be private.
     * The quoted description strings serve only that error message.
     */
    public SaveLocalPostActivity_ViewBinding(final SaveLocalPostActivity target, View source) {
        this.target = target;

        View view;
        target.mRLTitleBar = Utils.findRequiredViewAsType(source, R.id.ll_title_activity_savelocal_post, "field 'mRLTitleBar'", RelativeLayout.class);
        // Clickable views are first fetched untyped, so the same instance can be cast into the
        // field and also kept in viewIvBack for unbind.
        view = Utils.findRequiredView(source, R.id.iv_back_activity_savelocal_post, "field 'mIvBack' and method 'clickBack'");
        target.mIvBack = Utils.castView(view, R.id.iv_back_activity_savelocal_post, "field 'mIvBack'", ImageView.class);
        viewIvBack = view;
        // The debouncing listener ignores further clicks until the main thread has run a posted
        // re-enable. A burst of taps that land together therefore runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_opration_activity_savelocal_post, "field 'mIvOpration' and method 'clickOpration'");
        target.mIvOpration = Utils.castView(view, R.id.iv_opration_activity_savelocal_post, "field 'mIvOpration'", ImageView.class);
        viewIvOpration = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOpration();
            }
        });
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_activity_savelocal_post, "field 'mTvTitle'", TextView.class);
        // Cast to the project's EnhancedRelativeLayout, so the layout must declare that class for
        // this id and not a plain RelativeLayout.
        view = Utils.findRequiredView(source, R.id.erl_playarea_activity_savelocal_post, "field 'mErlPlayArea' and method 'clickPreview'");
        target.mErlPlayArea = Utils.castView(view, R.id.erl_playarea_activity_savelocal_post, "field 'mErlPlayArea'", EnhancedRelativeLayout.class);
        viewErlPlayArea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPreview();
            }
        });
        target.mRlAudioPlayArea = Utils.findRequiredViewAsType(source, R.id.rl_playarea_audio_activity_savelocal_post, "field 'mRlAudioPlayArea'", RelativeLayout.class);
        target.mIvAudioPlayAreaBg = Utils.findRequiredViewAsType(source, R.id.iv_playarea_background_activity_savelocal_post, "field 'mIvAudioPlayAreaBg'", ImageView.class);
        target.mAivAudioPlayCover = Utils.findRequiredViewAsType(source, R.id.aiv_cover_audio_activity_savelocal_post, "field 'mAivAudioPlayCover'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.abtn_uploadmv_activity_savelocal_post, "field 'mAbtnUploadMv' and method 'clickUploadMv'");
        target.mAbtnUploadMv = Utils.castView(view, R.id.abtn_uploadmv_activity_savelocal_post, "field 'mAbtnUploadMv'", TextView.class);
        viewAbtnUploadMv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUploadMv();
            }
        });
        // Android's ToggleButton flips its checked state before it calls the click listener, so
        // clickAudioPlay sees the new state. The same holds for the video toggle bound below.
        view = Utils.findRequiredView(source, R.id.tbtn_play_audio_activity_savelocal_post, "field 'mTbtnAudioPlay' and method 'clickAudioPlay'");
        target.mTbtnAudioPlay = Utils.castView(view, R.id.tbtn_play_audio_activity_savelocal_post, "field 'mTbtnAudioPlay'", ToggleButton.class);
        viewTbtnAudioPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAudioPlay();
            }
        });
        // Bound as a plain View, so any view type with this id is accepted.
        target.mVPlayAreaShadow = Utils.findRequiredView(source, R.id.v_shadow_playarea_activity_savelocal_post, "field 'mVPlayAreaShadow'");
        target.mRlVideoPlayArea = Utils.findRequiredViewAsType(source, R.id.rl_playarea_video_activity_savelocal_post, "field 'mRlVideoPlayArea'", RelativeLayout.class);
        // The custom VideoPlayView and PlayLyricView types must match the classes declared in the
        // layout, or the cast check throws.
        target.mVpvVideo = Utils.findRequiredViewAsType(source, R.id.vpv_video_activity_savelocal_post, "field 'mVpvVideo'", VideoPlayView.class);
        target.mAivVideoCover = Utils.findRequiredViewAsType(source, R.id.aiv_cover_video_activity_savelocal_post, "field 'mAivVideoCover'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.tbtn_play_video_activity_savelocal_post, "field 'mTbtnVideoPlay' and method 'clickVideoPlay'");
        target.mTbtnVideoPlay = Utils.castView(view, R.id.tbtn_play_video_activity_savelocal_post, "field 'mTbtnVideoPlay'", ToggleButton.class);
        viewTbtnVideoPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickVideoPlay();
            }
        });
        target.mNlvLyric = Utils.findRequiredViewAsType(source, R.id.nlv_activity_savelocal_post, "field 'mNlvLyric'", PlayLyricView.class);
        target.mRlSeekbar = Utils.findRequiredViewAsType(source, R.id.rl_seekbar_activity_savelocal_post, "field 'mRlSeekbar'", RelativeLayout.class);
        target.mAtvCurrentTime = Utils.findRequiredViewAsType(source, R.id.atv_current_activity_savelocal_post, "field 'mAtvCurrentTime'", AppCompatTextView.class);
        target.mAtvDurationTime = Utils.findRequiredViewAsType(source, R.id.atv_duration_activity_savelocal_post, "field 'mAtvDurationTime'", AppCompatTextView.class);
        target.mSbProgress = Utils.findRequiredViewAsType(source, R.id.sb_progress_activity_savelocal_post, "field 'mSbProgress'", SeekBar.class);
        target.mPbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress_activity_savelocal_post, "field 'mPbProgress'", ProgressBar.class);
        // This cover is separate from the audio and video cover images bound earlier, and only
        // this one is clickable, routing to clickCover.
        view = Utils.findRequiredView(source, R.id.aiv_cover_activity_savelocal_post, "field 'mAivCover' and method 'clickCover'");
        target.mAivCover = Utils.castView(view, R.id.aiv_cover_activity_savelocal_post, "field 'mAivCover'", AppCompatImageView.class);
        viewAivCover = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCover();
            }
        });
        target.mAetDesc = Utils.findRequiredViewAsType(source, R.id.aet_desc_activity_savelocal_post, "field 'mAetDesc'", EditText.class);
        view = Utils.findRequiredView(source, R.id.abtn_rerecord_activity_savelocal_post, "field 'mAbtnReRecord' and method 'clickReRecord'");
        target.mAbtnReRecord = Utils.castView(view, R.id.abtn_rerecord_activity_savelocal_post, "field 'mAbtnReRecord'", AppCompatButton.class);
        viewAbtnReRecord = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickReRecord();
            }
        });
        view = Utils.findRequiredView(source, R.id.abtn_post_activity_savelocal_post, "field 'mAbtnPost' and method 'clickPost'");
        target.mAbtnPost = Utils.castView(view, R.id.abtn_post_activity_savelocal_post, "field 'mAbtnPost'", AppCompatButton.class);
        viewAbtnPost = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPost();
            }
        });
        // Bound last and given no listener, so unbind only nulls its field.
        target.mLvLoading = Utils.findRequiredViewAsType(source, R.id.lv_loading_activity_savelocal_post, "field 'mLvLoading'", LoadingView.class);
    }

    @Override
    public void unbind() {
        // Copies target into a local and nulls the field before anything else, so a second call
        // hits the null check and throws instead of clearing twice.
        SaveLocalPostActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the view fields lets the views be collected even if the activity outlives its
        // layout. Activity code must not touch these fields after this point.
        target.mRLTitleBar = null;
        target.mIvBack = null;
        target.mIvOpration = null;
        target.mTvTitle = null;
        target.mErlPlayArea = null;
        target.mRlAudioPlayArea = null;
        target.mIvAudioPlayAreaBg = null;
        target.mAivAudioPlayCover = null;
        target.mAbtnUploadMv = null;
        target.mTbtnAudioPlay = null;
        target.mVPlayAreaShadow = null;
        target.mRlVideoPlayArea = null;
        target.mVpvVideo = null;
        target.mAivVideoCover = null;
        target.mTbtnVideoPlay = null;
        target.mNlvLyric = null;
        target.mRlSeekbar = null;
        target.mAtvCurrentTime = null;
        target.mAtvDurationTime = null;
        target.mSbProgress = null;
        target.mPbProgress = null;
        target.mAivCover = null;
        target.mAetDesc = null;
        target.mAbtnReRecord = null;
        target.mAbtnPost = null;
        target.mLvLoading = null;

        // Detaching each listener drops the anonymous class's captured reference to the activity.
        // The saved view fields exist so this can be done without looking the views up again.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewIvOpration.setOnClickListener(null);
        viewIvOpration = null;
        viewErlPlayArea.setOnClickListener(null);
        viewErlPlayArea = null;
        viewAbtnUploadMv.setOnClickListener(null);
        viewAbtnUploadMv = null;
        viewTbtnAudioPlay.setOnClickListener(null);
        viewTbtnAudioPlay = null;
        viewTbtnVideoPlay.setOnClickListener(null);
        viewTbtnVideoPlay = null;
        viewAivCover.setOnClickListener(null);
        viewAivCover = null;
        viewAbtnReRecord.setOnClickListener(null);
        viewAbtnReRecord = null;
        viewAbtnPost.setOnClickListener(null);
        viewAbtnPost = null;
    }
}
