/*
 * Drives the screen shown after a take has been captured. It reads the take from the launch intent
 * and the shared LyricStore cache and hands it to the presenter. The user can then play the take
 * back, adjust effect, EQ, volume, latency, microphone and voice repair, and finally save,
 * publish, re-sing or delete it. Clicks and tray callbacks become presenter calls, and presenter
 * results come back through the view callbacks this activity implements. Timed UI work (progress
 * ticks, hiding the controls, guide prompts) is queued on a weakly held PreviewHandler and runs in
 * dispatchMessage. Playback state is shared through the autoPlay, resumed, surfaceLost and
 * pendingResume flags and the checked state of currentToggle, and the save, create and repair
 * fragments are swapped into the root layout with back stack entries.
 */
package com.lorrenia.recorder.recorderlib;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tencent.bugly.crashreport.BuglyLog;
import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.fragment.FragmentHost;
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity;
import com.lorrenia.framework.network.NetworkUtils;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.route.SongNavigator;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.BitmapUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.VolumeHelper;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter;
import com.lorrenia.recorder.recorderlib.fragment.RepairBySentencesFragment;
import com.lorrenia.recorder.recorderlib.fragment.SaveLocalFragment;
import com.lorrenia.recorder.recorderlib.presenter.RecordingController;
import com.lorrenia.recorder.recorderlib.ui.FeedbackDialog;
import com.lorrenia.recorder.recorderlib.ui.LatencyAutoProgressDialog;
import com.lorrenia.recorder.recorderlib.ui.TabEntity;
import com.lorrenia.recorder.recorderlib.helper.RecordDialogs;
import com.lorrenia.recorder.recorderlib.ui.RecordDialogHelper;
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity;
import com.lorrenia.recorderinterfacelib.CreateRecordFragment;
import com.lorrenia.recorderinterfacelib.SaveRecordingTask;
import com.lorrenia.recorderinterfacelib.SaveTaskCallbacks;
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel;
import com.lorrenia.quasato.audio.SMNoteInfo;
import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.parms.effect.AECustomParam;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.parms.RecordEntry;
import com.lorrenia.quasato.audio.parms.RecordVars;
import com.lorrenia.quasato.general.album.AlbumHelper;
import com.lorrenia.quasato.general.bean.LatencyInfo;
import com.lorrenia.quasato.general.bean.PublishRecordBean;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.event.ApiResponse;
import com.lorrenia.quasato.general.event.IntHolder;
import com.lorrenia.quasato.general.event.LongHolder;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.recorder.effect.EqualizerManager;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.general.recorder.performance.LyricStore;
import com.lorrenia.quasato.general.recorder.ui.CustomEQEffectTrayView;
import com.lorrenia.quasato.general.recorder.ui.CustomEqListener;
import com.lorrenia.quasato.general.recorder.ui.MicrophoneChooseTrayView;
import com.lorrenia.quasato.general.recorder.ui.RecordModeTrayView;
import com.lorrenia.quasato.general.recorder.ui.RecordTrayListener;
import com.lorrenia.quasato.general.recorder.ui.SMControlTrayView;
import com.lorrenia.quasato.general.recorder.ui.VoiceRepairTrayView;
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter;
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView;
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform;
import com.lorrenia.quasato.user.UserLoginConfig;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;
import com.lorrenia.quasato.utils.AudioEngineProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activity is itself the listener for most of its widgets, animators, surface, tabs and trays,
 * so most callbacks below lead into a few helpers: showPause and pausePlayback for playback,
 * animateControlsIn and animateControlsOut for the overlay, and the fragment show and remove
 * methods.
 */
public class SMPreviewActivity extends BaseMvpActivity<RecordPresenter, RecordView> implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, OnTabSelectListener, FragmentHost, RecordView, SaveLocalFragment.SaveCallback, CreateRecordFragment.RecordListener, MicrophoneChooseTrayView.OnMicrophoneSelectListener, SMControlTrayView.ControlTrayListener, VoiceRepairTrayView.VoiceRepairSelectorListener, RecordTrayListener {
    private static final String TAG = SMPreviewActivity.class.getSimpleName();
    /**
     * These view fields are filled by ButterKnife.bind in onContentChanged, which runs when
     * setContentView is called in onCreate. They are null before that, and they stay null when
     * onCreate aborts early because its arguments are invalid.
     */
    @BindView(R.id.btn_album)
    TextView mBtnAlbum;
    @BindView(R.id.btn_post)
    TextView mBtnPost;
    @BindView(R.id.btn_resing)
    TextView mBtnResing;
    @BindView(R.id.btn_save)
    TextView mBtnSave;
    @BindView(R.id.csm_control)
    SMControlTrayView mCsmControl;
    @BindView(R.id.custom_eq_effect_tray_view)
    CustomEQEffectTrayView mCustomEQEffectTrayView;
    @BindView(R.id.fl_score_preview_activity_preview)
    FrameLayout mFlScore;
    @BindView(R.id.imb_close)
    ImageView mImbClose;
    @BindView(R.id.imb_feedback)
    ImageView mImbFeedBack;
    @BindView(R.id.img_audio_bg)
    ImageView mImgPreviewBg;
    @BindView(R.id.img_audio_fg)
    ImageView mImgPreviewFg;
    @BindView(R.id.img_video)
    ImageView mImgVideo;
    @BindView(R.id.lyt_audio)
    FrameLayout mLytAudio;
    @BindView(R.id.lyt_guide_cover)
    View mLytGuideCover;
    @BindView(R.id.lyt_guide_post)
    View mLytGuidePost;
    @BindView(R.id.lyt_preview)
    EnhancedRelativeLayout mLytPreview;
    @BindView(R.id.lyt_progress)
    RelativeLayout mLytProgress;
    @BindView(R.id.lyt_video)
    RelativeLayout mLytVideo;
    @BindView(R.id.middleLineView)
    View mMiddleLineView;
    @BindView(R.id.nlv_activity_preview)
    PlayLyricView mNlvPreview;
    @BindView(R.id.pgb_progress)
    ProgressBar mPgbProgress;
    @BindView(R.id.sfc_video)
    SurfaceView mSfcPreview;
    @BindView(R.id.skb_progress)
    SeekBar mSkbProgress;
    @BindView(R.id.tab_control)
    CommonTabLayout mTabControl;
    @BindView(R.id.tgl_preview_audio)
    ToggleButton mTglPreviewAudio;
    @BindView(R.id.tgl_preview_video)
    ToggleButton mTglPreviewVideo;
    @BindView(R.id.tv_score_view_preview_score)
    TextView mTvScore;
    @BindView(R.id.txt_current)
    TextView mTxtCurrent;
    @BindView(R.id.done_tv)
    TextView mTxtDone;
    @BindView(R.id.txt_duration)
    TextView mTxtDuration;
    /**
     * Rebuilt on every showCloseDialog call and kept only so that onDestroy can dismiss it if it
     * is still on screen.
     */
    private AlertDialog closeDialog;
    private FragmentManager fragmentManager;
    /**
     * Holds whichever BackHandlingFragment was set last, either a SaveLocalFragment created in
     * showComposeResult or any fragment passed to registerFragment. It is not always a
     * SaveLocalFragment, so code that casts it checks instanceof first.
     */
    private BackHandlingFragment saveFragment;
    /**
     * Created lazily by showEqType and reused on later calls. removeCreateFragment detaches it
     * from the layout, but this field keeps the instance.
     */
    private BackHandlingFragment createFragment;
    /**
     * Non-null only between showRecordFragment and hideRecordFragment. While it is set, playback
     * start, pause and progress are forwarded to it.
     */
    private RepairBySentencesFragment recordFragment;
    private AlertDialog exitDialog;
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * Progress dialog for the automatic latency test. showLoading replaces it, showProgressTick
     * updates it, and showLatency and showHeadsetDialog dismiss it if it is showing.
     */
    private LatencyAutoProgressDialog latencyDialog;
    /**
     * Created in onCreate before the layout exists, because the first guide check (message 4)
     * reads it.
     */
    private GuideCache guideCache;
    /**
     * Both animators are inflated in loadSeekBarAnimators with this activity as update and
     * lifecycle listener. The callbacks tell the two apart by identity, so these references must
     * not be replaced after loading.
     */
    private ValueAnimator seekBarOutAnimator;
    private ValueAnimator seekBarInAnimator;
    /**
     * Either the video or the audio toggle, chosen in onContentChanged from isRecording. Its
     * checked state is the play/pause state, and onCheckedChanged is its listener.
     */
    ToggleButton currentToggle;
    /**
     * The last publish response received from the bus. onDestroy reports an unsuccessful one
     * through SongNavigator.
     */
    public ApiResponse pendingResult;
    /**
     * True on notch screens. In that case the fullscreen window flag is not set and
     * applyStatusBarStyle runs the base styling.
     */
    private boolean fullScreen = false;
    private Handler uiHandler = new PreviewHandler(this);
    /**
     * Set in onResume only while isSaving is true, and cleared in onPause. onPlaybackReady starts
     * playback only when this flag and autoPlay are both true.
     */
    private boolean resumed = false;
    /**
     * The user's wish to play. It follows the toggle in onCheckedChanged and is cleared when
     * playback completes. It gates auto-hiding the controls, the resume after focus loss, and the
     * ticker restart after a seek.
     */
    private boolean autoPlay = true;
    private boolean controlsShown = true;
    /**
     * Blocks starting one overlay animation while another is running. It is set when either
     * animator starts and cleared only in onAnimationEnd.
     */
    private boolean animating = false;
    /**
     * Starts true and follows the video SurfaceHolder callbacks. onResume does not start video
     * playback while the surface is gone.
     */
    private boolean surfaceLost = true;
    /**
     * Set by the first guide check, so message 4 shows at most one guide per activity instance and
     * touch-up events stop rescheduling the check.
     */
    private boolean guideShown = false;
    /**
     * Tab entries in display order. onTabSelect maps a position back to a tray page by comparing
     * the tab's title with string resources, not by index.
     */
    private ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
    /**
     * Makes showMicrophoneList insert the microphone tab only once, however often new microphone
     * lists arrive.
     */
    private boolean microphoneTabAdded = false;
    /**
     * Headset state combined from the sticky broadcast, DeviceUtils and later plug events.
     * headsetInitialized becomes true once registerHeadsetReceiver has worked out the first value.
     */
    private boolean headsetPlugged = false;
    private boolean headsetInitialized = false;
    /**
     * Record whether the user moved the custom reverb or room-size slider in this session. They
     * are used only as fields in reportResult.
     */
    private boolean reverbChanged = false;
    private boolean roomSizeChanged = false;
    /**
     * True when the stored EQ type at startup is EQ_CUSTOM. onEqSelected reads it once and then
     * clears it, so only the first EQ_CUSTOM selection can skip opening the tray.
     */
    private boolean customEqSelected = false;
    /**
     * Capture source read from the launch intent; it may be null. getRecordId returns it, and the
     * value "collab" changes the reported save source and the rInfo lookup.
     */
    private String captureSource = null;
    /**
     * Set when audio focus is lost while autoPlay is on, so that a later gain event can restart
     * playback.
     */
    private boolean pendingResume = false;
    /**
     * Subscription to IntHolder events handled by onAudioFocusChanged. It is created in onResume
     * while saving and disposed in every onPause.
     */
    private Disposable headsetSubscription = null;

    /**
     * Launches the preview. The media bean and the optional note info go into the LyricStore cache
     * under fixed keys instead of the intent, and the remaining values travel as extras. onCreate
     * reads both back using the same keys and extra names.
     */
    public static void start(Context context, SMMediaBean mediaBean, RecordEntry recordEntry, RecordVars recordVars, boolean assembleMixEnable, String lyricInfo, SMNoteInfo noteInfo, MicrophoneItemModel microphoneItemModel, String captureSource) {
        Intent intent = new Intent(context.getApplicationContext(), SMPreviewActivity.class);
        LyricStore.getCache().put("container data", mediaBean);
        if (noteInfo != null) {
            LyricStore.getCache().put("standard_note_info", noteInfo);
        }
        intent.putExtra("record entry", recordEntry);
        intent.putExtra("record vars", recordVars);
        intent.putExtra("assembleMixEnable", assembleMixEnable);
        intent.putExtra("lyric_info", lyricInfo);
        intent.putExtra("par_select_microphone", microphoneItemModel);
        intent.putExtra("capture_source", captureSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Notch detection runs before super.onCreate, so fullScreen is already set when the window
        // flag below and applyStatusBarStyle read it. Flag 1024 is the platform's fullscreen
        // window flag, used only on screens without a notch.
        this.fullScreen = ScreenUtils2.isNotchScreen((Context) this);
        super.onCreate(bundle);
        if (!this.fullScreen) {
            getWindow().setFlags(1024, 1024);
        }
        this.guideCache = new GuideCache(this);
        Intent intent = getIntent();
        this.captureSource = intent.getStringExtra("capture_source");
        // The media bean and the note info come from the shared cache that start filled, not from
        // the intent.
        SMMediaBean mediaBean = (SMMediaBean) LyricStore.getCache().get("container data");
        RecordEntry recordEntry = (RecordEntry) intent.getSerializableExtra("record entry");
        RecordVars recordVars = (RecordVars) intent.getSerializableExtra("record vars");
        String lyricInfo = intent.getStringExtra("lyric_info");
        SMNoteInfo noteInfo = (SMNoteInfo) LyricStore.getCache().get("standard_note_info");
        // A missing entry, vars or media bean stops setup before setContentView, so no views,
        // receiver or subscriptions exist afterwards. With a media bean the user goes back to
        // recording; without one the activity just finishes.
        if (recordEntry == null || recordVars == null || mediaBean == null) {
            String message = "enter SMPreviewActivity with Invalid Argments! (mSMRecordEntry == null) = " + (recordEntry == null) + ", (mSMRecordVars == null) = " + (recordVars == null) + ", (recordingBean == null) = " + (mediaBean == null);
            RecordStatsReporter.reportLog(getPageName(), message);
            BuglyLog.e(TAG, message);
            if (mediaBean != null) {
                backToRecord();
                return;
            } else {
                finish();
                return;
            }
        }
        MicrophoneItemModel microphoneItemModel = (MicrophoneItemModel) intent.getParcelableExtra("par_select_microphone");
        // The microphone model string is passed only when the parcelable exists and its model is
        // non-empty; otherwise null is passed.
        getPresenter().initRecord(mediaBean, recordEntry, recordVars, lyricInfo, noteInfo, (microphoneItemModel == null || TextUtils.isEmpty(microphoneItemModel.model)) ? null : microphoneItemModel.model);
        // Both overlay animators are inflated once here and reused by animateControlsIn and
        // animateControlsOut for the life of the activity.
        loadSeekBarAnimators();
        // setContentView triggers onContentChanged, which binds the views and reads lyric info,
        // record time and the take type from the presenter. That is why initRecord has to come
        // before this line.
        setContentView(R.layout.recorderlib_activity_preview);
        getPresenter().stopPreview();
        registerHeadsetReceiver();
        // the publish service posts its result from its own thread
        addDisposable(RxBus.getInstance().toObservable(ApiResponse.class).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onApiResponse));
        // The custom EQ tray's done button only hides the tray. The gains already sent by
        // onParamsChanged stay applied.
        this.mCustomEQEffectTrayView.setDoneBtnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SMPreviewActivity.this.hideCustomEqTray();
            }
        });
        this.mCustomEQEffectTrayView.setOnCustomEQParamsChangeListener(new CustomEqListener() {
            @Override
            public void onBandChanged(int band, float[] gains) {
            }

            @Override
            public void onParamsChanged(boolean byUser, float[] gains) {
                // A user edit made while another preset is selected turns the selection into
                // EQ_CUSTOM, so the tray title and the control show the edited curve as custom.
                if (byUser && !SMPreviewActivity.this.mCsmControl.isCustomEq()) {
                    SMPreviewActivity.this.mCustomEQEffectTrayView.setTitle("EQ_CUSTOM");
                    SMPreviewActivity.this.mCsmControl.setSelectedEQType("EQ_CUSTOM");
                }
                // Every change, whether from the user or not, sends the whole gain array to the
                // presenter under EQ_CUSTOM.
                SMPreviewActivity.this.getPresenter().setAudioEffect(AudioEffectType.EQ_CUSTOM, gains);
            }
        });
        // Read after the layout is bound, so the control tray and the startup flag both reflect
        // the EQ type stored in RecordDataUtils.
        this.customEqSelected = "EQ_CUSTOM".equals(RecordDataUtils.getInstance().getSelectEqType());
        this.mCsmControl.setSelectedEQType(RecordDataUtils.getInstance().getSelectEqType());
    }

    /**
     * Listens for IntHolder events on the bus. Unlike the ApiResponse subscription in onCreate, no
     * observeOn scheduler is applied here.
     */
    private void subscribeLatencyEvent() {
        this.headsetSubscription = RxBus.getInstance().toObservable(IntHolder.class).subscribe(this::onAudioFocusChanged);
    }

    /**
     * Values -1 and -2 act only if autoPlay is on: playback pauses, pendingResume is set, video
     * takes get the cover frame, and presenter resources are released. With autoPlay off these
     * values do nothing.
     */
    private void onAudioFocusChanged(IntHolder intHolder) throws Exception {
        if (intHolder.value == -1 || intHolder.value == -2) {
            if (this.autoPlay) {
                pausePlayback();
                this.pendingResume = true;
                if (getPresenter().isRecording()) {
                    showCapturedFrame();
                }
                getPresenter().releaseResources();
                return;
            }
            return;
        }
        // A gain event (value 1) restarts playback only for audio takes, and only when no save
        // fragment is visible. If that fragment is visible the method returns before clearing
        // pendingResume, so a later gain can still resume. Video takes just clear the flag.
        if (intHolder.value == 1 && this.pendingResume) {
            if (!getPresenter().isRecording()) {
                BackHandlingFragment backHandlingFragment = this.saveFragment;
                if (backHandlingFragment != null && backHandlingFragment.isVisible()) {
                    return;
                }
                showPause();
            }
            this.pendingResume = false;
        }
    }

    /**
     * The null check covers calls made before ButterKnife has bound the view, such as from
     * onDestroy after onCreate aborted.
     */
    private void showCustomEqTray() {
        CustomEQEffectTrayView customEQEffectTrayView = this.mCustomEQEffectTrayView;
        if (customEQEffectTrayView != null) {
            customEQEffectTrayView.setVisibility(0);
        }
    }

    private void hideCustomEqTray() {
        CustomEQEffectTrayView customEQEffectTrayView = this.mCustomEQEffectTrayView;
        if (customEQEffectTrayView != null) {
            customEQEffectTrayView.setVisibility(8);
        }
    }

    /**
     * Shows the presenter's cover bitmap over the video area while resources are released. If the
     * presenter has no bitmap, the image view is shown with whatever it already held; showPause
     * fades it out again later.
     */
    private void showCapturedFrame() {
        this.mImgVideo.setVisibility(0);
        Bitmap coverBitmap = getPresenter().getCoverBitmap();
        if (coverBitmap != null) {
            this.mImgVideo.setImageBitmap(coverBitmap);
        }
    }

    /**
     * Safe to call repeatedly; onPause calls it whether or not isSaving is true.
     */
    private void disposeLatencySubscription() {
        Disposable disposable = this.headsetSubscription;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * The first tray page follows the voice correction setting: the repair page when it is
     * enabled, the effect page otherwise. This matches the tab selected at the end of the tab loop
     * in onContentChanged. The sliders are seeded from presenter getters before the listeners are
     * attached.
     */
    private void setupControlTray() {
        this.mCsmControl.setViewLocation(1);
        if (getPresenter().isCorrectVoiceEnabled()) {
            this.mCsmControl.showRepairTab();
        } else {
            this.mCsmControl.showEffectTab();
        }
        this.mCsmControl.setControlTrayListener(this);
        this.mCsmControl.setCurrentLatencyAdjust(getPresenter().getAccompanyVolume());
        this.mCsmControl.setCurrentEffect(getPresenter().getCurrentEffect());
        this.mCsmControl.setCurrentMusicVolume(getPresenter().getVoiceLevel());
        this.mCsmControl.setCurrentVoiceVolume(getPresenter().getMicGain());
        this.mCsmControl.setVoiceRepairSelectorListener(this);
        this.mCsmControl.setOnRepairBySentencesClickListener(this);
        this.mCsmControl.setMicrophoneSelectListener(this);
    }

    /**
     * Runs when setContentView in onCreate installs the layout, so views are bound and wired here.
     * It depends on initRecord having already given the presenter its data.
     */
    @Override // android.app.Activity
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
        this.fragmentManager = getSupportFragmentManager();
        this.mImbClose.setOnClickListener(this);
        this.mLytPreview.setOnClickListener(this);
        this.mBtnResing.setOnClickListener(this);
        this.mImbFeedBack.setOnClickListener(this);
        // Without lyric info the lyric view is made INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (getPresenter().getLyricInfo() != null) {
            this.mNlvPreview.setVisibility(0);
            this.mNlvPreview.setLyric(getPresenter().getLyricInfo());
        } else {
            this.mNlvPreview.setVisibility(4);
        }
        this.mNlvPreview.reset();
        this.mNlvPreview.setState(1);
        getPresenter().saveDraft();
        // Video takes use the SurfaceView and the video toggle; audio-only takes use the cover
        // layout and the audio toggle. The activity registers as surface callback so that
        // surfaceLost follows the surface's life.
        if (getPresenter().isRecording()) {
            this.mLytVideo.setVisibility(0);
            this.mSfcPreview.getHolder().addCallback(this);
            this.mLytAudio.setVisibility(8);
            getPresenter().setPreviewDisplay(this.mSfcPreview.getHolder());
            this.mTglPreviewVideo.setVisibility(0);
            this.mTglPreviewAudio.setVisibility(8);
            this.currentToggle = this.mTglPreviewVideo;
        } else {
            this.mLytVideo.setVisibility(8);
            this.mLytAudio.setVisibility(0);
            this.mTglPreviewVideo.setVisibility(8);
            this.mTglPreviewAudio.setVisibility(0);
            this.currentToggle = this.mTglPreviewAudio;
        }
        // Only the chosen toggle gets listeners; the hidden one is never wired, so currentToggle
        // is the single play/pause control.
        this.currentToggle.setOnClickListener(this);
        this.currentToggle.setOnCheckedChangeListener(this);
        this.mBtnAlbum.setOnClickListener(this);
        this.mTabControl.setOnTabSelectListener(this);
        int repairTabIndex = 0;
        int index = 0;
        // Builds the tabs from the string array. For example, with an array ordered effect,
        // repair, volume and correction disabled, tabItems becomes [effect, volume]; with
        // correction enabled it stays three tabs and repairTabIndex is 1.
        for (String tabTitle : getResources().getStringArray(R.array.recorderlib_preview_tray_tabs)) {
            if (ResourceUtils.getString(R.string.recorderlib_preview_tray_repair).equals(tabTitle)) {
                if (getPresenter().isCorrectVoiceEnabled()) {
                    // Position repairTabIndex is an index into the string array, not into tabItems. It still
                    // matches the tab position because the repair string is the only one ever
                    // skipped, and it is only recorded when it is not skipped.
                    this.tabItems.add(new TabEntity(tabTitle));
                    repairTabIndex = index;
                }
            } else {
                this.tabItems.add(new TabEntity(tabTitle));
            }
            index++;
        }
        this.mTabControl.setTabData(this.tabItems);
        // With correction enabled the repair tab is selected first, matching the repair page
        // chosen in setupControlTray.
        if (getPresenter().isCorrectVoiceEnabled()) {
            this.mTabControl.setCurrentTab(repairTabIndex);
        } else {
            this.mTabControl.setCurrentTab(0);
        }
        setupControlTray();
        this.mTxtDone.setOnClickListener(null);
        this.mSkbProgress.setOnSeekBarChangeListener(this);
        // Both bars take the take length from getRecordTime as their maximum, so their positions
        // are the same millisecond values that seekTo receives and reportResult converts to
        // seconds.
        this.mSkbProgress.setMax((int) getPresenter().getRecordTime());
        this.mSkbProgress.invalidate();
        this.mPgbProgress.setMax((int) getPresenter().getRecordTime());
        // The thin progress bar only displays progress. Seeking goes through the seek bar, and the
        // ticker and onStopTrackingTouch keep the two in step.
        this.mPgbProgress.setEnabled(false);
        this.mPgbProgress.invalidate();
        // The score text shows the tune level, with values of 0 or below shown as 0, for example
        // -5 shows as 0.
        if (getPresenter().hasSong()) {
            this.mFlScore.setVisibility(0);
            this.mTvScore.setText(getString(R.string.recorderlib_recording_score, new Object[]{String.valueOf(getPresenter().getTuneLevel() > 0 ? getPresenter().getTuneLevel() : 0)}));
        } else {
            this.mFlScore.setVisibility(8);
        }
        this.mBtnSave.setOnClickListener(this);
        this.mBtnPost.setOnClickListener(this);
        getPresenter().applyEffects();
    }

    /**
     * Loads the cover at coverUrl twice: into the background image with an avatar border
     * transform, and into the foreground image with 7 dp rounded corners. Both show the song
     * placeholder until they load.
     */
    @Override
    public void showMessage(String coverUrl) {
        ImageLoader2.with(this).load(Uri.parse(coverUrl)).placeholder(R.drawable.song_place_holder).transform(new AvatarBorderTransform(this, 50, 4)).into(this.mImgPreviewBg);
        ImageLoader2.with(this).load(Uri.parse(coverUrl)).placeholder(R.drawable.song_place_holder).transform(new RoundedCorners(DensityUtils.dp2px(7.0f))).into(this.mImgPreviewFg);
    }

    /**
     * The feedback button shows only while a network is available; otherwise it is INVISIBLE and
     * keeps its slot. Message 4 schedules the first guide check 3 s later; a touch down cancels it
     * and a touch up schedules it again.
     */
    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
        this.mImbFeedBack.setVisibility(NetworkUtils.isNetworkAvailable() ? 0 : 4);
        this.uiHandler.sendEmptyMessageDelayed(4, 3000L);
    }

    /**
     * All resume work, including the IntHolder subscription, happens only while isSaving is true.
     * With no visible save fragment and autoPlay on, audio takes start at once, and video takes
     * start only if the surface already exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!getPresenter().isSaving()) {
            return;
        }
        this.resumed = true;
        subscribeLatencyEvent();
        BackHandlingFragment backHandlingFragment = this.saveFragment;
        if (backHandlingFragment == null || !backHandlingFragment.isVisible()) {
            if (this.autoPlay) {
                if (!getPresenter().isRecording()) {
                    showPause();
                } else if (!this.surfaceLost) {
                    showPause();
                }
            }
        }
    }

    /**
     * Mirrors onResume. When isSaving is false only the subscription is disposed. Otherwise
     * playback pauses, video takes get the cover frame, presenter resources are released and
     * resumed is cleared, all before super.onPause.
     */
    @Override // android.app.Activity
    protected void onPause() {
        if (!getPresenter().isSaving()) {
            disposeLatencySubscription();
            super.onPause();
            return;
        }
        pausePlayback();
        if (getPresenter().isRecording()) {
            showCapturedFrame();
        }
        getPresenter().releaseResources();
        disposeLatencySubscription();
        this.resumed = false;
        super.onPause();
    }

    /**
     * Every step is guarded because onCreate can finish before any of these objects exist.
     * Cancelling the animators stops their callbacks, open dialogs are dismissed, an unsuccessful
     * pending publish result is reported, and the headset receiver is unregistered.
     */
    @Override
    protected void onDestroy() {
        hideCustomEqTray();
        AlertDialog alertDialog = this.exitDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.exitDialog.dismiss();
        }
        ValueAnimator outAnimator = this.seekBarOutAnimator;
        if (outAnimator != null) {
            outAnimator.cancel();
        }
        ValueAnimator inAnimator = this.seekBarInAnimator;
        if (inAnimator != null) {
            inAnimator.cancel();
        }
        AlertDialog closeDialog = this.closeDialog;
        if (closeDialog != null && closeDialog.isShowing()) {
            this.closeDialog.dismiss();
        }
        ApiResponse apiResponse = this.pendingResult;
        if (apiResponse != null && !apiResponse.isFlag()) {
            SongNavigator.notifyPublishResult(false, this.pendingResult.id, this.pendingResult.subtitle, this.pendingResult.detail);
        }
        HeadsetPlugReceiver headsetPlugReceiver = this.headsetReceiver;
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
        super.onDestroy();
    }

    @Override
    public RecordPresenter createPresenter() {
        return new RecordingController();
    }

    @Override
    public String getPageName() {
        return "recording";
    }

    @Override
    public void onBackPressed() {
        CustomEQEffectTrayView customEQEffectTrayView = this.mCustomEQEffectTrayView;
        if (customEQEffectTrayView != null && customEQEffectTrayView.isShown()) {
            this.mCustomEQEffectTrayView.setVisibility(8);
            return;
        }
        BackHandlingFragment backHandlingFragment = this.saveFragment;
        // Back goes first to the open EQ tray, then to an attached save fragment, then to the
        // repair fragment. Only when none of these consume it is the close dialog shown, when the back
        // stack is empty, or the back stack popped otherwise.
        if (backHandlingFragment != null && (backHandlingFragment instanceof SaveLocalFragment) && getSupportFragmentManager().findFragmentByTag("SaveLocalFragment") != null) {
            this.saveFragment.onBackPressed();
        } else if (this.recordFragment != null && getSupportFragmentManager().findFragmentByTag(RepairBySentencesFragment.class.getSimpleName()) != null) {
            this.recordFragment.onBackClicked();
        } else {
            BackHandlingFragment currentSaveFragment = this.saveFragment;
            if (currentSaveFragment == null || !currentSaveFragment.onBackPressed()) {
                RepairBySentencesFragment repairBySentencesFragment = this.recordFragment;
                if (repairBySentencesFragment == null || !repairBySentencesFragment.onBackClicked()) {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        showCloseDialog();
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            }
        }
    }

    /**
     * On notch screens the base status bar styling is skipped, matching the window flag choice
     * made in onCreate.
     */
    @Override
    public void applyStatusBarStyle() {
        if (!this.fullScreen) {
            super.applyStatusBarStyle();
        }
    }

    /**
     * Sees every touch before normal dispatch. Action 0 (down) hides both guides immediately and
     * cancels a pending guide check and guide hide. Action 1 (up) reschedules the check 3 s later
     * while no guide has been shown. The event is always passed on.
     */
    @Override // android.view.Window.Callback
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1 && !this.guideShown) {
                this.uiHandler.sendEmptyMessageDelayed(4, 3000L);
            }
        } else {
            hideGuideCover(false);
            hideGuidePost(false);
            this.uiHandler.removeMessages(4);
            this.uiHandler.removeMessages(5);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * The same activity serves as listener for both animators; onAnimationUpdate and
     * onAnimationEnd tell them apart by reference.
     */
    private void loadSeekBarAnimators() {
        this.seekBarOutAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(this, R.animator.preview_seek_bar_out);
        this.seekBarOutAnimator.addUpdateListener(this);
        this.seekBarOutAnimator.addListener(this);
        this.seekBarInAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(this, R.animator.preview_seek_bar_in);
        this.seekBarInAnimator.addUpdateListener(this);
        this.seekBarInAnimator.addListener(this);
    }

    /**
     * Shared exit path of the delete and exit dialogs: it calls pauseRecording on the presenter,
     * finishes, and then asks ActivityJumpUtil to open the default destination.
     */
    public void finishPreview() {
        getPresenter().pauseRecording();
        finish();
        ActivityJumpUtil.jumpToDefault(this);
    }

    /**
     * Starts playback only when the user wants it and the activity is resumed; otherwise the
     * paused state is applied, so a player that becomes ready in the background stays quiet.
     */
    @Override
    public void onPlaybackReady(int width, int height) {
        if (this.autoPlay && this.resumed) {
            showPause();
        } else {
            pausePlayback();
        }
    }

    /**
     * surfaceCreated and surfaceDestroyed only flip surfaceLost; onResume reads it to decide
     * whether a video take may start.
     */
    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceLost = false;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.surfaceLost = true;
    }

    /**
     * Positions at or past the end, and empty titles, are ignored. The tray page is chosen by
     * title instead of position, so inserting the microphone tab later does not shift the mapping.
     */
    @Override
    public void onTabSelect(int position) {
        String tabTitle = position >= this.tabItems.size() ? null : this.tabItems.get(position).getTabTitle();
        if (TextUtils.isEmpty(tabTitle)) {
            return;
        }
        if (ResourceUtils.getString(R.string.recorderlib_preview_tray_effect).equals(tabTitle)) {
            this.mCsmControl.showEffectTab();
        } else if (ResourceUtils.getString(R.string.recorderlib_preview_tray_eq).equals(tabTitle)) {
            this.mCsmControl.showEqTab();
        } else if (ResourceUtils.getString(R.string.recorderlib_preview_tray_repair).equals(tabTitle)) {
            this.mCsmControl.showRepairTab();
        } else if (ResourceUtils.getString(R.string.recorderlib_preview_tray_volume).equals(tabTitle)) {
            this.mCsmControl.showVolumeTab();
        } else if (ResourceUtils.getString(R.string.recorderlib_preview_tray_microphone).equals(tabTitle)) {
            this.mCsmControl.showMicrophoneTab();
        } else if (ResourceUtils.getString(R.string.recorderlib_preview_tray_latency).equals(tabTitle)) {
            this.mCsmControl.showLatencyTab();
        }
    }

    /**
     * Only the in-animator acts at its start: the progress layout becomes visible and the toggle
     * clickable again, so the fade-in can be seen and used. The out-animator changes these only
     * when it ends.
     */
    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        if (animator == this.seekBarOutAnimator || animator != this.seekBarInAnimator) {
            return;
        }
        this.mLytProgress.setVisibility(0);
        this.currentToggle.setClickable(true);
    }

    /**
     * The state changes are posted to the progress layout, so they run later on the UI thread
     * rather than inside the animator callback. The null check skips the post when the view was
     * never bound.
     */
    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(final Animator animator) {
        RelativeLayout relativeLayout = this.mLytProgress;
        if (relativeLayout != null) {
            relativeLayout.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // Clearing animating in both branches is what lets the next animateControlsIn
                    // or animateControlsOut start. After a fade-in the next auto-hide is scheduled
                    // only while autoPlay is on.
                    if (animator == SMPreviewActivity.this.seekBarOutAnimator) {
                        SMPreviewActivity.this.mLytProgress.setVisibility(8);
                        SMPreviewActivity.this.currentToggle.setClickable(false);
                        SMPreviewActivity.this.controlsShown = false;
                        SMPreviewActivity.this.animating = false;
                    } else if (animator == SMPreviewActivity.this.seekBarInAnimator) {
                        SMPreviewActivity.this.controlsShown = true;
                        SMPreviewActivity.this.animating = false;
                        if (SMPreviewActivity.this.autoPlay) {
                            SMPreviewActivity.this.uiHandler.sendEmptyMessageDelayed(3, 3000L);
                        }
                    }
                }
            });
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    /**
     * The animated value drives a crossfade: the progress layout and the toggle use it as alpha
     * and the thin bar uses its complement. For example, 0.25 gives the controls 0.25 and the bar
     * 0.75. The in-animator leaves alpha alone when the controls are already shown.
     */
    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        if (valueAnimator == this.seekBarOutAnimator) {
            this.mLytProgress.setAlpha(floatValue);
            this.mPgbProgress.setAlpha(1.0f - floatValue);
            this.currentToggle.setAlpha(floatValue);
        } else if (valueAnimator == this.seekBarInAnimator && !this.controlsShown) {
            this.mLytProgress.setAlpha(floatValue);
            this.mPgbProgress.setAlpha(1.0f - floatValue);
            this.currentToggle.setAlpha(floatValue);
        }
    }

    /**
     * Handles every click listener set in onContentChanged, telling the views apart by id.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imb_close) {
            onBackPressed();
        } else if (id == R.id.imb_feedback) {
            // The song id falls back to an empty string when the presenter has no media bean.
            FeedbackDialog feedbackDialog = new FeedbackDialog(this, UserManager.getCurrentUserId(), getPresenter().getMediaBean() == null ? "" : getPresenter().getMediaBean().getSongId());
            feedbackDialog.setFeedbackListener(new FeedbackDialog.FeedbackListener() {
                @Override
                public void onPositiveChecked(boolean checked) {
                }

                @Override
                public void onNegativeChecked(boolean checked) {
                }

                // Reporting distortion logs a stat and pauses playback. It also shows a dialog
                // whose positive action opens the distortion tool with request code 10002;
                // onActivityResult goes back to recording when the tool answers with 10001.
                @Override
                public void onDistortionReported() {
                    if (!SMPreviewActivity.this.isActivityDestroyed()) {
                        RecordStatsReporter.report("preview", "distortion_click", SMPreviewActivity.this.getPresenter().getMediaBean() == null ? "" : SMPreviewActivity.this.getPresenter().getMediaBean().getSongId());
                        RecordDialogHelper.Companion.showVoiceDistortionDialog(SMPreviewActivity.this, (dialogInterface, which) -> openDistortionTool(dialogInterface, which), null, null);
                        SMPreviewActivity.this.pausePlayback();
                    }
                }

                private void openDistortionTool(DialogInterface dialogInterface, int which) {
                    SMDistortionToolActivity.start(SMPreviewActivity.this, SMPreviewActivity.this.getPresenter().getMediaBean(), 10002);
                }
            });
            feedbackDialog.showFeedback();
        } else if (id == R.id.lyt_preview) {
            this.uiHandler.removeMessages(3);
            if (this.controlsShown) {
                this.uiHandler.sendEmptyMessage(3);
            } else {
                this.uiHandler.sendEmptyMessage(2);
            }
            CustomEQEffectTrayView customEQEffectTrayView = this.mCustomEQEffectTrayView;
            if (customEQEffectTrayView != null && customEQEffectTrayView.isShown()) {
                hideCustomEqTray();
            }
        } else if (id == R.id.btn_album) {
            onAlbumClicked();
        } else if (id == R.id.btn_save) {
            saveOrPublish("save");
        } else if (id == R.id.btn_resing) {
            RecordStatsReporter.report(getSourceName(), "restart_btn");
            backToRecord();
        } else if (id == R.id.btn_post) {
            saveOrPublish("public");
            this.guideCache.setLastGuidePostTime(Long.MAX_VALUE);
        }
    }

    /**
     * Save and publish both go through the login requirement first. loadLyric with the publish
     * type runs only when login reports true, and the subscription is tracked with addDisposable.
     */
    private void saveOrPublish(final String publishType) {
        addDisposable(new LoginStatusHelper(this).requireLogin(false, UserLoginConfig.postCoverTip).subscribe(bool -> saveRecording(publishType, bool)));
    }

    private void saveRecording(String publishType, Boolean bool) throws Exception {
        if (bool.booleanValue()) {
            getPresenter().loadLyric(publishType, this);
        }
    }

    /**
     * Opens the album only after the login requirement reports true.
     */
    private void onAlbumClicked() {
        addDisposable(new LoginStatusHelper(this).requireLogin(false, UserLoginConfig.defaultTip).subscribe(bool -> openAlbum(bool)));
    }

    private void openAlbum(Boolean bool) throws Exception {
        if (bool.booleanValue()) {
            SongNavigator.openAlbum(this, AlbumHelper.getAlbum());
        }
    }

    /**
     * Handles only the distortion tool round trip: request 10002 answered with result 10001 leads
     * back to recording.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "onActivityResult()--->requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (10002 == requestCode && 10001 == resultCode) {
            backToRecord();
        }
    }

    /**
     * The toggle is the single play/pause switch. Checking starts playback and schedules the
     * auto-hide in 3 s; unchecking pauses. showPause and pausePlayback call setChecked themselves,
     * and CompoundButton notifies only on a real change, so calling them from here does not loop.
     */
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.uiHandler.removeMessages(3);
        if (isChecked) {
            showPause();
            this.uiHandler.sendEmptyMessageDelayed(3, 3000L);
        } else {
            pausePlayback();
        }
        this.autoPlay = isChecked;
    }

    /**
     * While the user drags, the progress ticker and the auto-hide are stopped so that the ticker
     * does not pull the thumb back.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.uiHandler.removeMessages(1);
        this.uiHandler.removeMessages(3);
    }

    /**
     * The labels refresh on every change, including the ticker's, and both the position and the
     * total go through AudioEngineProvider.formatDuration as millisecond values.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.mTxtCurrent.setText(AudioEngineProvider.formatDuration(progress));
        this.mTxtDuration.setText(AudioEngineProvider.formatDuration(seekBar.getMax()));
    }

    /**
     * Seeks the presenter to the drop position and syncs the thin bar. With autoPlay on, the
     * ticker restarts after 100 ms, and the auto-hide is scheduled only if more than 3 s remain.
     * For example, a 60000 ms take dropped at 58000 leaves 2000 ms, so the controls stay visible.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        this.mPgbProgress.setProgress(progress);
        Log.i(TAG, TAG + " onStopTrackingTouch seek:" + progress);
        long position = progress;
        getPresenter().seekTo(position);
        if (this.autoPlay) {
            this.uiHandler.sendEmptyMessageDelayed(1, 100L);
            if (getPresenter().getRecordTime() - position > 3000L) {
                this.uiHandler.sendEmptyMessageDelayed(3, 3000L);
            }
        }
    }

    /**
     * Effect changes apply only while isSaving is true. Choosing CUSTOM with unsaved slider edits
     * marks them applied and sends reverb and room size as fractions, for example slider 40
     * becomes 0.4. In every other case the effect is sent without parameters.
     */
    @Override
    public void onEffectSelected(AudioEffectType audioEffectType) {
        if (getPresenter().isSaving()) {
            if (audioEffectType == AudioEffectType.CUSTOM && this.mCsmControl.isCustomEffectDirty()) {
                this.mCsmControl.markCustomEffectApplied();
                getPresenter().setAudioEffect(audioEffectType, Float.valueOf(this.mCsmControl.getCurrentCustomReverb() / 100.0f), Float.valueOf(this.mCsmControl.getCurrentCustomRoomsize() / 100.0f));
                return;
            }
            getPresenter().setAudioEffect(audioEffectType);
        }
    }

    /**
     * Applies only while isSaving is true. EQ_NONE sends its preset gains under EQ_NONE. Any other
     * type is sent as EQ_CUSTOM with that preset's gains, and the custom tray opens for it when
     * the control reports it as current, or when EQ_CUSTOM is picked while customEqSelected is
     * false.
     */
    @Override
    public void onEqSelected(String eqType) {
        if (getPresenter().isSaving()) {
            if ("EQ_NONE".equals(eqType)) {
                getPresenter().setAudioEffect(AudioEffectType.EQ_NONE, EqualizerManager.getInstance().getEffectGains(eqType));
                return;
            }
            if (("EQ_CUSTOM".equals(eqType) && !this.customEqSelected) || this.mCsmControl.isCurrentEqType(eqType)) {
                showCustomEqTray();
                this.mCustomEQEffectTrayView.setTitle(eqType);
                this.mCustomEQEffectTrayView.setEqType(eqType);
            }
            this.customEqSelected = false;
            getPresenter().setAudioEffect(AudioEffectType.EQ_CUSTOM, EqualizerManager.getInstance().getEffectGains(eqType));
        }
    }

    /**
     * Type 0 is reverb wet and type 1 is room size. Each slider sends only its own value as a
     * fraction and null for the other; for example, type 1 at 75 sends CUSTOM, null, 0.75. Any
     * other type sends both as null.
     */
    @Override
    public void onCustomEffectParamChange(int type, int progress) {
        Logger2.debug(TAG, "onCustomEffectParamChange()--->>>type = " + type + ", progress = " + progress);
        if (getPresenter().isSaving()) {
            AudioEffectType audioEffectType = AudioEffectType.CUSTOM;
            Float reverbWet = null;
            Float roomSize = null;
            if (type == 0) {
                this.reverbChanged = true;
                reverbWet = Float.valueOf(progress / 100.0f);
            } else if (type == 1) {
                this.roomSizeChanged = true;
                roomSize = Float.valueOf(progress / 100.0f);
            }
            getPresenter().setAudioEffect(audioEffectType, reverbWet, roomSize);
        }
    }

    /**
     * The value is stored in RecordDataUtils first. Then type 1 goes to setProgress and type 2 to
     * setLatencyAdjust; any other type is only stored.
     */
    @Override
    public void onVolumeChange(int type, int volume) {
        Logger.debug("onVolumeChange:" + type + "<--->" + volume);
        RecordDataUtils.getInstance().setControlVolumePreviewPrefix(type, volume);
        if (type == 1) {
            getPresenter().setProgress(volume);
        } else if (type == 2) {
            getPresenter().setLatencyAdjust(volume);
        }
    }

    /**
     * Uses restartRecord, the same presenter call that pausePlayback makes.
     */
    @Override
    public void onPausePreview() {
        getPresenter().restartRecord();
    }

    /**
     * Sends the value to setReverbLevel. While autoPlay is on it also calls cancelRecord, the call
     * that showPause uses when starting playback.
     */
    @Override
    public void onLatencyAdjust(int value) {
        getPresenter().setReverbLevel(value);
        if (this.autoPlay) {
            getPresenter().cancelRecord();
        }
    }

    /**
     * Starts the automatic latency flow: playback pauses, startRecording runs, and a confirm
     * dialog asks whether to continue. Its cancel button does nothing more. The dialog is shown
     * only if it was built and the activity is still alive.
     */
    @Override
    public void onAutoLatencyClicked(View view) {
        pausePlayback();
        getPresenter().startRecording();
        AlertDialog dialog = DialogUtils.createConfirmDialog(this, null, ResourceUtils.getString(R.string.recording_auto_latency_dialog_content), ResourceUtils.getString(R.string.recorderlib_DETERMINE), (dialogInterface, which) -> onAutoLatencyConfirmed(dialogInterface, which), ResourceUtils.getString(R.string.CANCEL), (dialogInterface, which) -> ignoreClick(dialogInterface, which), null);
        if (dialog == null || !ActivityHelper.isActivityAlive(this)) {
            return;
        }
        dialog.show();
    }

    /**
     * A plugged headset blocks the test and shows the unplug prompt; otherwise prepareRecord is
     * called.
     */
    private void onAutoLatencyConfirmed(DialogInterface dialogInterface, int which) {
        if (DeviceUtils.isHeadsetOn(this)) {
            showHeadsetDialog();
        } else {
            getPresenter().prepareRecord();
        }
    }

    /**
     * Dismisses a running latency progress dialog first. The positive button checks the headset
     * again and either calls prepareRecord or shows this prompt again, so the user stays here
     * until it is unplugged or they cancel. Cancel calls startPreview.
     */
    private void showHeadsetDialog() {
        LatencyAutoProgressDialog latencyAutoProgressDialog = this.latencyDialog;
        if (latencyAutoProgressDialog != null && latencyAutoProgressDialog.isShowing()) {
            this.latencyDialog.dismiss();
        }
        AlertDialog dialog = DialogUtils.createConfirmDialog(this, null, ResourceUtils.getString(R.string.recording_auto_latency_has_headset), ResourceUtils.getString(R.string.recording_auto_latency_headset_pulled_out), (dialogInterface, which) -> onHeadsetConfirmed(dialogInterface, which), ResourceUtils.getString(R.string.CANCEL), (dialogInterface, which) -> onHeadsetCanceled(dialogInterface, which), null);
        if (dialog == null || !ActivityHelper.isActivityAlive(this)) {
            return;
        }
        dialog.show();
    }

    private void onHeadsetConfirmed(DialogInterface dialogInterface, int which) {
        if (!DeviceUtils.isHeadsetOn(this)) {
            getPresenter().prepareRecord();
        } else {
            showHeadsetDialog();
        }
    }

    private void onHeadsetCanceled(DialogInterface dialogInterface, int which) {
        getPresenter().startPreview();
    }

    /**
     * Ticks are dropped when no latency progress dialog is on screen.
     */
    @Override
    public void showProgressTick(int tick) {
        LatencyAutoProgressDialog latencyAutoProgressDialog = this.latencyDialog;
        if (latencyAutoProgressDialog == null || !latencyAutoProgressDialog.isShowing()) {
            return;
        }
        this.latencyDialog.setProgress(tick);
    }

    @Override
    public void onLatencyChangedByUser() {
        Logger2.debug(TAG, "onLatencyChangedByUser()");
        getPresenter().stopRecording();
    }

    /**
     * A result of 0 counts as a failure: only the failure toast shows and the tray keeps its old
     * value. In both cases an open progress dialog is dismissed.
     */
    @Override
    public void showLatency(int latency) {
        if (latency != 0) {
            this.mCsmControl.setLatencyTestResult(latency);
            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.recording_auto_latency_success));
        } else {
            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.recording_auto_latency_failed));
        }
        LatencyAutoProgressDialog latencyAutoProgressDialog = this.latencyDialog;
        if (latencyAutoProgressDialog == null || !latencyAutoProgressDialog.isShowing()) {
            return;
        }
        this.latencyDialog.dismiss();
    }

    /**
     * Inserts the microphone tab once and always passes the list on to the tray. For example, tabs
     * [effect, volume, eq] become [effect, volume, microphone, eq]. If no volume tab is found, the
     * default index 1 places it at position 2.
     */
    @Override
    public void showMicrophoneList(List<FilterAdapter.FilterItem> list) {
        if (!this.microphoneTabAdded) {
            // the microphone tab goes right after the volume tab
            int volumeTabIndex = 1;
            for (int i = 0; i < this.tabItems.size(); i++) {
                CustomTabEntity tabEntity = this.tabItems.get(i);
                if (tabEntity != null && ResourceUtils.getString(R.string.recorderlib_preview_tray_volume).equals(tabEntity.getTabTitle())) {
                    volumeTabIndex = i;
                    break;
                }
            }
            this.tabItems.add(volumeTabIndex + 1, new TabEntity(ResourceUtils.getString(R.string.recorderlib_preview_tray_microphone)));
            this.mTabControl.setTabData(this.tabItems);
            this.microphoneTabAdded = true;
        }
        this.mCsmControl.setMicrophoneData(list);
    }

    @Override
    public void onSystemVolumeChange(int offset) {
        VolumeHelper volumeHelper = new VolumeHelper(this);
        // Stream type 3 is the platform's music stream.
        volumeHelper.setStreamType(3);
        if (volumeHelper.getCurrentVolume() == 0) {
            ToastUtilsKt.showToastResId(R.string.recorderlib_system_volume_zero_tip);
        } else {
            // The slider value is a percentage offset from the current stream volume, rounded up.
            // For example, volume 10 with offset = -30 gives ceil(10 * 70 * 0.01) = 7, and with offset =
            // 25 gives ceil(12.5) = 13. At volume 0 only a tip is shown, because scaling zero
            // stays zero.
            volumeHelper.setVolume((int) Math.ceil(volumeHelper.getCurrentVolume() * (offset + 100) * 0.01f));
        }
    }

    /**
     * Null or negative levels are ignored. Type 1 sets the music slider, type 2 the voice slider,
     * and any other type changes nothing.
     */
    @Override
    public void showVolumeLevel(int type, Integer level) {
        if (level == null || level.intValue() < 0) {
            return;
        }
        if (type == 1) {
            this.mCsmControl.setCurrentMusicVolume(level.intValue());
        } else if (type != 2) {
        } else {
            this.mCsmControl.setCurrentVoiceVolume(level.intValue());
        }
    }

    /**
     * Returns the capture source from the launch intent, which is null when no extra was given.
     */
    @Override
    public String getRecordId() {
        return this.captureSource;
    }

    /**
     * On success the tray shows the level at 100 percent. clearCorrectVoice runs when the finished
     * level is the tray's current level, or, when it is not, when it equals the level chosen in
     * the open repair fragment. The fragment, if any, is told the outcome either way.
     */
    @Override
    public void onRepairFinished(boolean success, int level) {
        if (success) {
            this.mCsmControl.setRepairProgress(level, 100);
            if (level != this.mCsmControl.getCurrentRepairLevel()) {
                RepairBySentencesFragment repairBySentencesFragment = this.recordFragment;
                if (repairBySentencesFragment != null && level == repairBySentencesFragment.getSelectedLevel()) {
                    getPresenter().clearCorrectVoice();
                }
            } else {
                getPresenter().clearCorrectVoice();
            }
        }
        RepairBySentencesFragment repairFragment = this.recordFragment;
        if (repairFragment != null) {
            repairFragment.onLevelSelected(level, success);
        }
    }

    /**
     * Progress goes to both the tray and, when it is open, the repair fragment, so their bars for
     * the same level stay equal.
     */
    @Override
    public void onRepairProgress(int level, int progress) {
        this.mCsmControl.setRepairProgress(level, progress);
        RepairBySentencesFragment repairBySentencesFragment = this.recordFragment;
        if (repairBySentencesFragment != null) {
            repairBySentencesFragment.setLevelProgress(level, progress);
        }
    }

    @Override
    public int getCurrentPosition() {
        return this.mCsmControl.getCurrentRepairLevel();
    }

    @Override
    public void showScore(int level) {
        this.mCsmControl.setCurrentRepairLevel(level);
    }

    /**
     * Sent through the handler as message 6, so the completion reset runs on the handler's thread,
     * the UI thread, whatever thread calls this method.
     */
    @Override
    public void showStop() {
        Message obtainMessage = this.uiHandler.obtainMessage(6);
        this.uiHandler.sendMessage(obtainMessage);
    }

    /**
     * Sends message 7 with the error text; dispatchMessage passes it to AppRouter.reportError
     * under this class's tag.
     */
    @Override
    public void showDuration(int errorCode) {
        Message obtainMessage = this.uiHandler.obtainMessage(7);
        obtainMessage.obj = "preview playback error : " + errorCode;
        this.uiHandler.sendMessage(obtainMessage);
    }

    // 1: progress tick, 2/3: show/hide controls, 4: guide check, 5: hide guides, 6: playback complete, 7: playback error
    public void dispatchMessage(Message message) {
        // Reached only through PreviewHandler, which drops messages once the activity is
        // destroyed.
        switch (message.what) {
            case 1:
                // Case 1 is a ticker that reschedules itself every 100 ms. It reads
                // getRecordedLength as the position, moves both bars and the repair fragment, and
                // offsets the lyric view by getDuration. Removing queued ticks before resending
                // keeps only one tick pending, even when several starts overlap.
                long position = getPresenter().getRecordedLength();
                this.mPgbProgress.setProgress((int) position);
                this.mSkbProgress.setProgress((int) position);
                RepairBySentencesFragment repairBySentencesFragment = this.recordFragment;
                if (repairBySentencesFragment != null) {
                    repairBySentencesFragment.onPlaybackProgress(position);
                }
                this.mNlvPreview.updateTime(position + getPresenter().getDuration());
                this.uiHandler.removeMessages(1);
                this.uiHandler.sendEmptyMessageDelayed(1, 100L);
                return;
            case 2:
                animateControlsIn();
                return;
            case 3:
                animateControlsOut();
                return;
            case 4:
                // Shows at most one guide. The post guide shows once a day until a post or an
                // existing recording stores Long.MAX_VALUE; only after that can the cover guide
                // show, once a day. Either guide fades via message 5 after 5 s. guideShown is set
                // even when nothing is due, so the check runs once per activity.
                if (!this.guideShown) {
                    if (this.guideCache.isGuidePostDue()) {
                        showPostGuide();
                        this.uiHandler.sendEmptyMessageDelayed(5, 5000L);
                    } else if (this.guideCache.getLastGuidePostTime() == Long.MAX_VALUE && this.guideCache.isGuideCoverDue()) {
                        this.guideCache.setLastGuideCoverTime(System.currentTimeMillis());
                        this.mLytGuideCover.setVisibility(0);
                        this.uiHandler.sendEmptyMessageDelayed(5, 5000L);
                    }
                    this.guideShown = true;
                    return;
                }
                return;
            case 5:
                hideGuideCover(true);
                hideGuidePost(true);
                return;
            case 6:
                // Playback finished. autoPlay is cleared before unchecking the toggle, so the
                // listener's pause also leaves it false. Then everything rewinds to 0, the repair
                // fragment is told, pending ticks and auto-hide are cancelled, and the controls
                // fade back in.
                this.autoPlay = false;
                this.currentToggle.setChecked(false);
                this.mNlvPreview.reset();
                this.mPgbProgress.setProgress(0);
                this.mSkbProgress.setProgress(0);
                RepairBySentencesFragment repairFragment = this.recordFragment;
                if (repairFragment != null) {
                    repairFragment.onPlaybackProgress(0L);
                    this.recordFragment.onPlaybackPaused();
                }
                getPresenter().seekTo(0L);
                getPresenter().restartRecord();
                this.uiHandler.removeMessages(1);
                this.uiHandler.removeMessages(3);
                this.uiHandler.sendEmptyMessage(2);
                return;
            case 7:
                String errorMessage = (String) message.obj;
                AppRouter.reportError(TAG, errorMessage, "");
                return;
            default:
                return;
        }
    }

    /**
     * Ignored while either overlay animation runs; otherwise it restarts the out-animator from the
     * beginning.
     */
    private void animateControlsOut() {
        if (this.animating) {
            return;
        }
        this.seekBarOutAnimator.cancel();
        this.seekBarOutAnimator.start();
        this.animating = true;
    }

    private void animateControlsIn() {
        if (this.animating) {
            return;
        }
        this.seekBarInAnimator.cancel();
        this.seekBarInAnimator.start();
        this.animating = true;
    }

    /**
     * Puts the screen into the playing state: window flags applied with true, cancelRecord on the
     * presenter, toggle checked, lyric state 1, ticker started, auto-hide scheduled while autoPlay
     * is on, and the repair fragment told. If the toggle was unchecked, setChecked re-enters this
     * method once through onCheckedChanged; the nested run finds it already checked.
     */
    @Override
    public void showPause() {
        DeviceUtils.applyWindowFlags(getWindow(), true);
        getPresenter().cancelRecord();
        this.currentToggle.setChecked(true);
        this.mNlvPreview.setState(1);
        if (this.autoPlay) {
            this.uiHandler.sendEmptyMessageDelayed(3, 3000L);
        }
        this.uiHandler.sendEmptyMessage(1);
        // The cover frame fades out over 200 ms only when it is showing on a video take. The view
        // is set GONE in a runnable posted from the animation end.
        if (this.mImgVideo.getVisibility() == 0 && getPresenter().isRecording()) {
            Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200L);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationStart(Animation animation) {
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationRepeat(Animation animation) {
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationEnd(Animation animation) {
                    if (SMPreviewActivity.this.mImgVideo != null) {
                        SMPreviewActivity.this.mImgVideo.post(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                SMPreviewActivity.this.mImgVideo.setVisibility(8);
                            }
                        });
                    }
                }
            });
            this.mImgVideo.startAnimation(alphaAnimation);
        }
        RepairBySentencesFragment repairBySentencesFragment = this.recordFragment;
        if (repairBySentencesFragment != null) {
            repairBySentencesFragment.onPlaybackStarted();
        }
    }

    /**
     * Counterpart of showPause: window flags applied with false, restartRecord on the presenter,
     * toggle unchecked, lyric state 2, ticker stopped, and the repair fragment told it is paused.
     */
    private void pausePlayback() {
        DeviceUtils.applyWindowFlags(getWindow(), false);
        getPresenter().restartRecord();
        this.currentToggle.setChecked(false);
        this.mNlvPreview.setState(2);
        this.uiHandler.removeMessages(1);
        RepairBySentencesFragment repairBySentencesFragment = this.recordFragment;
        if (repairBySentencesFragment != null) {
            repairBySentencesFragment.onPlaybackPaused();
        }
    }

    /**
     * Chooses one of two item arrays from isMonitoring; the click handler shifts the index by one
     * in the monitoring case. The dialog is built even after destruction but shown only while the
     * activity is alive.
     */
    private void showCloseDialog() {
        final boolean isMonitoring = getPresenter().isMonitoring();
        String[] items = isMonitoring ? ResourceUtils.getStringArray(R.array.recorderlib_preview_dialog_close_items_without_draft) : ResourceUtils.getStringArray(R.array.recorderlib_preview_dialog_close_items_with_draft);
        this.closeDialog = new AlertDialog.Builder(this).setItems(items, (dialogInterface, which) -> onCloseItemClicked(isMonitoring, dialogInterface, which)).create();
        this.closeDialog.setCanceledOnTouchOutside(true);
        if (isActivityDestroyed()) {
            return;
        }
        this.closeDialog.show();
    }

    /**
     * After the shift, 0 is save, 1 is re-sing and 2 is delete. For example, with isMonitoring
     * true, the first item gives which 0, shifted to 1, so re-sing runs. Performing the buttons'
     * clicks reuses their listeners, including the login check.
     */
    private void onCloseItemClicked(boolean isMonitoring, DialogInterface dialogInterface, int which) {
        if (isMonitoring) {
            which++;
        }
        if (which == 0) {
            this.mBtnSave.performClick();
        } else if (which == 1) {
            this.mBtnResing.performClick();
        } else if (which != 2) {
        } else {
            showDeleteDialog();
        }
    }

    /**
     * Opens the mix recording screen with argument "1" and the current media bean, then finishes;
     * without a bean it only finishes.
     */
    private void backToRecord() {
        getPresenter().pauseRecording();
        SMMediaBean mediaBean = getPresenter().getMediaBean();
        if (mediaBean != null) {
            MixRecordActivity.Launcher.start(this, "1", mediaBean, null);
        }
        finish();
    }

    private void showDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(ResourceUtils.getString(R.string.recorderlib_publish_exit_dialog_msg));
        builder.negativeText(ResourceUtils.getString(R.string.recorderlib_dialog_cancel));
        builder.positiveText(ResourceUtils.getString(R.string.recorderlib_dialog_delete));
        builder.onPositive((materialDialog, dialogAction) -> onDeleteConfirmed(materialDialog, dialogAction));
        if (isActivityDestroyed()) {
            return;
        }
        builder.show();
    }

    /**
     * When the main activity is alive, it opens the recommend page for this song, resets recording
     * and leaves; without a media bean it does nothing and the preview stays open. Otherwise it
     * routes to main first and then resets and leaves.
     */
    private void onDeleteConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
        if (SongNavigator.isMainActivityAlive()) {
            SMMediaBean mediaBean = getPresenter().getMediaBean();
            if (mediaBean != null) {
                ActivityJumpUtil.jumpToRecommend(getApplicationContext(), mediaBean, getPageName());
                getPresenter().resetRecording();
                finishPreview();
                return;
            }
            return;
        }
        AppRouter.jumpToMain(this);
        getPresenter().resetRecording();
        finishPreview();
    }

    /**
     * isActivityDestroyed is checked both before building the dialog and before showing it.
     */
    @Override
    public void showExitDialog() {
        if (isActivityDestroyed()) {
            return;
        }
        this.exitDialog = RecordDialogHelper.Companion.createExitDialog(this, (DialogInterface.OnClickListener) (dialogInterface, which) -> onExitConfirmed(dialogInterface, which));
        if (isActivityDestroyed()) {
            return;
        }
        this.exitDialog.show();
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        finishPreview();
    }

    @Override
    public void showSaveResult(String publishType, String message, String reason) {
        RecordDialogs.showMessageDialog(this, message);
        reportResult(publishType, reason);
    }

    /**
     * Shows the network error dialog, whose retry reloads with type "save" whatever the original
     * publish type was. The result is reported even when the activity is already destroyed.
     */
    @Override
    public void showSongInfo(String publishType, String reason) {
        if (!isActivityDestroyed()) {
            RecordDialogs.showNetworkErrorDialog(this, (materialDialog, dialogAction) -> onRetrySave(materialDialog, dialogAction));
        }
        reportResult(publishType, reason);
    }

    private void onRetrySave(MaterialDialog materialDialog, DialogAction dialogAction) {
        getPresenter().loadLyric("save", this);
    }

    /**
     * Sets the returned id on the publish record and opens the publish screen. The activity
     * finishes whether or not the bean and the record exist.
     */
    @Override
    public void onRecordingSaved(String recordingId) {
        SMMediaBean mediaBean = getPresenter().getMediaBean();
        PublishRecordBean publishRecord = getPresenter().getPublishRecord();
        if (mediaBean != null && publishRecord != null) {
            RecordStatsReporter.report(getSourceName(), "publish_next", mediaBean.getSongId(), getPresenter().getAudioEffect().name());
            publishRecord.recordingId = recordingId;
            SongNavigator.openPublish(this, getPresenter().isMuted(), publishRecord);
        }
        finish();
    }

    @Override
    public void onRecordError(int code, String message) {
        removeCreateFragment();
    }

    /**
     * Received on the main thread through the subscription made in onCreate. Responses are ignored
     * unless a publish record exists. Each accepted one is kept for onDestroy; a success is shown
     * on the create fragment, and a failure removes that fragment and restarts playback.
     */
    public void onApiResponse(ApiResponse apiResponse) {
        if (getPresenter().getPublishRecord() == null) {
            return;
        }
        this.pendingResult = apiResponse;
        if (apiResponse.isFlag()) {
            ((CreateRecordFragment) this.createFragment).showPublishResult(apiResponse.getMessage(), apiResponse.isFlag());
        } else {
            removeCreateFragment();
        }
    }

    @Override
    public void onCancel() {
        removeSaveFragment();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSaveComplete(long recordingId) {
        saveToLocal(recordingId);
    }

    /**
     * Locks the save and post buttons until the fragment is removed, pauses playback, and shows
     * the save fragment over the root layout with a screenshot as its background. setDuration
     * receives recordingId only when the fragment is created; a reused fragment keeps its earlier
     * value.
     */
    @Override
    public void showComposeResult(long recordingId, String publishType) {
        this.mBtnPost.setClickable(false);
        this.mBtnSave.setClickable(false);
        reportResult(publishType, "success");
        pausePlayback();
        if (this.saveFragment == null) {
            this.saveFragment = new SaveLocalFragment();
            ((SaveLocalFragment) this.saveFragment).setDuration(recordingId);
            ((SaveLocalFragment) this.saveFragment).setCallback(this);
        }
        if (this.saveFragment instanceof SaveLocalFragment) {
            Bitmap screenshot = BitmapUtils.captureScreen(this);
            if (screenshot != null) {
                ((SaveLocalFragment) this.saveFragment).setBackground(screenshot);
            }
            // The tag and back stack name "SaveLocalFragment" are what onBackPressed looks up and
            // what removeSaveFragment pops.
            this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit, R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit).replace(R.id.rl_root_activity_preview, this.saveFragment, "SaveLocalFragment").addToBackStack("SaveLocalFragment").commit();
        }
    }

    /**
     * Runs SaveRecordingTask on the shared AsyncTask thread pool. When the file is written, the id
     * is posted on the bus as a LongHolder; on completion the UI thread opens local recordings and
     * finishes this activity.
     */
    private void saveToLocal(final long recordingId) {
        SaveRecordingTask saveRecordingTask = new SaveRecordingTask(recordingId);
        saveRecordingTask.setListener(new SaveTaskCallbacks.SaveProgressListener() {
            private void openRecordingsAndFinish() {
                SongNavigator.openLocalRecordings(SMPreviewActivity.this);
                SMPreviewActivity.this.finish();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFileSaved(String path) {
                RxBus.getInstance().post(new LongHolder(recordingId));
            }

            @Override
            public void onComplete(long id) {
                SMPreviewActivity.this.runOnUiThread(() -> openRecordingsAndFinish());
            }

            @Override
            public void onBegin() {
            }
        });
        saveRecordingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Long.valueOf(recordingId));
    }

    /**
     * Same steps as showComposeResult, but for the create fragment, which receives the screenshot
     * as its preview bitmap and uses its own tag.
     */
    @Override
    public void showEqType(String publishType) {
        reportResult(publishType, "success");
        this.mBtnPost.setClickable(false);
        this.mBtnSave.setClickable(false);
        pausePlayback();
        if (this.createFragment == null) {
            this.createFragment = new CreateRecordFragment();
            ((CreateRecordFragment) this.createFragment).setListener(this);
        }
        if (this.createFragment instanceof CreateRecordFragment) {
            Bitmap screenshot = BitmapUtils.captureScreen(this);
            if (screenshot != null) {
                ((CreateRecordFragment) this.createFragment).setPreviewBitmap(screenshot);
            }
            this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit, R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit).replace(R.id.rl_root_activity_preview, this.createFragment, "CreateRecordFragment").addToBackStack("CreateRecordFragment").commit();
        }
    }

    @Override
    public void showReset() {
    }

    @Override
    public void showError(Throwable th) {
    }

    /**
     * Playback restarts before the null check, so it happens even without a fragment. Flag 1 pops
     * inclusively, removing the SaveLocalFragment entry and everything above it.
     */
    private void removeSaveFragment() {
        this.currentToggle.setChecked(true);
        showPause();
        if (this.saveFragment == null) {
            return;
        }
        this.fragmentManager.popBackStack("SaveLocalFragment", 1);
        this.mBtnPost.setClickable(true);
        this.mBtnSave.setClickable(true);
        this.saveFragment = null;
    }

    /**
     * Playback restarts first. The fragment is reset and removed with a plain transaction, and the
     * buttons are unlocked again.
     */
    private void removeCreateFragment() {
        this.currentToggle.setChecked(true);
        showPause();
        if (this.createFragment == null) {
            return;
        }
        ((CreateRecordFragment) this.createFragment).reset();
        this.fragmentManager.beginTransaction().remove(this.createFragment).commit();
        this.mBtnPost.setClickable(true);
        this.mBtnSave.setClickable(true);
    }

    /**
     * Lets a hosted fragment install itself as saveFragment, so back presses and
     * removeSaveFragment act on it.
     */
    @Override
    public void registerFragment(BackHandlingFragment backHandlingFragment) {
        this.saveFragment = backHandlingFragment;
    }

    /**
     * A guide that is already GONE is left alone. With animate it fades out over 2 s and is set
     * GONE from a posted runnable; without it, as on a touch down, it goes at once.
     */
    private void hideGuideCover(boolean animate) {
        if (this.mLytGuideCover.getVisibility() == 8) {
            return;
        }
        if (animate) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            loadAnimation.setDuration(2000L);
            loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationStart(Animation animation) {
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationRepeat(Animation animation) {
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationEnd(Animation animation) {
                    if (SMPreviewActivity.this.mLytGuideCover != null) {
                        SMPreviewActivity.this.mLytGuideCover.post(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                SMPreviewActivity.this.mLytGuideCover.setVisibility(8);
                            }
                        });
                    }
                }
            });
            this.mLytGuideCover.startAnimation(loadAnimation);
            return;
        }
        this.mLytGuideCover.setVisibility(8);
    }

    /**
     * Stores the show time before making the guide visible, so the 24 h check in message 4 counts
     * from now; a guide that is already visible is left as it is.
     */
    private void showPostGuide() {
        if (this.mLytGuidePost.getVisibility() == 0) {
            return;
        }
        this.guideCache.setLastGuidePostTime(System.currentTimeMillis());
        this.mLytGuidePost.setVisibility(0);
    }

    /**
     * Same rules as hideGuideCover, applied to the post guide.
     */
    private void hideGuidePost(boolean animate) {
        if (this.mLytGuidePost.getVisibility() == 8) {
            return;
        }
        if (animate) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            loadAnimation.setDuration(2000L);
            loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationStart(Animation animation) {
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationRepeat(Animation animation) {
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationEnd(Animation animation) {
                    if (SMPreviewActivity.this.mLytGuidePost != null) {
                        SMPreviewActivity.this.mLytGuidePost.post(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                SMPreviewActivity.this.mLytGuidePost.setVisibility(8);
                            }
                        });
                    }
                }
            });
            this.mLytGuidePost.startAnimation(loadAnimation);
            return;
        }
        this.mLytGuidePost.setVisibility(8);
    }

    /**
     * Every selection goes to setEffectIndex; only a final one is written back as the tray's
     * current level, which the repair fragment's back handler compares with.
     */
    @Override
    public void onRepairLevelSelected(int level, boolean isFinal) {
        if (isFinal) {
            this.mCsmControl.setCurrentRepairLevel(level);
        }
        getPresenter().setEffectIndex(level);
    }

    @Override
    public void onRepairBySentencesClicked(int level) {
        showRecordFragment();
    }

    /**
     * The chosen microphone id is passed to the presenter's setLyricPath.
     */
    @Override
    public void onMicrophoneSelected(String id) {
        getPresenter().setLyricPath(id);
    }

    /**
     * Builds the repair fragment once from the presenter's paths, record time, note info,
     * correction map and timestamp, together with the tray's level. Each show reattaches the tray
     * listener, replaces the root content under the class-name tag with a back stack entry, and
     * starts playback.
     */
    private void showRecordFragment() {
        if (this.recordFragment == null) {
            this.recordFragment = RepairBySentencesFragment.newInstance(getPresenter().getAccompanyPath(), getPresenter().getRecordTime(), this.mCsmControl.getCurrentRepairLevel(), getPresenter().getOutputPath(), getPresenter().getNoteInfo(), getPresenter().getCorrectVoiceMap(), getPresenter().getTimestamp());
            this.recordFragment.setRepairListener(new RepairBySentencesFragment.RepairListener() {
                @Override
                public boolean onPlay() {
                    SMPreviewActivity.this.currentToggle.setChecked(!SMPreviewActivity.this.autoPlay);
                    return SMPreviewActivity.this.autoPlay;
                }

                @Override
                public void onSeek(long time) {
                    SMPreviewActivity.this.getPresenter().seekTo(time);
                }

                @Override
                public void onBackPressed() {
                    if (SMPreviewActivity.this.getPresenter().getScore() != SMPreviewActivity.this.mCsmControl.getCurrentRepairLevel()) {
                        SMPreviewActivity sMPreviewActivity = SMPreviewActivity.this;
                        sMPreviewActivity.onRepairLevelSelected(sMPreviewActivity.mCsmControl.getCurrentRepairLevel(), true);
                    } else {
                        SMPreviewActivity.this.getPresenter().clearCorrectVoice();
                    }
                    SMPreviewActivity.this.hideRecordFragment();
                }

                @Override
                public void onFinish() {
                    SMPreviewActivity.this.getPresenter().setMonitoring(true);
                    SMPreviewActivity.this.hideRecordFragment();
                }

                @Override
                public void onSelectionChanged(ArrayList<Integer> arrayList) {
                    SMPreviewActivity.this.getPresenter().setCorrectionIndexes(arrayList);
                }

                @Override
                public void onRepairSwitched(boolean enable) {
                    SMPreviewActivity.this.getPresenter().setMonitoring(enable);
                }
            });
        }
        this.recordFragment.setTrayListener(this);
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_right_in, R.anim.fade_right_out, R.anim.fade_right_in, R.anim.fade_right_out).replace(R.id.rl_root_activity_preview, this.recordFragment, RepairBySentencesFragment.class.getSimpleName()).addToBackStack(RepairBySentencesFragment.class.getSimpleName()).commit();
        showPause();
    }

    /**
     * Pops its entry inclusively and detaches both listeners before dropping the reference, so the
     * fragment no longer calls back into this activity.
     */
    private void hideRecordFragment() {
        RepairBySentencesFragment repairBySentencesFragment = this.recordFragment;
        if (repairBySentencesFragment == null) {
            return;
        }
        this.fragmentManager.popBackStack(RepairBySentencesFragment.class.getSimpleName(), 1);
        repairBySentencesFragment.setRepairListener((RepairBySentencesFragment.RepairListener) null);
        repairBySentencesFragment.setTrayListener((RecordTrayListener) null);
        this.recordFragment = null;
    }

    /**
     * Gathers output latency, default latency, custom reverb values and the EQ type, then sends a
     * save or a publish stat; any other type sends nothing. Reverb and room size are -1 unless the
     * effect is CUSTOM with an AECustomParam. Exceptions are printed and swallowed so reporting
     * cannot break the calling flow.
     */
    private void reportResult(String publishType, String reason) {
        String successResult = "success";
        String collabSource = "collab";
        try {
            SystemAudioInfo systemAudioInfo = AudioEngineProvider.getSystemAudioInfo(this);
            int outputLatency = systemAudioInfo != null ? systemAudioInfo.getOutputLatency() : 0;
            LatencyInfo latencyInfo = RecordDataUtils.getInstance().getLatencyInfo();
            int latencyDefault = latencyInfo != null ? latencyInfo.getLatencyDefault() : 0;
            AEParam aEParam;
            float reverbWet;
            float roomSize;
            if (getPresenter().getAudioEffect() == AudioEffectType.CUSTOM && (aEParam = getPresenter().getEffectParam()) instanceof AECustomParam) {
                reverbWet = ((AECustomParam) aEParam).getReverbWet();
                roomSize = ((AECustomParam) aEParam).getRoomSize();
            } else {
                reverbWet = -1.0f;
                roomSize = -1.0f;
            }
            String selectedEQType = this.mCsmControl.getSelectedEQType();
            if ("save".equals(publishType)) {
                // Save reports use "collab" as the source for collaborative captures and the
                // page's source name otherwise; the result is "failed" unless the reason is
                // "success".
                String source = !"collab".equals(this.captureSource) ? getSourceName() : collabSource;
                RecordStatsReporter.report(getPageName(), "save", source, getSourceName(), getRInfo(), !"success".equals(reason) ? "failed" : successResult, reason, outputLatency, latencyDefault, RecordDataUtils.getInstance().getControlLatencyAdjust(), getPresenter().isAccompanyPlaying(), getPresenter().getRecordStatus(), getPresenter().getVolume(), this.reverbChanged, reverbWet, this.roomSizeChanged, roomSize, getPresenter().getSongName(), selectedEQType, this.captureSource, getPresenter().getRecordId(), "");
            } else if ("public".equals(publishType)) {
                // Position and record time are converted from milliseconds to whole seconds by
                // truncation, for example 95500 ms becomes 95.
                RecordStatsReporter.report("recording", "publish", this.captureSource, getSourceName(), getPresenter().getMediaBean() != null ? getPresenter().getMediaBean().getSongId() : "", 0, getPresenter().getRecordId(), getPresenter().getRecordStatus(), getPresenter().getAudioEffect().name(), getPresenter().getLatency(), 1, 0, 0, TimeUnit.SECONDS.convert(getPresenter().getPosition(), TimeUnit.MILLISECONDS), TimeUnit.SECONDS.convert(getPresenter().getRecordTime(), TimeUnit.MILLISECONDS), reason, outputLatency, latencyDefault, RecordDataUtils.getInstance().getControlLatencyAdjust(), getPresenter().isAccompanyPlaying(), RecordDialogs.isVerticalRotation(getPresenter().getSampleRate()), getPresenter().getVolume(), getPresenter().getProgress(), getPresenter().isReverbOn(), this.reverbChanged, reverbWet, this.roomSizeChanged, roomSize, getRInfo(), getPresenter().getRecordParams() != null ? getPresenter().getRecordParams().getMicType() : -1, getPresenter().getRecordParams() != null ? getPresenter().getRecordParams().getMicLevel() : 0, getPresenter().getRecordParams() != null ? getPresenter().getRecordParams().getMicDelay() : 0L, getPresenter().getRecordParams() != null ? getPresenter().getRecordParams().getMicVolume() : 0, getPresenter().getRecordParams() != null ? getPresenter().getRecordParams().getMonitorVolume() : 0, getPresenter().getSongName(), selectedEQType, this.captureSource, "", getPresenter().getMediaBean().duetSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collab captures prefer the song's rInfo and fall back to the media bean's own rInfo when
     * that is null or empty. Other captures use only the song's value, which may be null. Without
     * a media bean the result is empty.
     */
    public String getRInfo() {
        if (getPresenter().getMediaBean() != null) {
            if ("collab".equals(this.captureSource)) {
                String songRInfo = getSongRInfo();
                return (songRInfo == null || songRInfo.isEmpty()) ? getPresenter().getMediaBean().rInfo : songRInfo;
            }
            return getSongRInfo();
        }
        return "";
    }

    /** The song's rInfo, which a library song (sing.bean.SongBean) carries. */
    private String getSongRInfo() {
        Object song = getPresenter().getMediaBean().getSong();
        return song instanceof com.lorrenia.quasato.sing.bean.SongBean ? ((com.lorrenia.quasato.sing.bean.SongBean) song).rInfo : null;
    }

    /**
     * Replaces any open latency progress dialog with a new one whose cancel button calls
     * startPreview. It is shown only while the activity is alive.
     */
    @Override
    public void showLoading() {
        LatencyAutoProgressDialog latencyAutoProgressDialog = this.latencyDialog;
        if (latencyAutoProgressDialog != null && latencyAutoProgressDialog.isShowing()) {
            this.latencyDialog.dismiss();
        }
        this.latencyDialog = new LatencyAutoProgressDialog.Builder(this).setMessage(ResourceUtils.getString(R.string.recording_auto_latency_progress_content)).setNegativeButton(ResourceUtils.getString(R.string.CANCEL), dialog -> onLatencyCancel(dialog)).build();
        if (isActivityDestroyed()) {
            return;
        }
        this.latencyDialog.show();
    }

    private void onLatencyCancel(Dialog dialog) {
        getPresenter().startPreview();
    }

    private static void ignoreClick(DialogInterface dialogInterface, int which) {
    }

    /**
     * These callbacks are required by the tray and tab interfaces; this screen takes no action for
     * them.
     */
    @Override
    public void onRecordModeSelected(int index, RecordModeTrayView.Mode mode) {
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onRepairModeChange(int mode) {
    }

    @Override
    public void onRepairStrengthChange(int strength) {
    }

    @Override
    public void onTrayExpanded() {
    }

    @Override
    public void onTrayCollapsed() {
    }

    @Override
    public void onRepairCanceled() {
    }

    /**
     * Holds the activity weakly so that delayed messages do not keep a finished activity
     * reachable, and drops any message that arrives after destruction.
     */
    static class PreviewHandler extends Handler {
        private WeakReference<SMPreviewActivity> activityRef;

        PreviewHandler(SMPreviewActivity sMPreviewActivity) {
            this.activityRef = new WeakReference<>(sMPreviewActivity);
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SMPreviewActivity sMPreviewActivity = this.activityRef.get();
            if (ActivityHelper.isActivityDestroyed(sMPreviewActivity)) {
                return;
            }
            sMPreviewActivity.dispatchMessage(message);
        }
    }

    /**
     * HEADSET_PLUG is a sticky broadcast, so registering returns the last state intent, if one
     * exists, and its state extra seeds headsetPlugged. DeviceUtils.isHeadsetOn is checked as a
     * second source; the flag ends true if either source reports a headset.
     */
    private void registerHeadsetReceiver() {
        this.headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.setPriority(Integer.MAX_VALUE);
        Intent registerReceiver = registerReceiver(this.headsetReceiver, intentFilter);
        boolean plugged = true;
        if (registerReceiver != null && registerReceiver.hasExtra("state")) {
            this.headsetPlugged = registerReceiver.getIntExtra("state", 0) > 0;
        }
        if (!this.headsetPlugged && !DeviceUtils.isHeadsetOn(this)) {
            plugged = false;
        }
        this.headsetPlugged = plugged;
        this.headsetInitialized = true;
    }

    /**
     * Updates headsetPlugged on each plug event. Plugging in while isEqEnabled is true calls
     * startPreview and shows the unplug prompt; unplugging only updates the flag.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
                SMPreviewActivity.this.headsetPlugged = intent.getIntExtra("state", 0) > 0;
                if (!SMPreviewActivity.this.headsetPlugged || !SMPreviewActivity.this.getPresenter().isEqEnabled()) {
                    return;
                }
                SMPreviewActivity.this.getPresenter().startPreview();
                SMPreviewActivity.this.showHeadsetDialog();
            }
        }
    }

    // stores in the activity preferences when the cover and post guides were last shown
    private class GuideCache {
        private WeakReference<Activity> activityRef;

        /**
         * Users who already have recordings are treated as having posted. The post time is set to
         * Long.MAX_VALUE once, which turns off the post guide and lets the cover guide run.
         */
        public GuideCache(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
            if (getLastGuidePostTime() != Long.MAX_VALUE && RecordingManager.getInstance().getRecordingCount(UserManager.getCurrentUserId(), true, false) > 0) {
                setLastGuidePostTime(Long.MAX_VALUE);
            }
        }

        /**
         * Uses the activity's own preferences file in mode 0, the private mode, through the weak
         * reference.
         */
        private SharedPreferences getPrefs() {
            return this.activityRef.get().getPreferences(0);
        }

        public long getLastGuideCoverTime() {
            return getPrefs().getLong("key_last_guide_cover", 0L);
        }

        private void setLastGuideCoverTime(long time) {
            getPrefs().edit().putLong("key_last_guide_cover", time).apply();
        }

        /**
         * Due when more than 86400000 ms (24 h) have passed. A time never stored reads as 0, so
         * the first check is due; a stored Long.MAX_VALUE gives a negative difference and is never
         * due.
         */
        private boolean isGuideCoverDue() {
            return System.currentTimeMillis() - getLastGuideCoverTime() > 86400000;
        }

        public long getLastGuidePostTime() {
            return getPrefs().getLong("key_last_guide_post", 0L);
        }

        public void setLastGuidePostTime(long time) {
            getPrefs().edit().putLong("key_last_guide_post", time).apply();
        }

        /**
         * Same 24 h rule for the post guide; once Long.MAX_VALUE is stored after a post or because
         * recordings exist, it is never due again.
         */
        private boolean isGuidePostDue() {
            return System.currentTimeMillis() - getLastGuidePostTime() > 86400000;
        }
    }
}
