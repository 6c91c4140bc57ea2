/*
 * Finds the record activity's views by resource id, stores them in its fields, and sends clicks on
 * a set of controls to the activity's single onClick method. Each clickable control follows one
 * pattern: an uncast lookup, a checked cast into the activity field, a copy kept in this binder,
 * then a debouncing listener that forwards the clicked view. Binding must happen after the layout
 * is installed, and before the collab-tip ViewStub is inflated, or a required lookup throws.
 * unbind reverses both halves: it nulls the activity's fields and then detaches every listener
 * through the binder's own copies.
 */
package com.lorrenia.recorder.recorderlib;

import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.bubbleseekbar.BubbleSeekBar;
import com.lorrenia.framework.view.AutoScrollTextView;
import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationSurfaceView;
import com.lorrenia.recorder.recorderlib.ui.view.ChorusPlayersBar;
import com.lorrenia.recorder.recorderlib.ui.view.RecordCountDownBoard;
import com.lorrenia.recorder.recorderlib.ui.view.RecordCountDownPoint;
import com.lorrenia.recorder.recorderlib.ui.view.RecordIndicator;
import com.lorrenia.recorder.recorderlib.ui.view.RecordScoreView;
import com.lorrenia.quasato.general.recorder.ui.PlayButton;
import com.lorrenia.quasato.general.recorder.ui.SMControlTrayView;
import com.lorrenia.quasato.general.recorder.ui.lyric.RecordLyricView;
import com.lorrenia.stvideosdk.core.surface.STSurfaceView;

public class SMRecordActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private SMRecordActivity target;

    /**
     * The binder keeps its own reference to each view that gets a listener, because unbind nulls
     * the activity's fields before removing listeners, and the back button has no activity field
     * at all.
     */
    private View ivMenuView;
    private View ivMicrophoneChooseView;
    private View skipPreludeView;
    private View skipEndView;
    private View finishView;
    private View reverseCameraView;
    private View headphoneView;
    private View volumeView;
    private View guideView;
    private View audioEffectView;
    private View recordView;
    private View recordPitchView;
    private View llFilterView;
    private View llBeautyView;
    private View bottomOutSideAreaView;
    private View backImgView;

    public SMRecordActivity_ViewBinding(SMRecordActivity target) {
        // The decor view is the window root, so lookups see the whole content layout; before the
        // layout is installed, the first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The parameter is final because every anonymous listener below captures it and calls back
     * into it.
     */
    public SMRecordActivity_ViewBinding(final SMRecordActivity target, View source) {
        this.target = target;

        // One local is reused for each clickable control so the same found view can be cast,
        // stored and given a listener.
        View view;
        // The description names both the field and the method, so a missing id reports every
        // binding that depends on it.
        view = Utils.findRequiredView(source, R.id.iv_menu_activity_sm_record_performance, "field 'ivMenu' and method 'onClick'");
        // castView checks the found view against the field's class and throws with the description
        // on a mismatch; lookup and cast are split so the uncast View stays available for the
        // listener and the binder's copy.
        target.ivMenu = Utils.castView(view, R.id.iv_menu_activity_sm_record_performance, "field 'ivMenu'", ImageView.class);
        ivMenuView = view;
        // Butter Knife's debouncing listener turns off all such listeners after a click until a
        // re-enable posted to the main thread runs, so a fast double tap on this or any other
        // bound control reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every control forwards to the same method with the clicked view, so onClick can
                // only tell the controls apart through that view, for example by its id.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_microphone_choose_activity_sm_record_performance, "field 'ivMicrophoneChoose' and method 'onClick'");
        target.ivMicrophoneChoose = Utils.castView(view, R.id.iv_microphone_choose_activity_sm_record_performance, "field 'ivMicrophoneChoose'", ImageView.class);
        ivMicrophoneChooseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Display-only views get a typed lookup with no listener and no binder copy, so unbind
        // only has to null their activity fields.
        target.audioBgImg = Utils.findRequiredViewAsType(source, R.id.audio_bg_img, "field 'audioBgImg'", ImageView.class);
        target.titleLyt = Utils.findRequiredViewAsType(source, R.id.title_lyt, "field 'titleLyt'", LinearLayout.class);
        target.cbMediaType = Utils.findRequiredViewAsType(source, R.id.media_type_chb, "field 'cbMediaType'", CheckBox.class);
        target.songNameTv = Utils.findRequiredViewAsType(source, R.id.song_name_tv, "field 'songNameTv'", AutoScrollTextView.class);
        target.songArtistTv = Utils.findRequiredViewAsType(source, R.id.song_artist_tv, "field 'songArtistTv'", TextView.class);
        target.intonationView = Utils.findRequiredViewAsType(source, R.id.intonation_view, "field 'intonationView'", IntonationSurfaceView.class);
        // This field and cameraViewMask are typed as View, so no class check is done on them.
        target.slIntonationAndLyric = Utils.findRequiredView(source, R.id.intonation_and_record_lyt, "field 'slIntonationAndLyric'");
        target.recordLyt = Utils.findRequiredViewAsType(source, R.id.record_lyt, "field 'recordLyt'", RelativeLayout.class);
        target.cameraViewMask = Utils.findRequiredView(source, R.id.camera_view_mask, "field 'cameraViewMask'");
        // The skip and finish controls use the same forward-to-onClick pattern, so their ids must
        // be handled inside that one method.
        view = Utils.findRequiredView(source, R.id.skip_prelude_tv, "field 'skipPreludeTv' and method 'onClick'");
        target.skipPreludeTv = Utils.castView(view, R.id.skip_prelude_tv, "field 'skipPreludeTv'", TextView.class);
        skipPreludeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.skip_end_tv, "field 'tvSkipEnd' and method 'onClick'");
        target.tvSkipEnd = Utils.castView(view, R.id.skip_end_tv, "field 'tvSkipEnd'", TextView.class);
        skipEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.finish_tv, "field 'finishTv' and method 'onClick'");
        target.finishTv = Utils.castView(view, R.id.finish_tv, "field 'finishTv'", TextView.class);
        finishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.lyricLyt = Utils.findRequiredViewAsType(source, R.id.lyric_lyt, "field 'lyricLyt'", LinearLayout.class);
        target.lyricView = Utils.findRequiredViewAsType(source, R.id.lyric_view, "field 'lyricView'", RecordLyricView.class);
        target.videoLyt = Utils.findRequiredViewAsType(source, R.id.video_lyt, "field 'videoLyt'", EnhancedRelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.reverse_camera_img, "field 'ivReverseCamera' and method 'onClick'");
        target.ivReverseCamera = Utils.castView(view, R.id.reverse_camera_img, "field 'ivReverseCamera'", ImageView.class);
        reverseCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The camera surface is required like every other view here, so a layout without this id
        // fails at bind time even if the activity is only recording audio.
        target.cameraSurfaceView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraSurfaceView'", STSurfaceView.class);
        view = Utils.findRequiredView(source, R.id.iv_headphone, "field 'ivHeadphone' and method 'onClick'");
        target.ivHeadphone = Utils.castView(view, R.id.iv_headphone, "field 'ivHeadphone'", ImageView.class);
        headphoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.progressPb = Utils.findRequiredViewAsType(source, R.id.progress_pb, "field 'progressPb'", ProgressBar.class);
        target.recordIndicator = Utils.findRequiredViewAsType(source, R.id.record_indicator, "field 'recordIndicator'", RecordIndicator.class);
        target.recordTimeTv = Utils.findRequiredViewAsType(source, R.id.record_time_tv, "field 'recordTimeTv'", TextView.class);
        // The volume, guide, audio-effect, record and pitch controls all share the global
        // debounce, so tapping one of them right after another can be dropped.
        view = Utils.findRequiredView(source, R.id.volume_btn, "field 'volumeBtn' and method 'onClick'");
        target.volumeBtn = Utils.castView(view, R.id.volume_btn, "field 'volumeBtn'", TextView.class);
        volumeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.guide_btn, "field 'guideBtn' and method 'onClick'");
        target.guideBtn = Utils.castView(view, R.id.guide_btn, "field 'guideBtn'", TextView.class);
        guideView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.audio_effect_btn, "field 'audioEffectBtn' and method 'onClick'");
        target.audioEffectBtn = Utils.castView(view, R.id.audio_effect_btn, "field 'audioEffectBtn'", TextView.class);
        audioEffectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_btn, "field 'recordBtn' and method 'onClick'");
        // The record button is cast to PlayButton; a layout that uses a different widget class for
        // this id throws here instead of failing later at a method call.
        target.recordBtn = Utils.castView(view, R.id.record_btn, "field 'recordBtn'", PlayButton.class);
        recordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_pitch_btn, "field 'recordPitchBtn' and method 'onClick'");
        target.recordPitchBtn = Utils.castView(view, R.id.record_pitch_btn, "field 'recordPitchBtn'", TextView.class);
        recordPitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.bottomControlLyt = Utils.findRequiredViewAsType(source, R.id.bottom_control_lyt, "field 'bottomControlLyt'", RelativeLayout.class);
        target.smControlTray = Utils.findRequiredViewAsType(source, R.id.sm_control_tray, "field 'smControlTray'", SMControlTrayView.class);
        target.recordCountDownBoard = Utils.findRequiredViewAsType(source, R.id.rcdb_countdown, "field 'recordCountDownBoard'", RecordCountDownBoard.class);
        target.recordCountDownPoint = Utils.findRequiredViewAsType(source, R.id.rcdp_countdown, "field 'recordCountDownPoint'", RecordCountDownPoint.class);
        // The audio and video chorus bars are both required, so both ids must exist in the layout
        // whichever media type is in use.
        target.audioChorusPlayersBar = Utils.findRequiredViewAsType(source, R.id.chorus_players_bar_audio, "field 'audioChorusPlayersBar'", ChorusPlayersBar.class);
        target.videoChorusPlayersBar = Utils.findRequiredViewAsType(source, R.id.chorus_players_bar_video, "field 'videoChorusPlayersBar'", ChorusPlayersBar.class);
        // The filter and beauty entries take clicks on the whole LinearLayout, not on a child
        // view.
        view = Utils.findRequiredView(source, R.id.ll_filter_recorderlib_activity_sm_record_performance, "field 'llFilter' and method 'onClick'");
        target.llFilter = Utils.castView(view, R.id.ll_filter_recorderlib_activity_sm_record_performance, "field 'llFilter'", LinearLayout.class);
        llFilterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_beauty_recorderlib_activity_sm_record_performance, "field 'llBeauty' and method 'onClick'");
        target.llBeauty = Utils.castView(view, R.id.ll_beauty_recorderlib_activity_sm_record_performance, "field 'llBeauty'", LinearLayout.class);
        llBeautyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The outer bottom area is bound without a listener; only the separate view bound next
        // receives clicks.
        target.llBottomOutSideArea = Utils.findRequiredViewAsType(source, R.id.ll_bottom_outside_area_recorderlib_activity_sm_record_performance, "field 'llBottomOutSideArea'", LinearLayout.class);
        // This field is typed as View, so the found view is stored directly with no cast.
        view = Utils.findRequiredView(source, R.id.v_bottom_outside_area_recorderlib_activity_sm_record_performance, "field 'vBottomOutSideArea' and method 'onClick'");
        target.vBottomOutSideArea = view;
        bottomOutSideAreaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.bsbFilterLevel = Utils.findRequiredViewAsType(source, R.id.bsb_filter_level_recorderlib_activity_sm_record_performance, "field 'bsbFilterLevel'", BubbleSeekBar.class);
        target.recordScoreView = Utils.findRequiredViewAsType(source, R.id.rsv_scorecount_activity_sm_record_performance, "field 'recordScoreView'", RecordScoreView.class);
        // The stub is looked up while still in the tree; once inflated, a ViewStub removes itself
        // from its parent, so binding after inflation would make this required lookup throw.
        target.stubRecordVideoCollabTip = Utils.findRequiredViewAsType(source, R.id.stub_record_video_collab_tip, "field 'stubRecordVideoCollabTip'", ViewStub.class);
        target.stubGuide = Utils.findRequiredViewAsType(source, R.id.fmlt_guide, "field 'stubGuide'", FrameLayout.class);
        target.bottomControlContainer = Utils.findRequiredViewAsType(source, R.id.bottom_control_ly_container, "field 'bottomControlContainer'", RelativeLayout.class);
        // The back control is bound only for its click; the activity has no field for it, so the
        // binder's copy is the only reference unbind can use to detach the listener.
        view = Utils.findRequiredView(source, R.id.back_img, "method 'onClick'");
        backImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SMRecordActivity target = this.target;
        // A second unbind throws, so callers must release the binding exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the binder counts as released before any field or listener is touched.
        this.target = null;

        // Nulling these lets views be collected while the activity object lives on; activity code
        // that reads them after unbind gets null.
        target.ivMenu = null;
        target.ivMicrophoneChoose = null;
        target.audioBgImg = null;
        target.titleLyt = null;
        target.cbMediaType = null;
        target.songNameTv = null;
        target.songArtistTv = null;
        target.intonationView = null;
        target.slIntonationAndLyric = null;
        target.recordLyt = null;
        target.cameraViewMask = null;
        target.skipPreludeTv = null;
        target.tvSkipEnd = null;
        target.finishTv = null;
        target.lyricLyt = null;
        target.lyricView = null;
        target.videoLyt = null;
        target.ivReverseCamera = null;
        target.cameraSurfaceView = null;
        target.ivHeadphone = null;
        target.progressPb = null;
        target.recordIndicator = null;
        target.recordTimeTv = null;
        target.volumeBtn = null;
        target.guideBtn = null;
        target.audioEffectBtn = null;
        target.recordBtn = null;
        target.recordPitchBtn = null;
        target.bottomControlLyt = null;
        target.smControlTray = null;
        target.recordCountDownBoard = null;
        target.recordCountDownPoint = null;
        target.audioChorusPlayersBar = null;
        target.videoChorusPlayersBar = null;
        target.llFilter = null;
        target.llBeauty = null;
        target.llBottomOutSideArea = null;
        target.vBottomOutSideArea = null;
        target.bsbFilterLevel = null;
        target.recordScoreView = null;
        target.stubRecordVideoCollabTip = null;
        target.stubGuide = null;
        target.bottomControlContainer = null;

        // Each listener captures the activity, so a view still attached after unbind would
        // otherwise keep calling onClick on an activity whose view fields are now null.
        ivMenuView.setOnClickListener(null);
        ivMenuView = null;
        ivMicrophoneChooseView.setOnClickListener(null);
        ivMicrophoneChooseView = null;
        skipPreludeView.setOnClickListener(null);
        skipPreludeView = null;
        skipEndView.setOnClickListener(null);
        skipEndView = null;
        finishView.setOnClickListener(null);
        finishView = null;
        reverseCameraView.setOnClickListener(null);
        reverseCameraView = null;
        headphoneView.setOnClickListener(null);
        headphoneView = null;
        volumeView.setOnClickListener(null);
        volumeView = null;
        guideView.setOnClickListener(null);
        guideView = null;
        audioEffectView.setOnClickListener(null);
        audioEffectView = null;
        recordView.setOnClickListener(null);
        recordView = null;
        recordPitchView.setOnClickListener(null);
        recordPitchView = null;
        llFilterView.setOnClickListener(null);
        llFilterView = null;
        llBeautyView.setOnClickListener(null);
        llBeautyView = null;
        bottomOutSideAreaView.setOnClickListener(null);
        bottomOutSideAreaView = null;
        // The back control's listener can only be removed here, through the binder's copy, because
        // it never had an activity field.
        backImgView.setOnClickListener(null);
        backImgView = null;
    }
}
