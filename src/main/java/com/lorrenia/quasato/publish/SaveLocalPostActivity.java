/*
 * Shows a saved local recording before it is posted. It loads the recording by the id passed in
 * the intent and plays it muted in an audio or video preview area, with a lyric view kept in sync.
 * From there the user can edit the description and cover, re-record, delete or publish.
 * setContentView triggers onContentChanged, which binds views, loads the recording, starts a 50 ms
 * progress loop on the shared handler and fetches lyrics when needed, so anything those steps use
 * must exist before that call. The same handler schedules the fade-out and fade-in of the seekbar
 * overlay, whose state lives in seekBarShown and animationRunning. Publishing saves edits, builds
 * a PublishRecordBean and shows a CreateRecordFragment, after which RxBus ApiResponse events and
 * the fragment's onRecordingSaved callback either open the result page or tear the fragment down
 * again.
 */
package com.lorrenia.quasato.publish;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.theartofdev.edmodo.cropper.CropImage;
import com.lorrenia.common.view.dialog.ActionDialog;
import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.FragmentHost;
import com.lorrenia.framework.route.SongNavigator;
import com.lorrenia.framework.utils.ImagePickUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.BitmapUtils;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.GsonUtils;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.recorderinterfacelib.CreateRecordFragment;
import com.lorrenia.recorderinterfacelib.bean.LogPublishReasonEntity;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.audio.parms.RecordEntry;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.bean.PublishRecordBean;
import com.lorrenia.quasato.general.album.AlbumHelper;
import com.lorrenia.quasato.general.event.ApiResponse;
import com.lorrenia.quasato.general.event.RecordingDeletedEvent;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.recorder.LyricDownloader;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView;
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform;
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter;
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView;
import com.lorrenia.quasato.player.DispatchingPlayer;
import com.lorrenia.quasato.player.PlayerHolderKt;
import com.lorrenia.quasato.player.event.PlayPair;
import com.lorrenia.quasato.publish.request.PublishTracker;
import com.lorrenia.quasato.publish.upload.BackgroundService;
import com.lorrenia.quasato.view.VideoPlayView;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.sing.bean.SongBean;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.quasato.utils.MediaTypeUtils;
import com.lorrenia.quasato.view.animView.LoadingView;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * One instance receives the callbacks of both seekbar animators, user seeking on the seekbar, the
 * recorder fragment and the lyric downloader, so each callback must tell its sources apart itself.
 */
public class SaveLocalPostActivity extends BaseActivity
        implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, SeekBar.OnSeekBarChangeListener,
        FragmentHost, CreateRecordFragment.RecordListener, LyricDownloader.LyricListener {
    /**
     * 隐藏seekbar
     */
    private static final int MSG_HIDE_SEEKBAR = 102;
    /**
     * 显示seekbar
     */
    private static final int MSG_SHOW_SEEKBAR = 103;
    /**
     * 更新进度
     */
    private static final int MSG_UPDATE_PROGRESS = 101;
    /**
     * Request code matched in onActivityResult for the crop result started by cropImage.
     */
    private static final int REQ_CODE_CROP = 203;
    /**
     * Intent extra holding the recording id; a missing extra yields 0, which clickPost treats as
     * having no recording.
     */
    private static final String KEY_RECORDING_ID = "key_recording_id";
    /**
     * Used both as the fragment tag and as the back stack entry name in showPreviewFragment.
     */
    private static final String TAG_FRAGMENT_PREVIEW = "CreateRecordFragment";

    @BindView(R.id.ll_title_activity_savelocal_post)
    RelativeLayout mRLTitleBar;
    @BindView(R.id.aiv_cover_activity_savelocal_post)
    AppCompatImageView mAivCover;
    @BindView(R.id.aet_desc_activity_savelocal_post)
    EditText mAetDesc;
    @BindView(R.id.abtn_uploadmv_activity_savelocal_post)
    TextView mAbtnUploadMv;
    @BindView(R.id.abtn_post_activity_savelocal_post)
    AppCompatButton mAbtnPost;
    @BindView(R.id.abtn_rerecord_activity_savelocal_post)
    AppCompatButton mAbtnReRecord;
    @BindView(R.id.erl_playarea_activity_savelocal_post)
    EnhancedRelativeLayout mErlPlayArea;
    @BindView(R.id.aiv_cover_video_activity_savelocal_post)
    AppCompatImageView mAivVideoCover;
    @BindView(R.id.vpv_video_activity_savelocal_post)
    VideoPlayView mVpvVideo;
    @BindView(R.id.nlv_activity_savelocal_post)
    PlayLyricView mNlvLyric;
    @BindView(R.id.v_shadow_playarea_activity_savelocal_post)
    View mVPlayAreaShadow;
    @BindView(R.id.pb_progress_activity_savelocal_post)
    ProgressBar mPbProgress;
    @BindView(R.id.iv_opration_activity_savelocal_post)
    ImageView mIvOpration;
    @BindView(R.id.lv_loading_activity_savelocal_post)
    LoadingView mLvLoading;
    @BindView(R.id.tbtn_play_video_activity_savelocal_post)
    ToggleButton mTbtnVideoPlay;
    @BindView(R.id.rl_playarea_video_activity_savelocal_post)
    RelativeLayout mRlVideoPlayArea;
    @BindView(R.id.iv_playarea_background_activity_savelocal_post)
    ImageView mIvAudioPlayAreaBg;
    @BindView(R.id.aiv_cover_audio_activity_savelocal_post)
    AppCompatImageView mAivAudioPlayCover;
    @BindView(R.id.tbtn_play_audio_activity_savelocal_post)
    ToggleButton mTbtnAudioPlay;
    @BindView(R.id.rl_playarea_audio_activity_savelocal_post)
    RelativeLayout mRlAudioPlayArea;
    @BindView(R.id.sb_progress_activity_savelocal_post)
    SeekBar mSbProgress;
    @BindView(R.id.rl_seekbar_activity_savelocal_post)
    RelativeLayout mRlSeekbar;
    @BindView(R.id.atv_current_activity_savelocal_post)
    AppCompatTextView mAtvCurrentTime;
    @BindView(R.id.atv_duration_activity_savelocal_post)
    AppCompatTextView mAtvDurationTime;
    @BindView(R.id.iv_back_activity_savelocal_post)
    ImageView mIvBack;
    @BindView(R.id.tv_title_activity_savelocal_post)
    TextView mTvTitle;
    AppSettings commonHelper;
    /**
     * Starts true, matching the first hide that loadRecord schedules; it changes only in
     * onAnimationEnd.
     */
    private boolean seekBarShown = true;
    /**
     * Makes startHideAnimation and startShowAnimation refuse to start while a fade is in progress;
     * cleared only in the posted block of onAnimationEnd.
     */
    private boolean animationRunning = false;
    private ValueAnimator seekBarOutAnimator;
    private ValueAnimator seekBarInAnimator;
    /**
     * Created during field initialisation with the default constructor, so it uses the looper of
     * the thread building the activity and its messages run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    // Reschedules itself every 50 ms, so the loop keeps ticking even when
                    // updateProgress returns early; it stops only when onDestroy removes all
                    // messages.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 50);
                    break;
                case MSG_HIDE_SEEKBAR:
                    startHideAnimation();
                    break;
                case MSG_SHOW_SEEKBAR:
                    startShowAnimation();
                    break;
            }
        }
    };
    private DispatchingPlayer player = PlayerHolderKt.getPlayerInstance();// 预览播放器
    private boolean resumeAfterSeek = false;// 是否seek后继续播放
    private long playPosition = 0;
    private FragmentManager fragmentManager;
    /**
     * Non-null only while the publish preview fragment is in use; goBack routes back presses to it
     * and cancelPreview clears it.
     */
    private BackHandlingFragment previewFragment;
    private AlertDialog optionsDialog;
    private AlertDialog deleteDialog;
    private Disposable playSubscription;
    private String coverPath;
    /**
     * File path returned by ImagePickUtils.takePhoto, read back when the camera result arrives
     * under request code 2.
     */
    private String tempCoverPath;
    private int coverSource = 0;// 0-自动获取，1-用户自定义
    private long recordingId;
    private Recording recording;
    /**
     * Copied from the recording in loadRecord and converted to seconds in logPublish.
     */
    private long recordDuration;
    /**
     * Built in publish(); onPublishEvent ignores responses until it exists, and onRecordingSaved
     * fills in its recordingId.
     */
    private PublishRecordBean publishRecord;
    /**
     * Last ApiResponse received; onDestroy reports it as a failed publish when its flag is false.
     */
    private ApiResponse publishEvent;
    private CompositeDisposable disposables;
    private LyricDownloader lyricDownloader;
    /**
     * Points at whichever play toggle loadRecord made visible, audio or video, so shared play,
     * pause and animation code touches a single button; stays null when no recording was found.
     */
    ToggleButton activeToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonHelper = AppSettings.getInstance();
        Intent intent = getIntent();
        recordingId = intent.getLongExtra(KEY_RECORDING_ID, 0L);
        // Animators and the lyric downloader are created before setContentView because
        // setContentView calls onContentChanged, which runs loadRecord and loadLyric, and
        // loadLyric needs lyricDownloader.
        initAnimators();
        lyricDownloader = new LyricDownloader();
        setContentView(R.layout.activity_savelocal_post);
        // Created after setContentView; none of the steps run from onContentChanged add to it.
        disposables = new CompositeDisposable();
        logVisit();
        bindEvents();
    }

    private void bindEvents() {
        // PlayPair events are observed on the main thread because onPlayUpdate changes a toggle;
        // the subscription is also kept in a field so onDestroy can dispose it directly.
        playSubscription = RxBus.getInstance().toObservable(PlayPair.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<PlayPair>) this::onPlayUpdate);
        disposables.add(playSubscription);
        // Registered through the base class addDisposable, and unlike the PlayPair subscription no
        // observeOn is applied here.
        addDisposable(
                RxBus.getInstance().toObservable(ApiResponse.class).subscribe((Consumer<ApiResponse>) this::onPublishEvent));
    }

    private void onPlayUpdate(PlayPair event) throws Exception {
        Logger2.debug("onPlayUpdateEvent");
        // Keeps the visible toggle's checked state equal to player.isSeekable() after each player
        // update.
        if (activeToggle != null) {
            activeToggle.setChecked(player.isSeekable());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        com.quavarex.swipeback.SwipeBackManager.getInstance().attach(this, false);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs during setContentView, so views are bound here before loadRecord touches them;
        // loadLyric comes after loadRecord because it reads recording.
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        loadRecord();
        startProgressLoop();
        loadLyric();
    }

    private void loadLyric() {
        // Skipped when no recording was found or its song's lyric is already downloaded; otherwise
        // any pending download is cancelled first and the result arrives in onLyricLoaded.
        if (recording != null && !lyricDownloader.isDownloaded(recording.getSongId())) {
            lyricDownloader.cancel();
            lyricDownloader.download(recording.getLyricUrl(), recording.getSongId(), this);
        }
    }

    private void loadRecord() {
        // Hidden first so the spinner does not stay up when the recording is missing and the
        // method returns early.
        mLvLoading.hide();
        recording = RecordingManager.getInstance().getRecording(recordingId);
        if (recording == null) return;

        recordDuration = recording.getDuration();
        Uri uri = Uri.fromFile(new File(recording.getFilePath()));
        // Opens the recording's local file as a file Uri with an empty map, then mutes the player
        // for the preview.
        player.open(uri, true, false, java.util.Collections.emptyMap());
        player.setMuted(true);
        mTvTitle.setText(recording.getTitle());
        mAetDesc.setHint(getResources().getString(R.string.recording_publish_hint));
        String desc = recording.getDesc();
        // TextUtils.isEmpty covers both null and empty, so the hint stays visible in either case.
        if (!TextUtils.isEmpty(desc)) {
            mAetDesc.setText(desc);
        }
        mSbProgress.setOnSeekBarChangeListener(this);
        updateProgress();

        // The recording's cover URL becomes the initial coverPath; a successful crop in
        // onActivityResult can replace it, and publish sends whichever value is current.
        coverPath = recording.getCoverUrl();
        ImageLoader2.with(this).load(coverPath)
                .transform(new RoundedCorners(DensityUtils.dpToPx(4.0F)))
                .into(mAivCover);

        // Audio-only recordings show the audio area, with the audio cover drawn twice, once as a
        // bordered background and once as a rounded foreground; all others show the video area.
        // Either way the visible toggle starts checked and becomes activeToggle.
        if (recording.isAudioOnly()) {
            mRlAudioPlayArea.setVisibility(View.VISIBLE);
            mRlVideoPlayArea.setVisibility(View.GONE);
            mTbtnAudioPlay.setVisibility(View.VISIBLE);
            mTbtnVideoPlay.setVisibility(View.GONE);
            ImageLoader2.with(this).load(recording.getAudioCoverUrl())
                    .transform(new AvatarBorderTransform(this, 50, 4)).into(mIvAudioPlayAreaBg);
            ImageLoader2.with(this).load(recording.getAudioCoverUrl())
                    .transform(new RoundedCorners(DensityUtils.dpToPx(14.0F)))
                    .into(mAivAudioPlayCover);
            mTbtnAudioPlay.setChecked(true);
            activeToggle = mTbtnAudioPlay;
        } else {
            mRlAudioPlayArea.setVisibility(View.GONE);
            mRlVideoPlayArea.setVisibility(View.VISIBLE);
            mTbtnAudioPlay.setVisibility(View.GONE);
            mTbtnVideoPlay.setVisibility(View.VISIBLE);
            mTbtnVideoPlay.setChecked(true);
            activeToggle = mTbtnVideoPlay;
        }
        // When player.isSeekable() is false, the overlay fades out at once instead of after the
        // delay.
        if (player.isSeekable()) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, 3000);// 3秒后隐藏seekbar
        } else {
            handler.sendEmptyMessage(MSG_HIDE_SEEKBAR);
        }
    }

    @OnClick(R.id.abtn_rerecord_activity_savelocal_post)
    public void clickReRecord() {
        // The song detail has to be fetched before joining again, so nothing is attempted without
        // a network.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }
        // Preview is stopped and the spinner shown while fetching; onComplete or onError hides it
        // again.
        pausePreview();
        mLvLoading.show();
        BaseObserver<SongBean> observer = new BaseObserver<SongBean>() {
            @Override
            public void onNext(SongBean songBean) {
                logRecordAgain();
                // On success a record_again event is logged and the fetched song is handed to
                // CollabJoiner.join together with this activity.
                CollabJoiner.join(SaveLocalPostActivity.this, songBean, -1, SaveLocalPostActivity.this);
            }

            @Override
            public void onComplete() {
                mLvLoading.hide();
            }

            @Override
            public void onError(Throwable e) {
                mLvLoading.hide();
                showNetworkError();
            }
        };
        if (recording != null) {
            QuasaToApplication.getAppComponent().getApiClient().fetchSongDetail(recording.getSongId(), observer);
            // The observer's disposable is added to disposables so onDestroy clears a request that
            // is still pending.
            disposables.add(observer.getDisposable());
        }
    }

    @OnClick(R.id.abtn_post_activity_savelocal_post)
    public void clickPost() {
        // Ignores taps when the intent gave no positive id or the recording could not be loaded.
        if (recordingId <= 0 || recording == null) return;
        publish();
    }

    @OnClick({R.id.rl_playarea_video_activity_savelocal_post, R.id.rl_playarea_audio_activity_savelocal_post})
    public void clickPreview() {
        // Any pending auto-hide is removed first, so a tap toggles the overlay exactly once, with
        // seekBarShown choosing between fade-out and fade-in.
        handler.removeMessages(MSG_HIDE_SEEKBAR);
        if (seekBarShown) {
            handler.sendEmptyMessage(MSG_HIDE_SEEKBAR);
        } else {
            handler.sendEmptyMessage(MSG_SHOW_SEEKBAR);
        }
    }

    @OnClick(R.id.aiv_cover_activity_savelocal_post)
    public void clickCover() {
        changeCover();
    }

    @OnClick(R.id.abtn_uploadmv_activity_savelocal_post)
    public void clickUploadMv() {
        SongNavigator.openAlbum(this, AlbumHelper.getAlbum());
    }

    @OnClick(R.id.iv_back_activity_savelocal_post)
    public void clickBack() {
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // While the publish preview fragment is present, back is passed to it instead of closing
        // the activity.
        if (this.previewFragment != null) {
            this.previewFragment.onBackPressed();
        } else {
            finish();
        }
    }

    @OnClick(R.id.iv_opration_activity_savelocal_post)
    public void clickOpration() {
        showOptions();
    }

    @OnClick(R.id.tbtn_play_audio_activity_savelocal_post)
    public void clickAudioPlay() {
        // ToggleButton flips its state before the click listener runs, so isChecked is already the
        // new state. Checked calls player.pause() and re-arms the 3 second auto-hide, unchecked
        // calls player.stop(), and unlike clickVideoPlay the lyric view state is left alone.
        handler.removeMessages(MSG_HIDE_SEEKBAR);
        if (mTbtnAudioPlay.isChecked()) {
            player.pause();
            handler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, 3000);
        } else {
            player.stop();
        }
    }

    @OnClick(R.id.tbtn_play_video_activity_savelocal_post)
    public void clickVideoPlay() {
        handler.removeMessages(MSG_HIDE_SEEKBAR);
        // The video toggle goes through startPreview and pausePreview, which also set the lyric
        // view state and the toggle.
        if (mTbtnVideoPlay.isChecked()) {
            startPreview();
        } else {
            pausePreview();
        }
    }

    private void pausePreview() {
        // Calls player.stop(), puts the lyric view in state 2 and unchecks the toggle; used before
        // re-recording and when the video toggle is turned off.
        player.stop();
        mNlvLyric.setState(2);
        if (activeToggle != null) {
            activeToggle.setChecked(false);
        }
    }

    private void startPreview() {
        // Calls player.pause(), sets lyric state 1, re-arms the auto-hide and checks the toggle;
        // cancelPreview also calls it after a failed publish.
        player.pause();
        mNlvLyric.setState(1);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, 3000);
        if (activeToggle != null) {
            activeToggle.setChecked(true);
        }
    }

    private void showOptions() {
        // Built once and then reused. Position 0 (delete) opens the confirmation, and any tap,
        // cancel included, hides the dialog afterwards.
        if (optionsDialog == null) {
            String[] items = new String[] { getString(R.string.dialog_delete), getString(R.string.Cancel) };
            STBaseDialogView.Builder b = new STBaseDialogView.Builder(this).setCancelable(false)
                    .setAdapter(new DialogItemAdapter(items, this))
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // 删除
                            if (position == 0) {
                                showDeleteConfirm();
                            }
                            if (optionsDialog != null && optionsDialog.isShowing()) {
                                optionsDialog.hide();
                            }
                        }
                    });
            optionsDialog = DialogUtils.createDialog(this, b.build(), true);
        }
        // Shown only while the activity is still alive.
        if (optionsDialog != null && ActivityHelper.isActivityAlive(this)) {
            optionsDialog.show();
        }
    }

    private void showDeleteConfirm() {
        // Created once; the negative button's empty listener lets the dialog simply close, while
        // the positive button deletes.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(ResourceUtils.getString(R.string.confirm_delete_record_msg))
                    .setNegativeButton(ResourceUtils.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton(ResourceUtils.getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteRecord();
                }
            }).create();

        }
        deleteDialog.show();
    }

    private void deleteRecord() {
        if (recording == null) return;
        // Calls player.prepare() first, as publish and onDestroy also do. An exception from
        // deleteRecording is printed and not rethrown, so the deletion event is posted and the
        // activity finishes either way.
        player.prepare();
        try {
            RecordingManager.getInstance().deleteRecording(recordingId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RxBus.getInstance().post(new RecordingDeletedEvent());
        finish();
    }

    private void changeCover() {
        String title = ResourceUtils.getString(R.string.recording_publish_change_cover);
        // Taking a photo keeps the returned path in tempCoverPath; both choices come back through
        // onActivityResult, where the camera branch reads that path.
        new ActionDialog(this, title, new ActionDialog.ActionDialogListener() {
            @Override
            public void onTakePhoto() {
                tempCoverPath = ImagePickUtils.takePhoto(SaveLocalPostActivity.this);
            }

            @Override
            public void onPickImage() {
                ImagePickUtils.pickImage(SaveLocalPostActivity.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onShow() {
            }
        });
    }

    private void publish() {
        // Without a network an error status is logged and the method stops before any button is
        // disabled.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            logPublish("error:has no network!!!");
            return;
        }
        if (recording == null) return;
        // Post and re-record stay disabled until cancelPreview re-enables them after a failed
        // publish.
        mAbtnPost.setClickable(false);
        mAbtnReRecord.setClickable(false);
        logPublish("success");
        // Edits are written to the stored recording first, so the description and cover are kept
        // even if publishing fails.
        saveRecordEdits();
        // The bean takes the current coverPath, the typed description, the "public" value, the
        // song id and the publish type; the remaining fields are copied from the recording below.
        publishRecord = new PublishRecordBean(-1L, "", coverPath, mAetDesc.getText().toString(), "public",
                recording.getSongId(), recording.getPublishType());
        publishRecord.songName = recording.getTitle();
        publishRecord.artist = recording.getArtist();
        publishRecord.recordingDbId = recording.getDbId();
        publishRecord.startRecordingId = recording.getStartRecordingId();
        // The avatar is parsed from the start user's JSON and may be null.
        publishRecord.startRecordingUserAvatar = resolveAvatar(recording.getStartRecordingUser());
        publishRecord.duration = AudioEngineProvider.formatDuration(recording.getDuration());
        publishRecord.score = recording.getScore();
        player.prepare();
        SongNavigator.openRecording(this, recordingId);
        showPreviewFragment();
    }

    /**
     * Returns the avatar of the JSON parsed as a RecordEntry, or null when the string is null or
     * empty or when parsing or reading it throws.
     */
    private String resolveAvatar(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                RecordEntry entry = GsonUtils.getInstance().fromJson(json, RecordEntry.class);
                return entry.getAvatar();
            } catch (Exception e) {
                Logger.error("getStartCollabUserAvator error", e);
            }
        }
        return null;
    }

    private void saveRecordEdits() {
        if (this.recording != null) {
            this.recording.setDesc(mAetDesc.getText().toString());
            this.recording.setCoverPath(coverPath);
            RecordingManager.getInstance().saveRecording(recording);
        }
    }

    /**
     * Does nothing until publish() has built publishRecord. A true flag passes the message to the
     * fragment, while a false flag tears the fragment down through cancelPreview. The response is
     * stored in both cases for onDestroy.
     */
    public void onPublishEvent(ApiResponse response) {
        this.publishEvent = response;
        if (publishRecord != null) {
            if (response.isFlag()) {
                ((CreateRecordFragment) previewFragment).showPublishResult(response.getMessage(), response.isFlag());
            } else {
                cancelPreview();
            }
        }
    }

    private void showPreviewFragment() {
        // Created once and reused while the field is set; cancelPreview nulls it, so the next
        // publish builds a fresh fragment.
        if (previewFragment == null) {
            previewFragment = new CreateRecordFragment();
            ((CreateRecordFragment) previewFragment).setListener(this);
        }
        // The current screen is captured before the transaction and handed to the fragment only
        // when the capture succeeds.
        Bitmap bmp = BitmapUtils.captureScreen(this);
        if (bmp != null) {
            ((CreateRecordFragment) previewFragment).setPreviewBitmap(bmp);
        }
        // Replaces the root container using alpha animations and adds a back stack entry under the
        // same tag.
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit, R.anim.fragment_alpha_enter,
                R.anim.fragment_alpha_exit).replace(R.id.rl_root_activity_preview, previewFragment, TAG_FRAGMENT_PREVIEW)
                .addToBackStack(TAG_FRAGMENT_PREVIEW).commit();
    }

    private void cancelPreview() {
        // Restores preview playback. Only when the fragment still exists is it reset and removed
        // and the two buttons re-enabled; if it is already null, the buttons keep their current
        // state.
        if (activeToggle != null) {
            activeToggle.setChecked(true);
        }
        startPreview();
        if (this.previewFragment == null) return;
        ((CreateRecordFragment) previewFragment).reset();
        fragmentManager.beginTransaction().remove(this.previewFragment).commit();
        this.previewFragment = null;
        mAbtnReRecord.setClickable(true);
        mAbtnPost.setClickable(true);
    }

    /**
     * A new single-button dialog is built on each call, and its button only dismisses it.
     */
    private void showNetworkError() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(ResourceUtils.getString(R.string.preview_dialog_network_error_text));
        builder.positiveText(ResourceUtils.getString(R.string.ok));
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Does nothing; the preview fragment is tracked through previewFragment instead.
     */
    @Override
    public void registerFragment(BackHandlingFragment backHandlingFragment) {
    }

    @Override
    public String getPageName() {
        // Passed as the page name to every PublishTracker event sent from this activity.
        return "recording_save";
    }

    /**
     * Both animators share this instance as update and lifecycle listener, so every callback
     * compares the animation against the two fields to tell them apart.
     */
    private void initAnimators() {
        seekBarOutAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(this, R.animator.preview_seek_bar_out);
        seekBarOutAnimator.addUpdateListener(this);
        seekBarOutAnimator.addListener(this);
        seekBarInAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(this, R.animator.preview_seek_bar_in);
        seekBarInAnimator.addUpdateListener(this);
        seekBarInAnimator.addListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value becomes the alpha of the overlay, toggle and title bar, and its
        // complement the alpha of the thin progress bar, so one fades in as the other fades out;
        // for example, 0.25 gives the overlay 0.25 and the progress bar 0.75.
        float alpha = (Float) animation.getAnimatedValue();
        if (animation == seekBarOutAnimator) {
            if (mRlSeekbar != null) {
                mRlSeekbar.setAlpha(alpha);
            }
            if (mPbProgress != null) {
                mPbProgress.setAlpha(1 - alpha);
            }
            if (activeToggle != null) {
                activeToggle.setAlpha(alpha);
            }
            if (mRLTitleBar != null) {
                mRLTitleBar.setAlpha(alpha);
            }
        } else if (animation == seekBarInAnimator) {
            // During fade-in, alpha is applied only while seekBarShown is still false, which holds
            // until onAnimationEnd sets it.
            if (!seekBarShown) {
                if (mRlSeekbar != null) {
                    mRlSeekbar.setAlpha(alpha);
                }
                if (mPbProgress != null) {
                    mPbProgress.setAlpha(1 - alpha);
                }
                if (activeToggle != null) {
                    activeToggle.setAlpha(alpha);
                }
                if (mRLTitleBar != null) {
                    mRLTitleBar.setAlpha(alpha);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The condition reduces to the fade-in animator. The overlay is made visible and its
        // controls clickable before the fade begins, so they respond as soon as they appear.
        if (animation != seekBarOutAnimator && animation == seekBarInAnimator) {
            mRlSeekbar.setVisibility(View.VISIBLE);
            if (activeToggle != null) {
                activeToggle.setClickable(true);
            }
            mIvBack.setClickable(true);
            mIvOpration.setClickable(true);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mRlSeekbar != null) {
            // The state change is posted to the seekbar's view queue, so it runs after this
            // callback returns. Fade-out ends with the overlay gone, its controls unclickable and
            // seekBarShown false. Fade-in ends by re-arming the 3 second auto-hide when seekable.
            // Both clear animationRunning.
            mRlSeekbar.post(new Runnable() {
                @Override
                public void run() {
                    if (animation == seekBarOutAnimator) {
                        mRlSeekbar.setVisibility(View.GONE);
                        if (activeToggle != null) {
                            activeToggle.setClickable(false);
                        }
                        mIvBack.setClickable(false);
                        mIvOpration.setClickable(false);
                        seekBarShown = false;
                        animationRunning = false;
                    } else if (animation == seekBarInAnimator) {
                        seekBarShown = true;
                        animationRunning = false;
                        if (player.isSeekable()) {
                            handler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, 3000);// 3秒后隐藏seekbar
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    protected void onDestroy() {
        // Calls player.prepare(), then cancels both animators, dismisses both dialogs, cancels any
        // lyric download and disposes subscriptions before the handler is emptied.
        player.prepare();
        if (seekBarOutAnimator != null) {
            seekBarOutAnimator.cancel();
        }
        if (seekBarInAnimator != null) {
            seekBarInAnimator.cancel();
        }
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (lyricDownloader != null) {
            lyricDownloader.cancel();
        }
        if (playSubscription != null) {
            playSubscription.dispose();
        }
        disposables.clear();
        // A stored response whose flag is false is reported to BackgroundService as a failure,
        // with its id, subtitle and detail.
        if (this.publishEvent != null && !publishEvent.isFlag()) {
            BackgroundService.reportPublishResult(false, publishEvent.id,
                    new LogPublishReasonEntity(false, publishEvent.subtitle, publishEvent.detail));
        }
        // Removing every message stops the 50 ms progress loop and any pending show or hide of the
        // overlay.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled pick, photo or crop leaves the cover
        // as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// picked from the gallery
                    if (data != null) {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            cropImage(imageUri);
                        }
                    }
                    break;
                case 2:// photo taken with the camera
                    if (!TextUtils.isEmpty(tempCoverPath)) {
                        Uri imageUri = FileUtils.getUri(tempCoverPath);
                        if (imageUri != null) {
                            cropImage(imageUri);
                        }
                    }
                    break;
                case REQ_CODE_CROP:
                    // The crop result always replaces the displayed cover, but coverPath and
                    // coverSource change only when the result path names an existing file;
                    // otherwise publish still sends the old cover.
                    Uri resultUri = CropImage.getActivityResult(data).getUri();
                    ImageLoader2.with(this).load(resultUri)
                            .transform(new RoundedCorners(DensityUtils.dpToPx(2.0F)))
                            .into(mAivCover);
                    String path = resultUri.getPath();
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        coverPath = path;
                        coverSource = 1;
                    }
                    break;
            }
        }
    }

    private void cropImage(Uri uri) {
        // Crops to a square and requests 640 by 640 output.
        CropImage.activity(uri).setAspectRatio(1, 1).setRequestedSize(640, 640).start(this);
    }

    private void startProgressLoop() {
        // Any queued tick is removed first, so a repeated call never leaves two loops running.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Returns without changes when there is no recording or player.isSeekable() is false. The
     * percentage is 100 times the position divided by the recording duration in long arithmetic,
     * which expects a nonzero duration; for example, 30000 of 120000 gives 25, and the seekbar and
     * thin progress bar both receive it.
     */
    private void updateProgress() {
        if (recording == null) return;
        if (!player.isSeekable()) return;
        player.getDuration();
        long currentPosition = player.getCurrentPosition();
        mAtvCurrentTime.setText(CommonUtils.formatDuration(currentPosition));
        mAtvDurationTime.setText(AudioEngineProvider.formatDuration(recording.getDuration()));
        int percent = (int) (100 * currentPosition / recording.getDuration());
        mSbProgress.setProgress(percent);
        mPbProgress.setProgress(percent);
        // Hook recordings shift the lyric position by the hook offset; for example, position 5000
        // with offset 60000 seeks the lyrics to 65000.
        if ("hook".equals(recording.getPublishType())) {
            seekLyricTo(currentPosition + recording.getHookOffset());
        } else {
            seekLyricTo(currentPosition);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The isSeekable() value before stopping decides whether onStopTrackingTouch calls
        // player.pause() after the seek.
        resumeAfterSeek = player.isSeekable();
        player.stop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Before Lollipop a progress of 100 is clamped to 99, keeping the seek target below the
        // full duration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progress = progress >= 100 ? 99 : progress;
        }
        // Progress is read as a percentage of player.getDuration(); for example, 40 with a
        // duration of 200000 seeks to 80000.
        float per = (float) progress / 100;
        long positionMs = (long) (per * player.getDuration());
        player.seekTo(positionMs);
        if (resumeAfterSeek) {
            player.pause();
        }
    }

    private void startHideAnimation() {
        // While a fade is in progress the request is dropped rather than queued; otherwise cancel
        // followed by start runs the animator from its beginning.
        if (animationRunning) return;
        seekBarOutAnimator.cancel();
        seekBarOutAnimator.start();
        animationRunning = true;
    }

    private void startShowAnimation() {
        if (animationRunning) return;
        seekBarInAnimator.cancel();
        seekBarInAnimator.start();
        animationRunning = true;
    }

    @Override
    public void onLyricLoaded(LyricInfo lyric) {
        // Only acts once the lyric view is bound; it then shows the shadow over the play area and
        // sets the lyric view to state 1.
        if (mNlvLyric != null) {
            mNlvLyric.setLyric(lyric);
            mVPlayAreaShadow.setVisibility(View.VISIBLE);
            mNlvLyric.setState(1);
        }
    }

    public void seekLyricTo(long currentPosition) {
        // Called on each progress tick from updateProgress with the position, already shifted for
        // hook recordings.
        mNlvLyric.seekTo(currentPosition);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onRecordError(int code, String message) {}

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the player and unchecks the toggle, but only when isSeekable()
        // is true.
        if (player.isSeekable()) {
            player.stop();
            if (activeToggle != null) {
                activeToggle.setChecked(false);
            }
        }
    }

    private void logPublish(String status) {
        try {
            if (this.recording == null) return;
            // Besides the status, this sends coverSource, 1 or 0 for a non-empty or empty
            // description, and recordDuration in seconds. Any exception is printed and ignored, so
            // logging cannot interrupt publish.
            PublishTracker.logEvent(getPageName(), "publish", getSourceName(), recording.getSongId(),
                    recording.getSourceType(), recording.getSongType(), recording.getRecordingUserId(),
                    recording.getMemberCount(), 1, coverSource,
                    TextUtils.isEmpty(mAetDesc.getText().toString()) ? 0 : 1, CommonUtils.toSeconds(recordDuration),
                    status, recording.getSegmentCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logRecordAgain() {
        try {
            if (this.recording == null) return;
            PublishTracker.logEvent(getPageName(), "record_again", getSourceName(), recording.getSongId(),
                    recording.getSourceType(), recording.getDuration(), recording.getVoiceDuration(),
                    recording.getMixDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logVisit() {
        try {
            PublishTracker.logEvent(getPageName(), "visit", getSourceName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordingSaved(String id) {
        // Called by the preview fragment with the saved id. It relies on publish() having created
        // publishRecord, copies the id into it, opens the result page with the media type derived
        // from the publish type, then finishes.
        if (this.recording == null) return;
        PublishTracker.logNotified(getSourceName(), recording.getSongId(), recording.getRecordingUserId());
        publishRecord.recordingId = id;
        SongNavigator.openPublishResult(this, MediaTypeUtils.getMediaType(recording.getPublishType()), publishRecord);
        finish();
    }
}
