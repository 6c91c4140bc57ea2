/*
 * Finds the preview activity's views by resource id and stores them in the activity's view fields,
 * and clears those fields again in unbind. The one-argument constructor searches the window's
 * decor view, so it can only succeed once the activity's layout is installed. A missing id or a
 * view of the wrong class makes the constructor throw instead of leaving a field null. No
 * listeners are attached, so unbinding only has to drop references, and each field set in the
 * constructor is set back to null there.
 */
package com.lorrenia.recorder.recorderlib;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.quasato.general.recorder.ui.CustomEQEffectTrayView;
import com.lorrenia.quasato.general.recorder.ui.SMControlTrayView;
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView;

public class SMPreviewActivity_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the activity's fields; unbind sets it to null, and that null
     * is what marks the binding as already released.
     */
    private SMPreviewActivity target;

    public SMPreviewActivity_ViewBinding(SMPreviewActivity target) {
        // The decor view is the window's root, so any view added through the activity's content
        // layout can be found from it; called before the layout is set, the first required lookup
        // fails and the constructor throws.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The source can be any view tree that contains these ids, not only the activity's window.
     */
    public SMPreviewActivity_ViewBinding(SMPreviewActivity target, View source) {
        this.target = target;

        // The quoted text is used only in the exception message when the id is absent or the
        // view's class does not match, so a failure names the field. A throw partway leaves the
        // fields above it already assigned.
        target.mImbClose = Utils.findRequiredViewAsType(source, R.id.imb_close, "field 'mImbClose'", ImageView.class);
        target.mImbFeedBack = Utils.findRequiredViewAsType(source, R.id.imb_feedback, "field 'mImbFeedBack'", ImageView.class);
        target.mLytPreview = Utils.findRequiredViewAsType(source, R.id.lyt_preview, "field 'mLytPreview'", EnhancedRelativeLayout.class);
        target.mTglPreviewAudio = Utils.findRequiredViewAsType(source, R.id.tgl_preview_audio, "field 'mTglPreviewAudio'", ToggleButton.class);
        target.mTglPreviewVideo = Utils.findRequiredViewAsType(source, R.id.tgl_preview_video, "field 'mTglPreviewVideo'", ToggleButton.class);
        target.mFlScore = Utils.findRequiredViewAsType(source, R.id.fl_score_preview_activity_preview, "field 'mFlScore'", FrameLayout.class);
        target.mTvScore = Utils.findRequiredViewAsType(source, R.id.tv_score_view_preview_score, "field 'mTvScore'", TextView.class);
        target.mLytAudio = Utils.findRequiredViewAsType(source, R.id.lyt_audio, "field 'mLytAudio'", FrameLayout.class);
        target.mImgPreviewBg = Utils.findRequiredViewAsType(source, R.id.img_audio_bg, "field 'mImgPreviewBg'", ImageView.class);
        target.mImgPreviewFg = Utils.findRequiredViewAsType(source, R.id.img_audio_fg, "field 'mImgPreviewFg'", ImageView.class);
        target.mBtnAlbum = Utils.findRequiredViewAsType(source, R.id.btn_album, "field 'mBtnAlbum'", TextView.class);
        target.mLytVideo = Utils.findRequiredViewAsType(source, R.id.lyt_video, "field 'mLytVideo'", RelativeLayout.class);
        target.mSfcPreview = Utils.findRequiredViewAsType(source, R.id.sfc_video, "field 'mSfcPreview'", SurfaceView.class);
        target.mImgVideo = Utils.findRequiredViewAsType(source, R.id.img_video, "field 'mImgVideo'", ImageView.class);
        target.mNlvPreview = Utils.findRequiredViewAsType(source, R.id.nlv_activity_preview, "field 'mNlvPreview'", PlayLyricView.class);
        target.mLytProgress = Utils.findRequiredViewAsType(source, R.id.lyt_progress, "field 'mLytProgress'", RelativeLayout.class);
        target.mTxtCurrent = Utils.findRequiredViewAsType(source, R.id.txt_current, "field 'mTxtCurrent'", TextView.class);
        target.mTxtDuration = Utils.findRequiredViewAsType(source, R.id.txt_duration, "field 'mTxtDuration'", TextView.class);
        target.mSkbProgress = Utils.findRequiredViewAsType(source, R.id.skb_progress, "field 'mSkbProgress'", SeekBar.class);
        target.mPgbProgress = Utils.findRequiredViewAsType(source, R.id.pgb_progress, "field 'mPgbProgress'", ProgressBar.class);
        target.mTabControl = Utils.findRequiredViewAsType(source, R.id.tab_control, "field 'mTabControl'", CommonTabLayout.class);
        target.mCsmControl = Utils.findRequiredViewAsType(source, R.id.csm_control, "field 'mCsmControl'", SMControlTrayView.class);
        target.mTxtDone = Utils.findRequiredViewAsType(source, R.id.done_tv, "field 'mTxtDone'", TextView.class);
        target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'mBtnSave'", TextView.class);
        target.mBtnResing = Utils.findRequiredViewAsType(source, R.id.btn_resing, "field 'mBtnResing'", TextView.class);
        target.mBtnPost = Utils.findRequiredViewAsType(source, R.id.btn_post, "field 'mBtnPost'", TextView.class);
        // These fields are typed as View, so a plain lookup without a class check is enough.
        target.mLytGuideCover = Utils.findRequiredView(source, R.id.lyt_guide_cover, "field 'mLytGuideCover'");
        target.mLytGuidePost = Utils.findRequiredView(source, R.id.lyt_guide_post, "field 'mLytGuidePost'");
        target.mMiddleLineView = Utils.findRequiredView(source, R.id.middleLineView, "field 'mMiddleLineView'");
        target.mCustomEQEffectTrayView = Utils.findRequiredViewAsType(source, R.id.custom_eq_effect_tray_view, "field 'mCustomEQEffectTrayView'", CustomEQEffectTrayView.class);
    }

    @Override
    public void unbind() {
        SMPreviewActivity target = this.target;
        // A second unbind throws rather than doing nothing, so callers must release the binding
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the binder's reference first leaves it spent even if nulling a field below were
        // to fail.
        this.target = null;

        // Dropping these references lets the view tree, and the context it holds, be collected
        // while the activity object lives on; activity code that reads these fields after unbind
        // gets null.
        target.mImbClose = null;
        target.mImbFeedBack = null;
        target.mLytPreview = null;
        target.mTglPreviewAudio = null;
        target.mTglPreviewVideo = null;
        target.mFlScore = null;
        target.mTvScore = null;
        target.mLytAudio = null;
        target.mImgPreviewBg = null;
        target.mImgPreviewFg = null;
        target.mBtnAlbum = null;
        target.mLytVideo = null;
        target.mSfcPreview = null;
        target.mImgVideo = null;
        target.mNlvPreview = null;
        target.mLytProgress = null;
        target.mTxtCurrent = null;
        target.mTxtDuration = null;
        target.mSkbProgress = null;
        target.mPgbProgress = null;
        target.mTabControl = null;
        target.mCsmControl = null;
        target.mTxtDone = null;
        target.mBtnSave = null;
        target.mBtnResing = null;
        target.mBtnPost = null;
        target.mLytGuideCover = null;
        target.mLytGuidePost = null;
        target.mMiddleLineView = null;
        target.mCustomEQEffectTrayView = null;
    }
}
