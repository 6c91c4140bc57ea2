/*
 * Runs the singer's view of a party-room song: it shows the cover, a scrolling and a one-line
 * lyric view, a two-singer score bar or a gift-challenge bar, and drives a SingController that
 * plays the backing track and records the voice. onViewCreated builds the views from the media and
 * song response held by the injected room state; a second chorus singer with nothing cached first
 * builds a media bean, and applyUserSong builds the views once a song response arrives.
 * startRecording then starts a RecordTimer whose ticks move the lyrics, the countdown and the
 * challenge timer from the controller's position. The song ends through onSingStopped at the end
 * of the track, through the finish dialog, or through finishWithError. Room messages from the host
 * update the challenge bar, and with mode 2 encoded audio is forwarded to the party presenter.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.ext.ActivityUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.SongMediaContract;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.ktvlib.element.PartyGiftChallengeProgressElement;
import com.lorrenia.ktvlib.helper.ChorusHelper;
import com.lorrenia.ktvlib.presenter.LyricPresenter;
import com.lorrenia.ktvlib.presenter.PartyPresenter;
import com.lorrenia.ktvlib.settings.RecordingLogger;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.engine.IAudioEngine;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.parms.RecordVars;
import com.lorrenia.quasato.controller.RecordSession;
import com.lorrenia.quasato.controller.SingController;
import com.lorrenia.quasato.general.audio.AudioInfoProvider;
import com.lorrenia.quasato.general.bean.RecordingBean;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.recorder.LyricDownloader;
import com.lorrenia.quasato.general.recorder.RecordTimer;
import com.lorrenia.quasato.general.recorder.effect.AudioEffectManager;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView;
import com.lorrenia.quasato.general.recorder.ui.lyric.RecordLyricView;
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.view.SingerPKLayout;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.quasato.utils.FileDeleter;

import java.util.concurrent.TimeUnit;

public class PartySingFragment extends PartyFragment2 implements LogSource, SongMediaContract.Presenter, IAudioEngine.AudioDataCallback, SingController.Callback {
    @BindView(4735)
    LinearLayout chorusTipsLayout;
    @BindView(5859)
    ImageView cover;
    @BindView(4422)
    RecordLyricView lyricView;
    @BindView(5307)
    PartyGiftChallengeProgressElement lytGiftChallengeProgress;
    @BindView(5441)
    TextView singDurationTextView;
    @BindView(5450)
    SingerPKLayout singerPKLayout;
    @BindView(5456)
    PlayLyricView singleLyricView;
    /**
     * Room state injected by Dagger in onAttach; it holds the start media, the song response, the
     * current singer and the gift challenge that most methods read.
     */
    KtvRoomState presenter;
    /**
     * Set only by newInstance, so it is null if the fragment is created another way; every use
     * checks for null.
     */
    private PartyFragment parentFragment;
    /**
     * Tick source for onPlaybackProgress, created in startRecorder and stopped in onDestroyView.
     */
    private RecordTimer recorder;
    /**
     * Null before startSinging and again after stopSinging; onPlaybackProgress, the mute setters,
     * setAudioEffect and onVolumeChange only act on it while it is non-null.
     */
    private SingController controller;
    private Disposable chorusTipsTimer;
    /**
     * Song length in milliseconds, from the singer's duration in seconds; zero until startSinging,
     * which turns off the countdown and auto-stop.
     */
    private long songDuration;
    /**
     * Challenge length in milliseconds, set by showGiftChallenge and counted down against the play
     * position in onPlaybackProgress.
     */
    private long challengeDuration;
    private LyricDownloader lyricDownloader = new LyricDownloader();
    /**
     * Mute choices made before the controller exists; configureController applies them when
     * singing starts.
     */
    private boolean vocalMuted = false;
    private boolean musicMuted = false;
    private boolean headsetPlugged = false;
    private boolean earbackOn = false;
    /**
     * True from configureController until onSingStopped, so the stop handling runs once per song.
     */
    private boolean singing = false;
    /**
     * Playback start in milliseconds, passed to the controller in startSinging; startRecording
     * sets it first.
     */
    private long startPosition = 0L;

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((SongMediaContract.View2) presenter);
    }

    /**
     * The parent is kept in a field, not in the fragment's arguments.
     */
    public static PartySingFragment newInstance(PartyFragment fragment) {
        PartySingFragment fragment1 = new PartySingFragment();
        fragment1.parentFragment = fragment;
        return fragment1;
    }

    @Override
    public String getPageName() {
        LogSource logSource = (LogSource) getActivity();
        if (logSource != null) {
            return logSource.getPageName();
        }
        return null;
    }

    @Override
    public String getSourceName() {
        LogSource logSource = (LogSource) getActivity();
        if (logSource != null) {
            return logSource.getSourceName();
        }
        return null;
    }

    /**
     * Returns the parent's presenter, or null when the fragment is detached or has no parent; the
     * audio callbacks and user cards rely on that null.
     */
    public PartyPresenter getSingPresenter() {
        if (getActivity() != null && this.parentFragment != null) {
            return (PartyPresenter) this.parentFragment.getPresenter();
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DaggerPartyComponent.builder().setPartyModule(new PartyModule((PartyActivity) context)).build().injectPartySingFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_party_sing, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ButterKnife.bind(this, view);
        if (this.presenter.getStartMedia() != null) {
            this.loadCover(this.presenter.getStartMedia());
            this.setupLyricView();
            this.setupSingleLyric();
            this.maybeStartChorusTips();
            this.setupSingerPK();
            this.initChorus();
        } else {
            Singer singer = this.presenter.getSinger();
            if (singer != null && singer.isMeChorusSecondary()) {
                this.startChorusJoin(singer, this.presenter);
            } else if (this.parentFragment != null) {
                this.parentFragment.forceFinishSing("exception");
            }
        }

        // Deferred one second on the main thread, so the challenge bar is checked again after the
        // first setup.
        AndroidSchedulers.mainThread().scheduleDirect(this::refreshGiftChallenge, 1L, TimeUnit.SECONDS);
    }

    private void refreshGiftChallenge() {
        updateGiftChallenge(this.presenter.getSinger(), this.presenter.getChallenge());
    }

    @Override
    public void onStop() {
        this.cancelChorusTimer();
        super.onStop();
    }

    /**
     * Loads the song cover through Glide with a border transform and a cross-fade; with no song or
     * an empty cover address only a log line is written.
     */
    private void loadCover(SMMediaBean mediaBean) {
        SongBean songBean = mediaBean.getSong();
        if (songBean != null && !TextUtils.isEmpty(songBean.cover_image)) {
            ImageLoader2.with(this)
                    .load(songBean.cover_image)
                    .transform(new AvatarBorderTransform(getContext(), 30, 2))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(this.cover);
        } else {
            Logger2.log("PartySing", "songBean为空或songBean.cover_image为空");
        }
    }

    /**
     * Feeds the full lyric view from the song response; for a chorus it first fills RecordVars
     * with the part this singer sings.
     */
    private void setupLyricView() {
        RecordVars recordVars;
        LyricInfo lyricInfo = null;
        if (this.presenter.getStartResponse() != null) {
            lyricInfo = this.presenter.getStartResponse().getLyricInfo(getActivity());
        }

        SMMediaBean mediaBean = this.presenter.getStartMedia();
        if (mediaBean != null && mediaBean.isChorus()) {
            recordVars = new RecordVars();
            // A joining singer takes the other part: a queue part of 1 gives part 2, and any other
            // value gives part 1.
            if (mediaBean.isChorusJoin()) {
                ChorusHelper.fillRecordVars(mediaBean, recordVars, this.presenter.getSinger().queueExtra.sing_part == 1 ? 2 : 1);
            } else {
                ChorusHelper.fillRecordVars(mediaBean, recordVars, this.presenter.getSinger().queueExtra.sing_part);
            }

            // Right-to-left layout is copied from the lyric info; without lyric info the chorus
            // view is set up left-to-right.
            if (lyricInfo != null) {
                recordVars.setLyricRtl(lyricInfo.mIsLyricRtl);
            }

            this.lyricView.setChorusInfo(lyricInfo != null && lyricInfo.mIsLyricRtl, null, null);
        }

        this.lyricView.setLyricType(!mediaBean.isChorus() ? 1 : 2);
        this.lyricView.setLyricViewDragListener(null);
        this.lyricView.scrollToStart();
        this.lyricView.setState(1);
        if (lyricInfo != null) {
            this.lyricView.setLyric(lyricInfo);
        }

        // The full lyric view follows the parent's header state, and setLyricVisible shows the
        // one-line view in its place.
        if (this.parentFragment != null) {
            this.setLyricVisible(this.parentFragment.headerExpanded);
        }

    }

    /**
     * Resets the one-line lyric view and starts the lyric download; with no response it stays
     * empty.
     */
    private void setupSingleLyric() {
        this.singleLyricView.reset();
        this.singleLyricView.setState(1);
        if (this.presenter != null && this.presenter.getStartResponse() != null) {
            this.downloadLyric(this.presenter.getStartResponse().getSongId(), this.presenter.getStartResponse().getLyrics_FileName());
        }

    }

    /**
     * A second request for the song already held is skipped; any other request cancels the running
     * download first. Failures are ignored and the view keeps no lyric.
     */
    private void downloadLyric(String songId, String lyricUrl) {
        if (!this.lyricDownloader.isSameSong(songId)) {
            this.lyricDownloader.cancel();
            this.lyricDownloader.download(lyricUrl, songId, new LyricDownloader.LyricCallback() {
                @Override
                public void onSuccess(LyricInfo lyricInfo) {
                    // The view is null-checked because the download can finish after the view is
                    // gone.
                    if (lyricInfo != null && PartySingFragment.this.singleLyricView != null) {
                        PartySingFragment.this.singleLyricView.setLyric(lyricInfo);
                    }

                }

                @Override
                public void onFailure(int code, String message) {
                }
            });
        }

    }

    /**
     * For a chorus the left avatar is the singer and the right the partner, with an empty address
     * when profile data is missing; solo songs only get the click listener.
     */
    public void setupSingerPK() {
        Singer singer = this.presenter.getSinger();
        if (singer != null && singer.isChorus()) {
            UserInfo userInfo = singer.getUserInfo();
            UserInfo chorusInfo = SmGatewayManager.getInstance().getUserInfo(singer.queueExtra.chorus_uid, singer.queueExtra.chorusName);
            this.singerPKLayout.setAvatars(userInfo != null ? userInfo.profile_image : "", chorusInfo != null ? chorusInfo.profile_image : "");
            this.singerPKLayout.setSingPart(singer.singing_id, singer.queueExtra.sing_part);
        }

        this.singerPKLayout.setListener(new SingerPKLayout.PKListener() {
            @Override
            public void onLeftClick(View view) {
                // The singer is read again at click time, so the card shows whoever is singing
                // when tapped.
                Singer singer = PartySingFragment.this.presenter.getSinger();
                if (singer != null) {
                    UserInfo userInfo = singer.getUserInfo();
                    if (userInfo != null) {
                        UserInfoAdvanceFragment.showUserCard(PartySingFragment.this.getChildFragmentManager(), PartySingFragment.this.getSingPresenter(), RoomBean.Companion.buildUserBeanByUserInfo(userInfo), PartySingFragment.this.getPageName(), "singing_user");
                    }
                }

            }

            @Override
            public void onRightClick(View view) {
                // The partner's profile is looked up by the chorus uid and name held in the queue
                // data.
                Singer singer = PartySingFragment.this.presenter.getSinger();
                if (singer != null && singer.queueExtra != null) {
                    UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(singer.queueExtra.chorus_uid, singer.queueExtra.chorusName);
                    if (userInfo != null) {
                        UserInfoAdvanceFragment.showUserCard(PartySingFragment.this.getChildFragmentManager(), PartySingFragment.this.getSingPresenter(), RoomBean.Companion.buildUserBeanByUserInfo(userInfo), PartySingFragment.this.getPageName(), "singing_user");
                    }
                }

            }
        });
    }

    /**
     * Shows the challenge bar for the challenge cached in the room state, if one has info.
     */
    private void initChorus() {
        showGiftChallenge(this.presenter.getSinger(), this.presenter.getChallenge());
    }

    public void updatePk(int uid1, int uid2, boolean finished) {
        this.singerPKLayout.updateScore(uid1, uid2, finished);
    }

    /**
     * Adds a gift's score to the bar's current value, for example 40 plus 10 gives 50; while the
     * bar is hidden the score is dropped.
     */
    public void updateGiftProgress(int score) {
        if (this.lytGiftChallengeProgress.getVisibility() == View.VISIBLE) {
            this.lytGiftChallengeProgress.setProgress(null, this.lytGiftChallengeProgress.getActual() + score);
        }

    }

    /**
     * The start position must be stored before startSinging, which passes it to the controller.
     * The timer starts even without media, but its ticks do nothing until a controller exists.
     */
    public void startRecording(long startPosition, int mode) {
        this.setStartPosition(startPosition);
        this.startRecorder();
        if (this.presenter.getStartMedia() != null) {
            this.startSinging(mode);
        }

    }

    /**
     * The timer counts from zero; each tick hands its delay value to onPlaybackProgress.
     */
    private void startRecorder() {
        this.recorder = new RecordTimer();
        this.recorder.setListener(pos -> {
            onPlaybackProgress(pos);
        });
        this.recorder.start(0L);
    }

    /**
     * The position comes from the controller, not the timer. The full view gets position and delay
     * apart; the one-line view gets their difference, so a position of 30000 with a delay of 200
     * shows the line at 29800.
     */
    private void onPlaybackProgress(Long delay) {
        if (this.controller != null) {
            long pos = this.controller.getCurrentPosition();
            this.lyricView.updateTime(pos, delay.longValue());
            this.singleLyricView.updateTime(pos - delay.longValue());
            if (this.songDuration > 0L) {
                // At or past the song's end the song is stopped, except for the second chorus
                // singer, whose end comes from elsewhere.
                if (this.songDuration - pos <= 0L && this.presenter != null && this.presenter.getSinger() != null && !this.presenter.getSinger().isMeChorusSecondary()) {
                    this.onSingStopped();
                }

                this.singDurationTextView.setText(AudioEngineProvider.formatDuration(this.songDuration - pos));
            }

            // Remaining challenge time is held between zero and the full length: 60000 at position
            // 15000 gives 45000, and at position 70000 gives 0; the clamp works in float and the
            // result is truncated back to long.
            long remaining = this.challengeDuration;
            remaining = (long) androidx.core.math.MathUtils.clamp(remaining - pos, 0.0F, (float) remaining);
            this.lytGiftChallengeProgress.setTimer(remaining);
        }

    }

    public boolean isFounder() {
        return this.presenter.isFounder();
    }

    @Override
    public boolean isAdmin() {
        return this.presenter.isAdmin();
    }

    /**
     * Exactly one of the two lyric views is shown; INVISIBLE keeps the hidden one's space in the
     * layout. Calls before the views are bound do nothing.
     */
    public void setLyricVisible(boolean visible) {
        if (this.lyricView != null && this.singleLyricView != null) {
            if (visible) {
                this.lyricView.setVisibility(View.VISIBLE);
                this.singleLyricView.setVisibility(View.INVISIBLE);
            } else {
                this.lyricView.setVisibility(View.INVISIBLE);
                this.singleLyricView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds the controller, prepares it with the song's file paths and latency, logs the
     * recording parameters, then starts playback through configureController. Any exception is
     * logged with a zero song and ends the song through finishWithError.
     */
    private void startSinging(int mode) {
        String type = "audio";

        try {
            SMMediaBean mediaBean = this.presenter.getStartMedia();
            RecordSession session = new RecordSession();
            session.setRecordType("audio");
            session.setMediaType(mediaBean != null && mediaBean.isChorus() ? "audio_collab_join" : type);
            // Role 2 for the second chorus singer and 1 for everyone else.
            int role = this.presenter.getSinger().isMeChorusSecondary() ? 2 : 1;
            this.controller = new SingController(session, role, mode);
            // Only in mode 2 does the controller push audio to this fragment, which forwards it in
            // onData and onCodecConfig.
            if (mode == 2) {
                this.controller.setAudioDataCallback(this);
            }

            this.controller.setStartPosition(this.startPosition);
            String recordDir = FileDeleter.getRecordDir(this.getActivity());
            GetUserSongResponse userSong = this.presenter.getStartResponse();
            String instrumentalPath = userSong.getInstrumentalPath(this.getActivity());
            boolean encrypted;
            // An encrypted instrumental is flagged to the controller and its ".data" suffix is
            // removed from the path.
            if (AudioEngineProvider.isEncrypted(instrumentalPath)) {
                instrumentalPath = instrumentalPath.replace(".data", "");
                encrypted = true;
            } else {
                encrypted = false;
            }

            String vocalPath = userSong.getVocalPath(this.getActivity());
            // Singer duration is in seconds; 240 gives 240000 ms.
            this.songDuration = (long) (this.presenter.getSinger().duration * 1000);
            if (this.controller != null) {
                int savedLatency = RecordDataUtils.getInstance().getControlLatencyAdjust();
                // -9999 means no saved latency, so the default one is used
                int latency = -9999 == savedLatency ? (int) RecordDataUtils.getInstance().getDefaultLatency() : savedLatency;

                // The chosen latency and the default are both passed, along with the decoded and
                // resampled variants of the instrumental and vocal files and the device audio
                // info.
                this.controller.prepare(this.getActivity(), recordDir, encrypted, instrumentalPath, userSong.getDecodedInstrumentalPath(), userSong.getResampledInstrumentalPath(), vocalPath, userSong.getDecodedVocalPath(), userSong.getResampledVocalPath(), latency, RecordDataUtils.getInstance().getDefaultLatency(), AudioInfoProvider.getSystemAudioInfo());
                this.controller.setKeyChanges(userSong.getSMKeyChanges());
            }

            RecordingLogger.getInstance().putParam("song_id", userSong.getSongId());
            RecordingLogger.getInstance().putParam("song_length", Long.valueOf(this.songDuration / 1000L));
            RecordingLogger.getInstance().putParam("media_type", mediaBean != null && mediaBean.isChorus() ? "collab" : "solo");
            // Only the first singer counts as recording; the second chorus singer does not.
            RecordingLogger.getInstance().setRecording(!this.presenter.getSinger().isMeChorusSecondary());
            RecordingLogger.getInstance().setStartTime(System.currentTimeMillis());
            this.configureController(0L, this.songDuration);
        } catch (Exception e) {
            if (this.presenter != null && this.presenter.getSinger() != null && !this.presenter.getSinger().isMeChorusSecondary()) {
                RecordingLogger.getInstance().setRecording(true);
            } else {
                RecordingLogger.getInstance().setRecording(false);
            }

            RecordingLogger.getInstance().putParam("song_id", "0");
            RecordingLogger.getInstance().putParam("song_length", Integer.valueOf(0));
            RecordingLogger.getInstance().setStartTime(System.currentTimeMillis());
            e.printStackTrace();
            this.finishWithError();
        }

    }

    /**
     * Applies the saved settings and starts playback over the range from start to end; the range,
     * the callback and the mute flags are set before start so playback begins with them.
     */
    private void configureController(long start, long end) {
        int savedLatency = RecordDataUtils.getInstance().getControlLatencyAdjust();
        // The same saved-latency rule as in startSinging.
        int latency = -9999 == savedLatency ? (int) RecordDataUtils.getInstance().getDefaultLatency() : savedLatency;
        // -1 means the volume was never set
        int savedVoice = RecordDataUtils.getInstance().getControlKtvVolumePrefix(2);
        // Volume types follow onVolumeChange: 2 is voice, 1 music, 3 guide. An unset voice volume
        // becomes 70 and unset music and guide volumes become 50.
        int voiceVolume = savedVoice == -1 ? 70 : savedVoice;
        int savedMusic = RecordDataUtils.getInstance().getControlKtvVolumePrefix(1);
        int musicVolume = savedMusic == -1 ? 50 : savedMusic;
        int savedGuide = RecordDataUtils.getInstance().getControlKtvVolumePrefix(3);
        int guideVolume = savedGuide == -1 ? 50 : savedGuide;
        // The effect is looked up by the name saved in the settings, so choices made through
        // setAudioEffect only last for the current controller.
        AudioEffectType effectType = AudioEffectManager.getInstance().getEffectByName2(RecordDataUtils.getInstance().getKtvAudioEffect());
        this.controller.setPlayRange(start, end, latency);
        this.controller.setCallback(this);
        this.controller.setVocalMuted(this.vocalMuted);
        this.controller.setMusicMuted(this.musicMuted);
        this.controller.start(start, voiceVolume, musicVolume, guideVolume, effectType);
        // Set after start, so a failed start in startSinging leaves singing false and
        // onSingStopped does nothing.
        this.singing = true;
    }

    /**
     * Stops and releases the controller; an exception from either call is only logged, and the
     * field is cleared anyway so later calls and ticks do nothing.
     */
    public void stopSinging() {
        if (this.controller != null) {
            try {
                this.controller.stop();
                this.controller.release();
            } catch (Exception e) {
                Log.e(TAG, "exception : " + e.getLocalizedMessage());
            }

            this.controller = null;
        }

    }

    @OnClick({5664})
    public void clickRootView(View view) {
        KeyboardUtils.hideKeyboard(this.getActivity());
    }

    @Override
    public void onSingStopped() {
        if (this.singing) {
            singing = false;
            if (this.parentFragment != null && this.parentFragment.isAdded()) {
                this.parentFragment.stopSinging(ResourceUtils.getString(R.string.party_singer_singing_ending));
            }

            stopSinging();
        }

    }

    @Override
    public void onPlayError(String message) {
        this.finishWithError();
    }

    /**
     * runOnUiThread runs the dialog at once on the UI thread or posts it from another thread; the
     * controller is stopped right away on the calling thread.
     */
    private void finishWithError() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showErrorDialog(activity));
        }

        this.stopSinging();
    }

    private void showErrorDialog(Activity activity) {
        this.showErrorDialog2(activity);
    }

    /**
     * Forces the parent to end the song with "exception" before showing the dialog, so the song
     * ends even when the activity is gone. The OK button only closes the dialog, which a tap
     * outside also closes.
     */
    public void showErrorDialog2(final Activity activity) {
        if (this.parentFragment != null) {
            this.parentFragment.forceFinishSing("exception");
        }

        String title = ResourceUtils.getString(R.string.record_dialog_sorry_title);
        String message = ResourceUtils.getString(R.string.party_error_later_retry);
        if (activity != null) {
            final AlertDialog dialog = (new AlertDialog.Builder(activity)).setTitle(title).setMessage(message).setPositiveButton(ResourceUtils.getString(R.string.OK), null).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

    }

    @Override
    public void onDestroyView() {
        if (this.recorder != null) {
            this.recorder.stop();
        }

        this.stopSinging();
        if (this.lyricDownloader != null) {
            this.lyricDownloader.cancel();
        }

        super.onDestroyView();
    }

    @OnClick({5762})
    public void finishSing() {
        FragmentActivity activity = this.getActivity();
        AlertDialog dialog1 = DialogUtils.createConfirmDialog(activity, "", ResourceUtils.getString(R.string.party_room_popup_finish_sing_label), ResourceUtils.getString(R.string.party_room_popup_finish_sing_yes),
                (dia, i) -> {
                    onFinishConfirmed(dia, i);
                }, ResourceUtils.getString(R.string.party_room_popup_finish_sing_no),
                (dia, i) -> {
                    onFinishCancelled(dia, i);
                }, null);
        if (dialog1 != null && ActivityUtils.isActivityActive(activity)) {
            dialog1.show();
        }

    }

    /**
     * Without a parent nothing is stopped and the dialog only closes; with one, singing stops and
     * the parent ends the song with "initiative".
     */
    private void onFinishConfirmed(DialogInterface di, int which) {
        if (this.parentFragment != null) {
            this.stopSinging();
            this.parentFragment.forceFinishSing("initiative");
        }

        di.cancel();
    }

    private static void onFinishCancelled(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * The effect reaches a running controller; with none it is only logged.
     */
    public void setAudioEffect(AudioEffectType effectType, AEParam param) {
        if (this.controller != null) {
            this.controller.setAudioEffect(effectType, param);
        }

        Logger2.log(TAG, "AudioEffect : " + effectType.name());
    }

    /**
     * Type 2 is voice, 3 guide and any other value music, for the log line; the controller gets
     * the raw type.
     */
    public void onVolumeChange(int volumeType, int volume) {
        if (this.controller != null) {
            this.controller.setVolume(volumeType, volume);
        }

        String type;
        if (volumeType == 2) {
            type = "voice";
        } else if (volumeType == 3) {
            type = "guide";
        } else {
            type = "music";
        }

        Logger2.log(TAG, "onVolumeChange : " + type + volume);
    }

    /** Whether a headset is plugged in: the page tells it before and while the song is sung. */
    public void setHeadsetPlugged(boolean plugged) {
        this.headsetPlugged = plugged;
    }

    /** Whether the singer hears their own voice (a headset plugged and the feature on). */
    public void setEarbackOn(boolean on) {
        this.earbackOn = on;
    }

    /**
     * With a controller the change goes straight to it and the field is left as is; the field only
     * carries choices made before singing starts.
     */
    public void setVocalMuted(boolean muted) {
        if (this.controller != null) {
            this.controller.setVocalMuted(muted);
        } else {
            this.vocalMuted = muted;
        }

    }

    public void setMusicMuted(boolean muted) {
        if (this.controller != null) {
            this.controller.setMusicMuted(muted);
        } else {
            this.musicMuted = muted;
        }

    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Builds a chorus-join media bean from the queue entry: the singer is both user and inviter,
     * the recording's player is the queue part, and a missing profile gives an empty avatar. The
     * bean is cached under the singing id, and LyricPresenter is started with this fragment as its
     * callback.
     */
    public void startChorusJoin(Singer singer, KtvRoomState presenter) {
        RecordingBean recordingBean = new RecordingBean();
        recordingBean.player = singer.queueExtra.sing_part;
        UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(singer.uid, singer.userName);
        SongBean songBean = new SongBean();
        songBean.id = String.valueOf(singer.song_id);
        Recordings recordings = new Recordings();
        UserModel userModel = new UserModel();
        userModel.userID = String.valueOf(singer.uid);
        userModel.avatar = userInfo != null ? userInfo.profile_image : "";
        recordings.user_invite = userModel;
        recordings.user = userModel;
        recordings.recording = recordingBean;
        recordings.song = songBean;
        SMMediaBean smMediaBean = new SMMediaBean();
        smMediaBean.setMediaType("audio_collab_join").setSong(recordings.song).setRecording(recordings.recording).setUserInvite(recordings.user_invite).setUser(recordings.user).setIndex(0);
        presenter.setCacheTime(singer.singing_id);
        presenter.setMediaCache(smMediaBean);
        LyricPresenter lyricPresenter = new LyricPresenter(this, smMediaBean);
        lyricPresenter.start();
    }

    @Override
    public void showSongError(String s) {
        AndroidSchedulers.mainThread().scheduleDirect(this::finishOnSongError);
    }

    private void finishOnSongError() {
        if (this.parentFragment != null) {
            this.parentFragment.forceFinishSing("exception");
        }

    }

    @Override
    public void showMediaSong(SMMediaBean mediaBean, GetUserSongResponse getUserSongResponse) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> applyUserSong(getUserSongResponse));
    }

    /**
     * The response is cached first because setupLyricView and setupSingleLyric read it back
     * through the room state.
     */
    private void applyUserSong(GetUserSongResponse userSongResponse) {
        this.presenter.setResponseCache(userSongResponse);
        this.presenter.cacheCurrent();
        this.setupLyricView();
        this.setupSingleLyric();
        this.setupSingerPK();
        this.initChorus();
    }

    /**
     * The chorus tips are shown only on a chorus that this user started.
     */
    private void maybeStartChorusTips() {
        if (this.presenter != null && this.presenter.getSinger() != null && this.presenter.getSinger().isChorus() && this.presenter.getSinger().isMeStartSinger()) {
            this.scheduleChorusTips();
        }

    }

    @OnClick({4735})
    public void closeChorusTips() {
        chorusTipsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHostMessage(Message message) {
        if (message.what == 900403 && message.obj instanceof RoomMessageCommand) {
            this.handleRoomMessage((RoomMessageCommand) message.obj);
        }

    }

    /**
     * The challenge carried on the command's singer is preferred and the command's own one is the
     * fallback. Types 2 and 13 rebuild the bar, 14 updates the score, 15 hides the bar, and other
     * types are ignored.
     */
    private void handleRoomMessage(RoomMessageCommand command) {
        Singer singer = command.singer;
        GiftChallengeItem challengeItem;
        if (singer != null && singer.giftChallengeItem != null) {
            challengeItem = singer.giftChallengeItem;
        } else {
            challengeItem = command.giftChallengeItem;
        }

        switch (command.notifyType) {
            case 2:
            case 13:
                this.updateGiftChallenge(singer, challengeItem);
                return;
            case 14:
                this.updateGiftScore(challengeItem);
                return;
            case 15:
                this.hideGiftChallenge(challengeItem);
                return;
            default:
                break;
        }

    }

    /**
     * The score bar and the challenge bar take turns: with no challenge the score bar shows only
     * for a chorus, and with a challenge it is hidden.
     */
    private void updateGiftChallenge(Singer singer, GiftChallengeItem challengeItem) {
        if (challengeItem == null) {
            this.hideGiftChallenge(null);
            if (singer != null && singer.isChorus()) {
                this.singerPKLayout.setVisibility(View.VISIBLE);
            } else {
                this.singerPKLayout.setVisibility(View.GONE);
            }
        } else {
            this.singerPKLayout.setVisibility(View.GONE);
            this.showGiftChallenge(singer, challengeItem);
        }

    }

    /**
     * Shown only when the challenge has info. The length is the shorter of the singer's and the
     * challenge's seconds, times 1000: 200 and 120 give 120000 ms; with no singer the challenge
     * time is used.
     */
    private void showGiftChallenge(Singer singer, GiftChallengeItem challengeItem) {
        if (challengeItem != null && challengeItem.info != null) {
            int singerDuration = singer == null ? Integer.MAX_VALUE : singer.duration;
            this.challengeDuration = Math.min(singerDuration, challengeItem.info.challengeTime) * 1000;
            this.lytGiftChallengeProgress.setVisibility(View.VISIBLE);
            int targetScore = 1;
            if (challengeItem.info != null) {
                targetScore = challengeItem.info.challengeScore;
            }

            this.lytGiftChallengeProgress.setProgress(targetScore, challengeItem.currentScore);
        }

    }

    private void hideGiftChallenge(GiftChallengeItem challengeItem) {
        this.lytGiftChallengeProgress.setVisibility(View.GONE);
    }

    /**
     * A challenge without info gets a target score of 1.
     */
    private void updateGiftScore(GiftChallengeItem challengeItem) {
        if (challengeItem != null) {
            int targetScore = 1;
            if (challengeItem.info != null) {
                targetScore = challengeItem.info.challengeScore;
            }

            this.lytGiftChallengeProgress.setProgress(targetScore, challengeItem.currentScore);
        }

    }

    /**
     * Shows the tips after five seconds; the subscription is kept so onStop can cancel it before
     * it fires.
     */
    private void scheduleChorusTips() {
        this.chorusTipsTimer = io.reactivex.Observable.timer(5L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> onChorusTipsTimer(l));
    }

    /**
     * Runs on the main thread; the timer fires once, and disposing it afterwards clears the stored
     * subscription.
     */
    private void onChorusTipsTimer(Long tick) throws Exception {
        this.showChorusTips();
        this.cancelChorusTimer();
    }

    /**
     * Does nothing if no timer was started or it is already disposed, so onStop can call it any
     * number of times.
     */
    private void cancelChorusTimer() {
        if (this.chorusTipsTimer != null && !this.chorusTipsTimer.isDisposed()) {
            this.chorusTipsTimer.dispose();
        }

    }

    /**
     * Skipped once the fragment is detached.
     */
    private void showChorusTips() {
        if (this.isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    animateChorusTipsIn(activity);
                });
            }
        }

    }

    /**
     * Slides the tips in and schedules their fade five seconds later; that timer goes to
     * addDisposable, not chorusTipsTimer, so cancelChorusTimer does not touch it.
     */
    private void animateChorusTipsIn(Activity activity) {
        this.chorusTipsLayout.setVisibility(View.VISIBLE);
        this.chorusTipsLayout.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.ktv_chorus_tips_in));
        this.addDisposable(
                    io.reactivex.Observable.timer(5L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(l -> onChorusTipsHide(l)));
    }

    /**
     * Fades only if the tips are still visible, so tips the user already closed are left alone.
     */
    private void onChorusTipsHide(Long tick) throws Exception {
        if (this.chorusTipsLayout.getVisibility() == View.VISIBLE) {
            this.hideChorusTips();
        }

    }

    private void hideChorusTips() {
        if (this.isAdded()) {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    fadeOutChorusTips();
                });
            }
        }

    }

    /**
     * A one-second fade; the layout is hidden at the end only if the fragment is still added.
     */
    private void fadeOutChorusTips() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(1000L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (PartySingFragment.this.isAdded()) {
                    PartySingFragment.this.chorusTipsLayout.setVisibility(8);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.chorusTipsLayout.startAnimation(alphaAnimation);
    }

    public void bindPresenter(SongMediaContract.View2 viewCallback) {
    }

    @Override
    public void onData(byte[] data, int size, long pts, long dts) {
        if (this.getSingPresenter() != null) {
            this.getSingPresenter().sendAudioFrame(data, size, pts, dts);
        }

    }

    @Override
    public void onCodecConfig(byte[] bytes) {
        if (this.getSingPresenter() != null) {
            this.getSingPresenter().sendAudio(bytes);
        }

    }
}
