/*
 * Drives the information panel of a party KTV room: the header (room id, level, guardian, stars,
 * viewer count, task), the current singer's avatar and follow button, lyrics with a remaining-time
 * label, the chorus invitation countdown, the chorus PK view and gift-challenge progress. Outside
 * code pushes room and singer changes in through public methods such as onRoomInfoLoaded and
 * onSingerUpdated. Host messages arrive through onHostMessage, and RxBus subscriptions made in
 * onViewCreated deliver follow, stream-wait, room-update and queue events. A LyricTimer started by
 * showLyricInfo ticks updateLyricProgress, which reads the play position from the room's
 * PartyPresenter. The nested CountdownHandler runs the per-second chorus countdown and posts
 * delayed challenge displays. The paths share the room state, lastSingStatus, autoNextTriggered,
 * singDurationMs and challengeTimeMs.
 */
package com.lorrenia.ktvlib.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.math.MathUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.event.LogSender;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.adapter.PartyOnlineUserListAdapter;
import com.lorrenia.ktvlib.adapter.PartyPagerAdapter;
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.ktvlib.contract.UserSongContract;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.ktvlib.element.PartyGiftChallengeProgressElement;
import com.lorrenia.ktvlib.event.MemberRoleChangedEvent;
import com.lorrenia.ktvlib.event.QueueResult;
import com.lorrenia.ktvlib.event.StreamConnectStatusEvent;
import com.lorrenia.ktvlib.helper.ChorusJoinHelper;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.presenter.KtvSingPresenter;
import com.lorrenia.ktvlib.presenter.PartyPresenter;
import com.lorrenia.ktvlib.view.BaseFollowButton;
import com.lorrenia.ktvlib.view.KtvSingingChorusUserInfoView;
import com.lorrenia.ktvlib.view.KtvSingingUserInfoView;
import com.lorrenia.ktvlib.view.RoomLevelExpView;
import com.lorrenia.ktvlib.view.RoomTaskView;
import com.lorrenia.ktvlib.view.dialog.RoomNoticeDialog;
import com.lorrenia.live.module.gift.resource.GiftResources;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.general.util.WeakActivityHandler;
import com.lorrenia.quasato.general.recorder.LyricTimer;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.general.recorder.ui.lyric.SingleLinePlayLyricView;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.ktv.bean.KtvFamilyRoomPrivilegeMsg;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.bean.FollowRelationBean;
import com.lorrenia.quasato.online.bean.RoomTaskProccesorBean;
import com.lorrenia.quasato.online.event.RoomUpdatedEvent;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.userlist2.OnlineUserListDialog;
import com.lorrenia.quasato.online.view.SingerPKLayout;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.FollowEvent;
import com.lorrenia.quasato.utils.AudioEngineProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PartyInformationFragment extends PartyFragment2
        implements LogSource, UserSongContract.Presenter {

    private final static String TAG = PartyInformationFragment.class.getSimpleName();
    /**
     * Bound to the same view id as singerHead below. This ImageView-typed field is the target of
     * the plain Glide load in showSingerInit, while singerHead receives the badge and pendant data
     * in updateSingerInfo.
     */
    @BindView(R.id.img_singer_head)
    ImageView    singerAvatar;
    @BindView(R.id.chorus_sing_img)
    ImageView    chorusSingImg;
    @BindView(R.id.mPartyChorus)
    View         mPartyChorus;
    @BindView(R.id.mPartyChorusSinger0)
    ImageView    mPartyChorusSinger0;
    @BindView(R.id.v_bottom_bg)
    View         mBottomBg;
    @BindView(R.id.mPartyChorusSinger1)
    ImageView    mPartyChorusSinger1;
    @BindView(R.id.lyric_view)
    SingleLinePlayLyricView mLyricView;

    @BindView(R.id.iv_guardian_guide)
    ImageView ivGuardianGuide;
    @BindView(R.id.tv_guardian_guide)
    TextView tvGuardianGuide;
    @BindView(R.id.img_singer_chorus_0)
    CircleImageView imgSingerChorus0;
    @BindView(R.id.img_singer_chorus_1)
    CircleImageView imgSingerChorus1;
    @BindView(R.id.ktv_lyc_svga_chorus_left)
    SVGAImageView svgaChorusLeftPlayer;
    @BindView(R.id.ktv_lyc_svga_chorus_right)
    SVGAImageView svgaChorusRightPlayer;

    /**
     * Switches between two children. Child 0 is shown when there is no active singer
     * (showSingerIdle, updateSingerActive), and child 1 when a singer is active and their info has
     * just been filled in.
     */
    @BindView(R.id.lyt_singer)
    ViewAnimator lytSinger;
    @BindView(R.id.lyt_singer_solo)
    View lytSingerSolo;
    @BindView(R.id.chorus_singer_init_img)
    CircleImageView chorusSingerInitImg;
    @BindView(R.id.chorus_singer_init_info)
    TextView chorusSingerInitInfo;
    @BindView(R.id.chorus_singer_init_song)
    TextView chorusSingerInitSong;
    @BindView(R.id.chorus_singer_init_join)
    Button chorusSingerInitJoin;
    @BindView(R.id.chorus_singer_init_time)
    TextView chorusSingerInitTime;
    @BindView(R.id.lyt_singer_singing_user)
    View singingUserLayout;
    @BindView(R.id.lyt_singer_idle)
    View lytSingerIdle;
    @BindView(R.id.lyt_singer_chorus)
    View lytSingerChorus;
    @BindView(R.id.chorus_singer_init_view)
    ViewGroup chorusSingerInitView;
    @BindView(R.id.ktv_singing_user_info_view)
    KtvSingingUserInfoView soloSingingUserView;
    @BindView(R.id.layout_chorus_singing_user)
    View chorusSingingUserLayout;
    @BindView(R.id.ktv_chorus_singing_user_view)
    KtvSingingChorusUserInfoView chorusSingingUserView;
    @BindView(R.id.lyt_party_singer_ready_sing)
    View layoutPartySingerReadySing;
    @BindView(R.id.singer_ready_background)
    View viewSingerReadyBackground;
    @BindView(R.id.singer_ready_avatar)
    View viewSingerReadyAvatar;
    @BindView(R.id.singer_ready_sing_tv)
    TextView singerReadySingView;
    @BindView(R.id.lyt_singer_solo_singing_user)
    View soloSingingUserLayout;
    @BindView(R.id.lyt_wait_connect_stream)
    View waitConnectStreamView;
    @BindView(R.id.stloading_wait_connect_stream)
    STLoadingView waitingSingerLoadingView;
    /**
     * Gift-challenge progress bar. Only this class toggles its visibility: showChallengeProgress
     * shows it and hideChallengeProgress hides it. updateChallengeProgress changes it only while
     * it is visible.
     */
    @BindView(R.id.lyt_singer_gift_challenge_progress)
    PartyGiftChallengeProgressElement lytGiftChallengeProgress;
    @BindView(R.id.lyt_singer_singer_pk)
    SingerPKLayout singerPKLayout;
    @BindView(R.id.tv_head_bar_countdown)
    TextView tvHeadBarCountdown;
    ValueAnimator animator = new ValueAnimator();
    @BindView(R.id.img_singer_follow)
    BaseFollowButton singerFollow;
    @BindView(R.id.img_singer_name)
    TextView singerName;
    @BindView(R.id.img_singer_head)
    BadgeAvatarView singerHead;
    @BindView(R.id.civ_header_image_guardian)
    AvatarView viewHeadImageGuardian;
    @BindView(R.id.tv_room_id)
    TextView tvRoomId;
    @BindView(R.id.id_tv_view_num)
    TextView tvViewNum;
    @BindView(R.id.task_view)
    RoomTaskView taskView;
    @BindView(R.id.fl_task_progress)
    SVGAImageView taskSvga;
    @BindView(R.id.task_progress_bar)
    ProgressBar taskProgressBar;
    @BindView(R.id.room_level_exp_view)
    RoomLevelExpView roomLevelExpView;
    /**
     * Length of the current gift-challenge window in milliseconds, set in showChallenge as
     * min(song duration, challenge time) seconds times 1000. Zero means no challenge, and
     * updateLyricProgress then skips the challenge timer update.
     */
    private long challengeTimeMs;
    Disposable followDisposable;
    Disposable giftDisposable;
    PartyOnlineUserListAdapter onlineUserAdapter;
    /**
     * Held weakly so the fragment does not keep the pager adapter alive. Every read must handle
     * get() returning null, as getRoomController and clickGuardian do.
     */
    WeakReference<PartyPagerAdapter> parentRef;
    /**
     * Kept only so that dismissOnlineDialog can close it on pause or when a RoomUpdatedEvent
     * arrives. Each click on the viewer count replaces it with a fresh dialog.
     */
    OnlineUserListDialog onlineNumDialog;
    @BindView(R.id.tv_star_arise)
    TextView starArise;
    @BindView(R.id.tv_star_text)
    TextView starText;
    /**
     * Room state read throughout the class but never assigned here. hideStarAriseRunnable and
     * refreshViewerCount check it for null. Most other readers dereference it directly, so it has
     * to be populated before singer updates and clicks reach this fragment.
     */
    KtvRoomState roomManager;
    /**
     * Song length in milliseconds, taken from singer.duration in seconds. For example, 240 becomes
     * 240000. updateLyricProgress subtracts the play position from it to get the remaining time.
     */
    private long singDurationMs;
    /**
     * Created in onViewCreated. It is used directly in onDestroyView, hideChorusInit,
     * showSingerInit, sendLyric and showChallenge, so those methods rely on the view having been
     * created.
     */
    private CountdownHandler countdownHandler;
    private UserSongContract.View2 presenter;
    private LyricTimer lyricTimer;
    private boolean isRoomReady = false;
    /**
     * Status of the singer at the previous updateSingingUi call. -1 means no update has been
     * processed yet, and Singer.SingCommand.INIT is stored when the update carried no singer.
     * Comparing it with SINGING decides whether a song has just started.
     */
    private int lastSingStatus = -1;
    /**
     * Set when the very first singer update already reports singing. The next justStartToSing
     * check is then false, so joining mid-song does not trigger the presenter's start-of-song
     * setup. The flag is cleared straight after that check.
     */
    private boolean hadSingingBeforeInit = false;
    // for AutoNext
    private boolean autoNextTriggered = false;
    // last singer whose follow state was requested
    private Singer followCheckedSinger = null;
    /**
     * Hides the "+N" star indicator and refreshes the star total from room state. It is posted on
     * starText with a 3000 ms delay by showStarArise.
     */
    private Runnable hideStarAriseRunnable = new Runnable() {
        @Override
        public void run() {
            starArise.setVisibility(View.GONE);
            if (roomManager != null) {
                starText.setText(String.valueOf(roomManager.getStars()));
            }
        }
    };
    private RoomNoticeDialog announcementDialog;
    /**
     * A single instance is kept in a field because sendLyric and hideSingingUser cancel it with
     * removeCallbacks, which matches by reference. A new lambda on each post could not be
     * cancelled.
     */
    private Runnable hideSingingUserRunnable = () -> hideSingingUserDelayed();
    /**
     * True while the ready-to-sing entrance animations are playing. It stops showSingerInit from
     * restarting them on every update. resetReadyFlag clears it after the
     * ktv_singer_ready_duration timer.
     */
    private volatile boolean animationPlayed;

    /**
     * The adapter is stored only as a weak reference, so callers must keep their own strong
     * reference to it for getRoomController and clickGuardian to work.
     */
    public static PartyInformationFragment newInstance(final PartyPagerAdapter parent) {
        PartyInformationFragment fragment =
                new PartyInformationFragment();
        fragment.setParent(parent);
        return fragment;
    }

    private void setParent(final PartyPagerAdapter parent) {
        this.parentRef = new WeakReference<>(parent);
    }

    /**
     * Returns the lazily created KtvSingPresenter, which creates it on first use if needed.
     */
    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    /**
     * Forwards to attachPresenter, whose body is empty, so the passed presenter is not stored. The
     * presenter field is filled only by getPresenter.
     */
    @Override
    public void setPresenter(UserSongContract.View2 presenter) {
        attachPresenter((UserSongContract.View2) presenter);
    }

    public void attachPresenter(UserSongContract.View2 p) {

    }

    /**
     * Reads the page name from the host activity, which is cast to LogSource, so the host must
     * implement that interface. Returns null while the fragment is detached.
     */
    @Override
    public String getPageName() {
        LogSource parent = (LogSource) getActivity();
        return parent != null ? parent.getPageName() : null;
    }

    /**
     * Same delegation as getPageName, but for the source name. Returns null while detached.
     */
    @Override
    public String getSourceName() {
        LogSource parent = (LogSource) getActivity();
        return parent != null ? parent.getSourceName() : null;
    }


    /**
     * Returns null when the fragment is detached, when the adapter has been collected, or when it
     * has no host. Every caller must check for that. Otherwise the host's base presenter is cast
     * to PartyPresenter.
     */
    public PartyPresenter getRoomController() {
        final PartyPagerAdapter parent = parentRef.get();
        if (getActivity() == null || parent == null || parent.getHost() == null) {
            return null;
        }
        return (PartyPresenter) parent.getHost().getBasePresenter();
    }

    /**
     * Creates the KtvSingPresenter with this fragment as its callback target on the first call and
     * reuses it afterwards. onViewCreated makes the first call through onSongChanged.
     */
    public UserSongContract.View2 getPresenter() {
        if (presenter == null) {
            presenter = new KtvSingPresenter(this);
        }
        return presenter;
    }

    /**
     * Reads the singer from room state on every call. Code that calls it several times, including
     * the follow callbacks that run after a request, may therefore see a different singer than the
     * one that was clicked.
     */
    private Singer getCurrentSinger() {
        return roomManager.getSinger();
    }

    private GuardianBean getGuardianInfo() {
       return roomManager.getGuardian();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When there is no activity, the parent's view is returned and Dagger injection is skipped.
     * Otherwise the layout is inflated and the fragment is injected through a PartyModule built
     * from the activity. That cast requires the host to be a PartyActivity.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        final Activity activity = getActivity();
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View root = inflater.inflate(R.layout.fragment_party_info_content, container, false);

        DaggerPartyComponent.builder().setPartyModule(new PartyModule((PartyActivity) activity))
                .build().injectPartyInformationFragment(this);

        return root;
    }

    /**
     * ButterKnife binding has to come first because every later step touches bound views. The
     * countdown is set to 30 seconds before any chorus invitation can start it. The presenter's
     * onSongChanged runs last, once subscriptions and layout are in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        countdownHandler = new CountdownHandler(this);
        countdownHandler.setCountdown(30);
        refreshViewerCount();
        subscribeEvents();
        setupPKListener();
        adjustLayoutMargins(view);
        getPresenter().onSongChanged();
    }

    /**
     * The shift is the screen width minus width times calcAvailableRatio. For example, with width
     * 1080 and ratio 0.8 the shift is 216 px, so both views move up by 216. The subtraction is
     * applied to the current margins, so every call shifts the views again.
     */
    private void adjustLayoutMargins(View view) {
        // 按屏幕可用比例把合唱区域上移被裁掉的高度
        int width = ScreenUtils2.getScreenWidth();
        float actualHight = width * KtvRoomHelper.INSTANCE.calcAvailableRatio(view.getContext(),width);
        int marginShift = (int) (width - actualHight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPartyChorus.getLayoutParams();
        params.topMargin -= marginShift;
        mPartyChorus.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) chorusSingImg.getLayoutParams();
        params.topMargin -= marginShift;
        chorusSingImg.setLayoutParams(params);
    }

    /**
     * The follow and member-role subscriptions are kept in fields and disposed in onDestroyView.
     * The other three are handed to addDisposable. Only the stream-status and queue-result
     * observers switch to the main thread; the rest run on whichever thread emits.
     */
    private void subscribeEvents() {
        followDisposable = UserManager.INSTANCE.followEvents().subscribe(event -> onFollowEvent(event));
        giftDisposable =
                RxBus.getInstance().toObservable(MemberRoleChangedEvent.class).subscribe(ev -> onOnlineListChanged(ev));
        addDisposable(RxBus.getInstance().toObservable(StreamConnectStatusEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ev -> onWaitStreamChanged(ev)));
        addDisposable(RxBus.getInstance().toObservable(RoomUpdatedEvent.class)
                        .subscribe(ev -> onRoomUpdated(ev)));
        addDisposable(RxBus.getInstance().toObservable(QueueResult.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ev -> onChallengeStarted(ev)));
    }

    /**
     * Reacts only when the event's user id matches the current singer's uid as a string. A follow
     * hides the button, and an unfollow shows it again with follow state 0.
     */
    private void onFollowEvent(FollowEvent event) throws Exception {
        if (getCurrentSinger() != null && String.valueOf(getCurrentSinger().uid).equals(event.userID)) {
            singerFollow.setFollow(event.isFollow ? 1 : 0);
            if (event.isFollow) {
                singerFollow.setVisibility(View.GONE);
            } else {
                singerFollow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only redraws the online user adapter if one is set; the event contents are not read.
     */
    private void onOnlineListChanged(MemberRoleChangedEvent event) throws Exception {
        if (onlineUserAdapter != null) {
            onlineUserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignores stream events for other rooms and does nothing when no room is loaded. For this
     * room, the waiting flag toggles the loading overlay.
     */
    private void onWaitStreamChanged(StreamConnectStatusEvent event) throws Exception {
        if (getRoomBean() != null && event.roomId == getRoomBean().id) {
            if (event.waiting) {
                showWaitConnect();
            } else {
                hideWaitConnect();
            }
        }
    }

    private void onRoomUpdated(RoomUpdatedEvent event) throws Exception {
        dismissOnlineDialog();
    }

    /**
     * Passes a delay of 0, so an unresolved challenge for the queued singer has its progress
     * posted at once rather than after showChallenge's usual delay.
     */
    private void onChallengeStarted(QueueResult result) throws Exception {
        Singer singer = result.getQueue().singer;
        showChallenge(singer, singer != null ? singer.giftChallengeItem : null, 0L);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissOnlineDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops the presenter and lyric timer, then disposes the two subscriptions held in fields,
     * then halts the countdown, all before super runs. Pending MSG_SHOW_CHALLENGE messages are not
     * removed here; handleMessage ignores them once the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.stop();
        }
        stopLyricTimer();
        if (followDisposable != null) {
            followDisposable.dispose();
        }
        if (giftDisposable != null) {
            giftDisposable.dispose();
        }
        if (countdownHandler.isRunning()) {
            countdownHandler.stopCountdown();
        }
        super.onDestroyView();
    }

    /**
     * checkLoginWithDefault returning true ends the click. The task dialog opens only when the
     * fragment is attached and a room is loaded.
     */
    @OnClick(R.id.layout_task_root) public void clickHeadBarTask() {
        Activity act = getActivity();
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(act)) {
            return;
        }
        if (act != null && getRoomBean() != null) {
            TaskProgressDialogFragment.showDialog(getFragmentManager(),
                    getRoomBean(), "");
        }
    }

    /**
     * Opens the user card of the current singer, tagged with source "singing_user".
     */
    @OnClick(R.id.img_singer_head) public void clickSingerHead() {
        if (getCurrentSinger() != null) {
            showUserCard(getCurrentSinger().getUserInfo(), "singing_user");
        }
    }

    /**
     * Looks up the chorus partner in the gateway cache by chorus_uid and chorusName taken from
     * queueExtra. No card opens when the partner is not found.
     */
    @OnClick(R.id.layout_chorus_sing) public void clickSingerChorus() {
        if (getCurrentSinger() != null) {
            UserInfo rightUser =
                    SmGatewayManager.getInstance().getUserInfo(getCurrentSinger().queueExtra.chorus_uid, getCurrentSinger().queueExtra.chorusName);
            if (rightUser != null) {
                showUserCard(rightUser, "singing_user");
            }
        }
    }

    /**
     * The log map is built once and captured by both callbacks, which add "result" when the
     * request finishes. An unfollow keeps the button visible, reverts is_follow on failure and
     * logs immediately. A follow hides the button before the request, shows it again on failure
     * and pushes the new state to the gateway on success. The callbacks re-read getCurrentSinger,
     * so they update whoever is singing when the reply arrives.
     */
    @OnClick(R.id.img_singer_follow) public void clickSingerFollow() {
        if (getCurrentSinger() != null) {
            Map<String, Object> params = buildLogParams();
            params.put("user_id", UserManager.INSTANCE.getCurrentUserId());
            params.put("target_id", getCurrentSinger().uid);
            params.put("from", "singing_user");
            if (getCurrentSinger().is_follow) {
                // 取关
                singerFollow.unfollow(String.valueOf(getCurrentSinger().uid),
                        new BaseFollowButton.FollowCallback() {
                            @Override public void onSuccess(int status) {
                                if (getCurrentSinger() != null) {
                                    getCurrentSinger().is_follow = false;
                                }
                                params.put("result", "success");
                                LogSender.INSTANCE
                                        .sendEventImmediately(getPageName(),
                                                getSourceName(), params);
                            }

                            @Override public void onFailed(String responseBean) {
                                if (getCurrentSinger() != null) {
                                    getCurrentSinger().is_follow = true;
                                }
                                params.put("result", "failed");
                                LogSender.INSTANCE
                                        .sendEventImmediately(getPageName(),
                                                getSourceName(), params);

                            }
                        });
            } else {
                singerFollow.setVisibility(View.GONE);
                singerFollow.follow(String.valueOf(getCurrentSinger().uid),
                        new BaseFollowButton.FollowCallback() {
                            @Override public void onSuccess(int status) {
                                if (getCurrentSinger() != null) {
                                    getCurrentSinger().is_follow = true;
                                    SmGatewayManager.getInstance()
                                            .updateFollowState(getCurrentSinger().uid, getCurrentSinger().is_follow);
                                    params.put("result", "success");
                                    LogSender.INSTANCE
                                            .sendEvent(getPageName(),
                                                    getSourceName(), params);
                                }
                            }

                            @Override public void onFailed(String responseBean) {
                                if (getCurrentSinger() != null) {
                                    getCurrentSinger().is_follow = false;
                                    singerFollow.setVisibility(View.VISIBLE);
                                    params.put("result", "failed");
                                    LogSender.INSTANCE
                                            .sendEvent(getPageName(),
                                                    getSourceName(), params);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Opens the room build page only for non-official rooms, using "level" as the entry tag.
     */
    @OnClick(R.id.room_level_exp_view) public void clickLevel() {
        if (getRoomBean() != null && !getRoomBean().isOfficial()) {
            ActivityJumpUtil.startBuildWithRoomExtra(getContext(), getRoomExtraBean(),
                    "level");
        }
    }


    /**
     * Passes the room from room state and a log record with source "party_room".
     */
    @OnClick(R.id.layout_star) public void clickStar() {
        ActivityJumpUtil.jumpToPartyStar(getActivity(), roomManager.getRoom(),
                LogRecordBean.obtain("party_room", "", 0));
    }

    /**
     * Works only when the adapter's host is a PartyFragment, which owns the guardian dialog. The
     * click is logged after the dialog is requested.
     */
    @OnClick(R.id.layout_angel) public void clickGuardian() {
        PartyActivity currentActivity = (PartyActivity) getActivity();
        PartyPagerAdapter parent = parentRef.get();
        if (currentActivity == null || parent == null || parent.getHost() == null
                || !(parent.getHost() instanceof PartyFragment)) {
            return;
        }
        ((PartyFragment) parent.getHost()).showGuardian(getGuardianInfo());
        logAngelClick();
    }

    /**
     * Builds a new dialog for the current room on each tap, of type "ktv" and starting at 0.
     * Tapping a user in it opens their card tagged "audience".
     */
    @OnClick(R.id.ll_view_num) public void clickOnlineNum(View view) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        onlineNumDialog = new OnlineUserListDialog(context, RoomManager.INSTANCE.getHttpGateway(), getRoomId() + "",
                "ktv", 0,
                info -> showAudience(info));
        onlineNumDialog.show();
    }


    private void showAudience(UserInfo info) {
        showUserCard(info, "audience");
    }


    /**
     * Sends the singer's uid, sing part, song and singing ids with mode 2 to ChorusJoinHelper. The
     * button is switched to joined and disabled only when joinChorus returns true. Any exception,
     * including a missing room state, is printed and swallowed.
     */
    @OnClick(R.id.chorus_singer_init_join)
    public void clickChorusJoin() {
        try {
            if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(getContext())) {
                return;
            }
            Singer singer = roomManager.getSinger();
            if (singer != null && singer.queueExtra != null) {
                if (ChorusJoinHelper.joinChorus(getActivity(),
                        String.valueOf(singer.uid), singer.queueExtra.sing_part,
                        String.valueOf(singer.song_id), singer.singing_id, roomManager,
                        2,
                        singer.userName)) {
                    chorusSingerInitJoin.setText(R.string.joined);
                    chorusSingerInitJoin.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The song name argument is not used. The call only hides the lyric line and its background.
     */
    @Override
    public void showSongName(String songName) {
        mLyricView.setVisibility(View.GONE);
        mBottomBg.setVisibility(View.GONE);
    }

    /**
     * The view is reset and put in state 1 for the new lyric. The timer is stopped before a new
     * one starts, so only one timer ticks. A null lyric hides the whole lyric area instead.
     */
    @Override public void showLyricInfo(LyricInfo songInfo) {
        if (songInfo != null) {
            mLyricView.setLyric(songInfo);
            mLyricView.reset();
            mLyricView.setState(1);
            stopLyricTimer();
            startLyricTimer();
        } else {
            hideLyric();
        }
    }


    /**
     * Shows the guardian guide only to a user who is not listed in the room. The work is moved
     * onto the UI thread because the guide changes views.
     */
    @Override public void onLoad() {
        if (isAdded() && !roomManager.isUserInRoom(UserManager.INSTANCE.getCurrentUser())) {
            Activity host = getActivity();
            if (host != null) {
                host.runOnUiThread(() -> showGuardianGuide());
            }
        }
    }

    /**
     * The guide hides itself after 3 seconds. The timer's disposable goes through addDisposable,
     * so it is released along with the base class's other subscriptions.
     */
    private void showGuardianGuide() {
        ivGuardianGuide.setVisibility(View.VISIBLE);
        tvGuardianGuide.setVisibility(View.VISIBLE);
        addDisposable(Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> hideGuardianGuide(aLong)));
    }

    private void hideGuardianGuide(Long aLong) throws Exception {
        ivGuardianGuide.setVisibility(View.GONE);
        tvGuardianGuide.setVisibility(View.GONE);
    }

    /**
     * Skipped when the fragment is not attached, because every step writes to views. With no
     * guardian user, the placeholder drawable is shown, and the guardian avatar view is made
     * visible in both cases.
     */
    public void onRoomInfoLoaded(RoomBean roomBean) {
        if (!isAdded() || getContext() == null) {
            return;
        }
        roomLevelExpView.setLevelImageDrawable(roomBean);
        tvRoomId.setText(ResourceUtils.getString(R.string.party_room_id,
                String.valueOf(roomBean.index)));
        viewHeadImageGuardian.setVisibility(View.VISIBLE);
        if (roomManager.getGuardianUser() != null) {
            viewHeadImageGuardian.loadAvatar(roomManager.getGuardianUser().avatar);
        } else {
            viewHeadImageGuardian.loadImage(R.drawable.ktv_guardian_unknown);
        }

        updateLevelExp(roomBean);
        updateTask(roomBean.task);
    }

    /**
     * Passes the whole room bean to the level view, which reads its level and experience from it.
     */
    public void updateLevelExp(RoomBean roomBean) {
        roomLevelExpView.bindRoom(roomBean);
    }

    /**
     * Updates the viewer count text before redrawing the list so both reflect the same room state.
     */
    public void refreshOnlineList() {
        refreshViewerCount();
        if (onlineUserAdapter != null) {
            onlineUserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The singer is dereferenced on the first line, so this method needs a non-null singer. Lyrics
     * are shown and the presenter is told the song only when someone else is singing, and an idle
     * singer resets the panel. The chorus invitation appears only in the init state for another
     * user. updateSingingUi then decides whether a song has just started.
     */
    public void onSingerUpdated(Singer singer) {
        singDurationMs = singer.duration * 1000;
        if (Singer.isSingerSinging(singer)) {
            if (!singer.isMeInSinger()) {
                showLyric();
                getPresenter().updateSong(singer.song_id, singer.singing_id);
            }
        } else {
            showSingerIdle();
        }
        updateSingerActive(singer);

        if (Singer.isSingerInit(singer) && !UserManager.INSTANCE.isCurrentUser(String.valueOf(singer.uid))) {
            showSingerInit(singer);
        } else {
            hideChorusInit();
        }
        updateSingingUi(singer);
    }

    /**
     * Fills in name, avatar and follow state before switching to child 1, so the singer view never
     * shows stale info.
     */
    public void updateSingerActive(Singer singer) {
        if (Singer.isSingerActive(singer)) {
            updateSingerInfo(singer);
            lytSinger.setDisplayedChild(1);
        } else {
            lytSinger.setDisplayedChild(0);
        }
    }

    /**
     * Trace: if the first update (lastSingStatus -1) is already singing, hadSingingBeforeInit is
     * set, justStartToSing is false and setSinger is skipped. A later change from a non-singing
     * status to SINGING calls setSinger(singer, true) and re-arms autoNextTriggered. When not
     * singing, both singing-user views are cleared and hidden and the status is stored. A null
     * singer records INIT.
     */
    private void updateSingingUi(Singer singer) {
        if (lastSingStatus == -1 && Singer.isSingerSinging(singer)) {
            // 首次收到时已在演唱中，则跳过下面开始演唱的处理
            hadSingingBeforeInit = true;
        }
        if (singer == null) {
            lastSingStatus = Singer.SingCommand.INIT;
            return;
        }
        if (!Singer.isSingerSinging(singer)) {
            soloSingingUserView.setUserInfo(null);
            chorusSingingUserView.setUsers(null, null);
            soloSingingUserLayout.setVisibility(View.GONE);
            chorusSingingUserLayout.setVisibility(View.GONE);
            hideSingingUser();
            lastSingStatus = singer.status;
            return;
        } else {
            // A resolvable chorus partner selects the two-user chorus layout. Otherwise the solo
            // layout is used, and it stays hidden when the singer has no user info.
            UserInfo userInfo2 = null;
            if (singer.queueExtra != null) {
                userInfo2 =
                        SmGatewayManager.getInstance().getUserInfo(singer.queueExtra.chorus_uid, singer.queueExtra.chorusName);
            }

            if (userInfo2 != null) {
                chorusSingingUserView.setUsers(singer.getUserInfo(), userInfo2);
                chorusSingingUserLayout.setVisibility(View.VISIBLE);
                soloSingingUserLayout.setVisibility(View.GONE);
            } else {
                soloSingingUserView.setUserInfo(singer.getUserInfo());
                chorusSingingUserLayout.setVisibility(View.GONE);
                soloSingingUserLayout.setVisibility(View.VISIBLE);
                if (singer.getUserInfo() == null) {
                    soloSingingUserLayout.setVisibility(View.GONE);
                }
            }
        }

        // Example: with a previous status other than SINGING and no mid-song first update, this is
        // true once. It stays false on every later SINGING update of the same song, because
        // lastSingStatus is updated at the end.
        boolean justStartToSing = lastSingStatus != Singer.SingCommand.SINGING && !hadSingingBeforeInit;

        hadSingingBeforeInit = false;
        if (justStartToSing) {
            getPresenter().setSinger(singer, true);
            autoNextTriggered = false;
        }
        lastSingStatus = singer.status;
    }

    @Override public void showUserInfo(UserInfo info) {
        soloSingingUserView.setUserInfo(info);
    }

    @Override
    public void swapUsers(UserInfo leftUserBean, UserInfo rightUserBean) {
        chorusSingingUserView.setUsers(leftUserBean, rightUserBean);
    }

    /**
     * Falls back to showing the numeric uid when user info is missing or the fragment is detached.
     * The follow button is hidden for the current user and for singers already followed.
     * followCheckedSinger is set before the request, so the same uid is never checked twice in a
     * row, even if the request fails. onFinish applies whatever is_follow holds to the button and
     * the gateway cache.
     */
    private void updateSingerInfo(Singer singer) {
        UserInfo userSing = singer.getUserInfo();
        Logger2.debug("userSing = " + userSing);
        if (userSing == null || getActivity() == null) {
            singerName.setText(String.valueOf(singer.uid));
            return;
        }
        singerName.setText(userSing.nickName);
        if (userSing.extraBean != null) {
            UserInfoExtraBean extra = userSing.extraBean;
            String iconUrl = userSing.profile_image;
            // -1 marks a missing verification type. A missing pendant gives an empty URL with type
            // 1.
            int verifiedType = extra.verifiedInfo == null || extra.verifiedInfo.verifiedType == null ? -1 : extra.verifiedInfo.verifiedType.intValue();
            String pendantUrl = extra.portraitPendantInfo == null ? "" : extra.portraitPendantInfo.url;
            int pendantType = extra.portraitPendantInfo == null ? 1 : extra.portraitPendantInfo.type;
            singerHead.setAvatar(iconUrl, verifiedType,
                    pendantUrl, pendantType, null);
        } else {
            singerHead.setBadgeData(userSing.profile_image);
        }
        String accountID = UserManager.INSTANCE.getCurrentUserId();
        if (accountID != null && accountID.equalsIgnoreCase(String.valueOf(userSing.uid))) {
            singerFollow.setVisibility(View.GONE);
            return;
        }
        if (singer.is_follow) {
            singerFollow.setFollow(1);
            singerFollow.setVisibility(View.GONE);
            return;
        }
        if (followCheckedSinger != null && followCheckedSinger.uid == singer.uid) {
            // Already checked this user, skip the API calling.
            return;
        }
        followCheckedSinger = singer;
        KtvHttpClient.instance.getApi()
                .checkFollow(String.valueOf(singer.uid))
                .compose(RxCache.passThroughTransformer())
                .subscribe(new ApiSubscriber() {
                    @Override public void onData(Object obj) {
                        onSuccess((FollowRelationBean) obj);
                    }

                    public void onSuccess(FollowRelationBean l) {
                        singer.is_follow = l.isFollowed();
                    }

                    @Override public void onFinish() {
                        if (singerFollow != null) {
                            singerFollow.setFollow(singer.is_follow ? 1 : 0);
                            SmGatewayManager.getInstance().updateFollowState(singer.uid, singer.is_follow);
                            if (singer.is_follow) {
                                singerFollow.setVisibility(View.GONE);
                            } else {
                                singerFollow.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override public void showError(int errorCode, String content) {
                        Log.d(TAG, "onApiError...");
                    }

                    @Override public void onNetworkError() {
                        Log.d(TAG, "onNetError...");
                    }
                });
    }


    /**
     * Switches the singer view to child 0 and hides the lyrics, which also stops the lyric timer.
     */
    public void showSingerIdle() {
        lytSinger.setDisplayedChild(0);
        hideLyric();
    }

    /**
     * 更改歌词控件的显示状态 出现
     */
    private void showLyric() {
        mLyricView.setVisibility(View.VISIBLE);
        mBottomBg.setVisibility(View.VISIBLE);
        tvHeadBarCountdown.setVisibility(View.VISIBLE);
    }

    /**
     * 更改歌词控件的显示状态 隐藏
     */
    private void hideLyric() {
        mLyricView.reset();
        mLyricView.setVisibility(View.INVISIBLE);
        mBottomBg.setVisibility(View.INVISIBLE);
        tvHeadBarCountdown.setText("");
        tvHeadBarCountdown.setVisibility(View.GONE);
        stopLyricTimer();
    }

    /**
     * Clears the reference after dismissing, so repeated calls from onPause and room updates do
     * nothing.
     */
    private void dismissOnlineDialog() {
        if (onlineNumDialog != null) {
            onlineNumDialog.dismiss();
            onlineNumDialog = null;
        }
    }

    /**
     * Moves the update onto the UI thread so it can be called from any thread. Does nothing once
     * the activity is gone.
     */
    public void refreshStarCount() {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> updateStarText());
    }

    /**
     * Shows the star total only when a room is loaded. The starText check skips the update before
     * views are bound.
     */
    private void updateStarText() {
        if (starText != null && getRoomBean() != null) {
            starText.setText(String.valueOf(roomManager.getStars()));
            starText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: 5 shows "+5". Removing the pending hide first means a burst of calls keeps the
     * indicator up until 3000 ms after the last one.
     */
    public void showStarArise(int starAddOn) {
        starArise.setVisibility(View.VISIBLE);
        starArise.setText("+" + String.valueOf(starAddOn));
        starText.removeCallbacks(hideStarAriseRunnable);
        starText.postDelayed(hideStarAriseRunnable, 3000);
    }

    /**
     * sing_way 0 shows the ready-to-sing banner, which needs a nickname, and plays its entrance
     * animations at most once per ktv_singer_ready_duration window. Any other sing_way shows the
     * chorus invitation, which needs queueExtra. The join button is marked joined when the current
     * user's entry in chorus_applys_map is ready. The 30-second countdown is started only if it is
     * not already running.
     */
    public void showSingerInit(Singer singer) {
        if (singer == null) {
            return;
        }
        String singerName = "";
        if (singer.sing_way == 0) {
            if (singer.getUserInfo() == null || TextUtils.isEmpty(singer.getUserInfo().nickName)) {
                return;
            }
            singerName = ResourceUtils.getString(R.string.party_singer_ready_sing,
                    singer.getUserInfo().nickName);
            ImageLoader2.with(this)
                    .load(singer.getUserInfo().profile_image)
                    .placeholder(R.drawable.default_head)
                    .dontAnimate()
                    .into(singerAvatar);
            singerReadySingView.setText(singerName);
            layoutPartySingerReadySing.setVisibility(View.VISIBLE);
            if (!animationPlayed) {
                animationPlayed = true;
                Animation animation1 = AnimationUtils.loadAnimation(getContext(),
                        R.anim.ktv_singer_ready_bg_in);
                viewSingerReadyBackground.startAnimation(animation1);
                Animation animation2 = AnimationUtils.loadAnimation(getContext(),
                        R.anim.ktv_singer_ready_avatar_in);
                viewSingerReadyAvatar.startAnimation(animation2);
                Animation animation3 = AnimationUtils.loadAnimation(getContext(),
                        R.anim.ktv_singer_ready_message_in);
                singerReadySingView.startAnimation(animation3);
                Observable.timer(getResources().getInteger(R.integer.ktv_singer_ready_duration),
                                TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(timer -> resetReadyFlag(timer));
            }
        } else {
            if (singer.queueExtra == null) {
                return;
            }
            if (singer.getUserInfo() != null) {
                ImageLoader2.with(this)
                        .load(singer.getUserInfo().profile_image)
                        .placeholder(R.drawable.default_head)
                        .dontAnimate()
                        .into(chorusSingerInitImg);
            }
            // The current user id string is parsed to a Long to match the map's keys. The entry is
            // looked up twice, once to test presence and once to read isReady.
            if (singer.queueExtra.chorus_applys_map != null
                    && singer.queueExtra.chorus_applys_map.containsKey(Long.valueOf(UserManager.INSTANCE.getCurrentUserId()))
                    && singer.queueExtra.chorus_applys_map.get(Long.valueOf(UserManager.INSTANCE.getCurrentUserId()))
                    .isReady()) {
                chorusSingerInitJoin.setText(R.string.joined);
                chorusSingerInitJoin.setEnabled(false);
            } else {
                chorusSingerInitJoin.setEnabled(true);
                chorusSingerInitJoin.setText(R.string.join);
            }
            if (singer.getUserInfo() != null) {
                chorusSingerInitInfo.setText(ResourceUtils.getString(R.string.party_chorus_singer_init_info,
                        singer.getUserInfo().nickName));
            }
            chorusSingerInitSong.setText(singer.song_name);
            chorusSingerInitView.setVisibility(View.VISIBLE);
            if (!countdownHandler.isRunning()) {
                chorusSingerInitTime.setVisibility(View.VISIBLE);
                countdownHandler.startCountdown();
            }
        }
    }

    private void resetReadyFlag(Long timer) throws Exception {
        animationPlayed = false;
    }

    /**
     * The ready banner is set INVISIBLE rather than GONE, so it keeps its layout space. The
     * invitation is fully removed and its countdown stopped.
     */
    public void hideChorusInit() {
        layoutPartySingerReadySing.setVisibility(View.INVISIBLE);
        chorusSingerInitView.setVisibility(View.GONE);
        countdownHandler.stopCountdown();
    }

    /**
     * The null check skips calls that arrive before views are bound.
     */
    public void showWaitConnect() {
        if (waitConnectStreamView != null) {
            waitConnectStreamView.setVisibility(View.VISIBLE);
            waitingSingerLoadingView.startLoading();
        }
    }

    public void hideWaitConnect() {
        if (waitConnectStreamView != null) {
            waitingSingerLoadingView.stopLoading();
            waitConnectStreamView.setVisibility(View.GONE);
        }
    }

    /**
     * The start value of 0 only seeds the timer. Each tick reads the real position from the room
     * controller, so the tick value passed to the listener is not used for seeking.
     */
    private void startLyricTimer() {
        lyricTimer = new LyricTimer();
        lyricTimer.setListener(t -> updateLyricProgress(t));
        long elapsed = 0;
        lyricTimer.start(elapsed);
    }

    /**
     * Returns early while no room controller is reachable. Example: with singDurationMs 240000 and
     * position 231000, the countdown is 9000, which is at most 10000. This sets autoNextTriggered
     * and calls setSinger(current, false) once per song. Challenge example: a 60000 window at
     * position 45000 leaves 15000, and at 70000 it clamps to 0 through the float overload.
     */
    private void updateLyricProgress(Long t) {
        PartyPresenter roomController = getRoomController();
        if (roomController == null) {
            return;
        }
        long elapsed = roomController.getPlayPosition();
        mLyricView.seekTo(elapsed);
        try {
            // The current lyric line index is mapped through the song's player list to a user id.
            // That id decides which of the left and right chorus highlights are shown. Any
            // exception in this block is swallowed so the countdown and challenge updates below
            // still run.
            if (presenter != null && mLyricView != null && presenter.getUserSong() != null && presenter.getUserSong().getPlayerList() != null && presenter.getUserSong().getPlayerList().size() > 0) {
                int userId = mLyricView.getLineIndex(elapsed);
                if (userId < 0) {
                    // 没歌词时候全部隐藏
                    hideRightChorusPlayer();
                    hideLeftChorusPlayer();
                } else {
                    userId = presenter.getUserSong().getPlayerList().get(userId).intValue();
                    boolean isLeftPlayer = singerPKLayout.isLeftSinger(userId);
                    if (isLeftPlayer) {
                        // 把右边隐藏左边显示
                        showLeftChorusPlayer();
                        hideRightChorusPlayer();
                    } else {
                        boolean isBothPlayer = singerPKLayout.isBothSingers(userId);
                        if (isBothPlayer) {
                            // 两个都显示
                            showRightChorusPlayer();
                            showLeftChorusPlayer();
                        } else {
                            // 只显示右边
                            showRightChorusPlayer();
                            hideLeftChorusPlayer();
                        }
                    }
                }
            }
        } catch (Exception e1) {
        }
        long countdown = singDurationMs - elapsed;
        if (!autoNextTriggered && countdown <= 10 * 1000) {
            autoNextTriggered = true;
            getPresenter().setSinger(RoomManager.INSTANCE.getRoomData().getSinger(), false);
        }
        tvHeadBarCountdown.setText(AudioEngineProvider.formatDuration(countdown));
        if (challengeTimeMs > 0) {
            long timer = (long) MathUtils.clamp(challengeTimeMs - elapsed, 0.0F,
                    challengeTimeMs);
            lytGiftChallengeProgress.setTimer(timer);
        }
    }

    /**
     * The "hasVideoItem" tag marks that the SVGA file was already parsed into this view, so later
     * calls only make it visible. The first call parses asynchronously and shows the view in
     * onComplete. Parse errors leave it hidden.
     */
    private void showLeftChorusPlayer() {
        if (svgaChorusLeftPlayer.getTag() != null && svgaChorusLeftPlayer.getTag() instanceof String && TextUtils.equals("hasVideoItem", (String) svgaChorusLeftPlayer.getTag())) {
            svgaChorusLeftPlayer.setVisibility(View.VISIBLE);
            return;
        }

        SVGAParser parser = GiftResources.INSTANCE.getSvgaParser();
        try {
            parser.parse("party_chorus_cur_player.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity n) {
                    SVGADrawable drawable = new SVGADrawable(n);
                    svgaChorusLeftPlayer.setTag("hasVideoItem");
                    svgaChorusLeftPlayer.setImageDrawable(drawable);
                    svgaChorusLeftPlayer.startAnimation();
                    svgaChorusLeftPlayer.setVisibility(View.VISIBLE);
                }
                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            Logger2.error("UserHorseView", "" + e);
        }
    }

    private void hideLeftChorusPlayer() {
        svgaChorusLeftPlayer.setVisibility(View.GONE);
    }

    /**
     * Mirrors showLeftChorusPlayer for the right view. Each view keeps its own tag and parses its
     * own copy of the same asset.
     */
    private void showRightChorusPlayer() {
        if (svgaChorusRightPlayer.getTag() != null && svgaChorusRightPlayer.getTag() instanceof String && TextUtils.equals("hasVideoItem", (String) svgaChorusRightPlayer.getTag())) {
            svgaChorusRightPlayer.setVisibility(View.VISIBLE);
            return;
        }

        SVGAParser parser = GiftResources.INSTANCE.getSvgaParser();
        try {
            parser.parse("party_chorus_cur_player.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity n) {
                    SVGADrawable drawable = new SVGADrawable(n);
                    svgaChorusRightPlayer.setTag("hasVideoItem");
                    svgaChorusRightPlayer.setImageDrawable(drawable);
                    svgaChorusRightPlayer.startAnimation();
                    svgaChorusRightPlayer.setVisibility(View.VISIBLE);
                }
                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            Logger2.error("UserHorseView", "" + e);
        }
    }

    private void hideRightChorusPlayer() {
        svgaChorusRightPlayer.setVisibility(View.GONE);
    }

    /**
     * Stops the timer but keeps the reference. startLyricTimer always replaces it with a new
     * instance.
     */
    private void stopLyricTimer() {
        if (lyricTimer != null) {
            lyricTimer.stop();
        }
    }

    /**
     * The status is 1 when the room has a guardian user and 0 otherwise. It is added to the common
     * room log fields.
     */
    private void logAngelClick() {
        int status = roomManager.getGuardianUser() != null ? 1 : 0;
        Map<String,Object> map = buildLogParams();
        map.put("status", status);
        EventLogger.getInstance()
                .logClick("party_room", "angel", null,
                        map);
    }

    /**
     * Prefers the room's cached copy of the user, looked up by uid, over the passed object. The
     * passed object is used only when no cached copy exists.
     */
    private void showUserCard(final UserInfo userInfo, String from) {
        // 优先使用房间内缓存的用户信息
        UserInfo local = KtvRoomHelper.findUserInfo(userInfo.uid);
        if (local != null) {
            UserInfoAdvanceFragment.showUserCard(getChildFragmentManager(),
                    getRoomController(), RoomBean.Companion.buildUserBeanByUserInfo(local), getPageName(), from);
            return;
        }
        UserInfoAdvanceFragment.showUserCard(getChildFragmentManager(),
                getRoomController(), RoomBean.Companion.buildUserBeanByUserInfo(userInfo), getPageName(), from);
    }

    /**
     * Sets only the displayed experience value, without rebinding the room.
     */
    public void updateRoomExp(int shownExp) {
        roomLevelExpView.setExp(shownExp);
    }

    /**
     * The left avatar is the lead singer and the right one is the chorus partner resolved from the
     * gateway. queueExtra is read directly, so this needs a chorus singer. Missing users leave the
     * placeholder image and pass an empty avatar URL to the PK layout.
     */
    public void showChorusPK(Singer singer) {
        mPartyChorus.setVisibility(View.VISIBLE);
        chorusSingImg.setVisibility(View.VISIBLE);
        UserInfo leftUserInfo = singer.getUserInfo();
        if (leftUserInfo != null && getActivity() != null) {
            ImageLoader2.with(getActivity())
                    .load(leftUserInfo.profile_image)
                    .transform(new RoundedCorners(DensityUtils.dpToPx(2.0f)))
                    .placeholder(R.drawable.singer_place_holder)
                    .error(R.drawable.singer_place_holder)
                    .dontAnimate()
                    .into(mPartyChorusSinger0);
        }
        UserInfo rightUserInfo =
                SmGatewayManager.getInstance().getUserInfo(singer.queueExtra.chorus_uid, singer.queueExtra.chorusName);
        if (rightUserInfo != null && getActivity() != null) {
            ImageLoader2.with(getActivity())
                    .load(rightUserInfo.profile_image)
                    .transform(new RoundedCorners(DensityUtils.dpToPx(2.0f)))
                    .placeholder(R.drawable.singer_place_holder)
                    .error(R.drawable.singer_place_holder)
                    .dontAnimate()
                    .into(mPartyChorusSinger1);
        }
        singerPKLayout.setAvatars(leftUserInfo != null ? leftUserInfo.profile_image : "", rightUserInfo != null ?
                rightUserInfo.profile_image : "");
        singerPKLayout.setSingPart(singer.singing_id, singer.queueExtra.sing_part);
    }

    /**
     * Hides the PK layout together with the chorus views.
     */
    public void hideChorusPK() {
        mPartyChorus.setVisibility(View.GONE);
        singerPKLayout.setVisibility(View.GONE);
        chorusSingImg.setVisibility(View.GONE);
    }

    /**
     * Passes the scores straight to the PK layout, which handles needUpdateAfter.
     */
    public void updatePKScore(int scoreLeft, int scoreRight, boolean needUpdateAfter) {
        singerPKLayout.updateScore(scoreLeft, scoreRight, needUpdateAfter);
    }

    /**
     * Adds count to the bar's current value only while it is visible, passing null as the first
     * argument.
     */
    public void updateChallengeProgress(int count) {
        if (lytGiftChallengeProgress.getVisibility() == View.VISIBLE) {
            lytGiftChallengeProgress.setProgress(null,
                    lytGiftChallengeProgress.getActual() + count);
        }
    }
    /**
     * Routes taps on the PK layout's avatars to the same handlers used by the bound chorus views.
     */
    private void setupPKListener() {
        singerPKLayout.setListener(new SingerPKLayout.PKListener() {
            @Override
            public void onLeftClick(View view) {
                clickLeftChorusSinger();
            }

            @Override
            public void onRightClick(View view) {
                clickRightChorusSinger();
            }
        });
    }
    /**
     * Bound to three views and also called from the PK listener. It always shows the lead singer,
     * not the cached copy that showUserCard would prefer.
     */
    @OnClick({R.id.chorus_singer_init_img, R.id.chorus_singer_init_info,
            R.id.img_singer_chorus_0})
    public void clickLeftChorusSinger() {
        Singer singer = roomManager.getSinger();
        if (singer != null) {
            UserInfo userInfo = singer.getUserInfo();
            if (userInfo != null) {
                UserInfoAdvanceFragment.showUserCard(getChildFragmentManager(),
                        getRoomController(),
                        RoomBean.Companion.buildUserBeanByUserInfo(userInfo),
                        getPageName(), "singing_user");
            }
        }
    }


    /**
     * Shows the chorus partner resolved from queueExtra. There is no card when the singer has no
     * queueExtra or the partner is not in the gateway cache.
     */
    @OnClick(R.id.img_singer_chorus_1)
    public void clickRightChorusSinger() {
        Singer singer = roomManager.getSinger();
        if (singer != null && singer.queueExtra != null) {
            UserInfo userInfo =
                    SmGatewayManager.getInstance().getUserInfo(singer.queueExtra.chorus_uid, singer.queueExtra.chorusName);
            if (userInfo != null) {
                UserInfoAdvanceFragment.showUserCard(getChildFragmentManager(),
                        getRoomController(),
                        RoomBean.Companion.buildUserBeanByUserInfo(userInfo),
                        getPageName(), "singing_user");
            }
        }
    }

    // update UI only.
    public void updateTask(RoomTaskBean task) {
        if (!isAdded()) {
            return;
        }
        if (task == null || task.taskId == 0) {
            taskView.setVisibility(View.GONE);
            return;
        }
        taskView.setVisibility(View.VISIBLE);
        taskView.setTask(task);
    }

    /**
     * Skipped when the fragment is detached, because taskView may not be usable then.
     */
    public void updateTaskProgress(RoomTaskProccesorBean processor) {
        if (!isAdded()) {
            return;
        }
        taskView.setTaskProgress(processor);
    }

    /**
     * Re-checks attachment, then reuses updateTask for the show and hide logic.
     */
    public void onTaskChanged(RoomTaskBean task) {
        if (!isAdded()) {
            return;
        }
        updateTask(task);
    }

    /**
     * Any open notice dialog is closed first so taps do not stack dialogs. A new dialog is created
     * whenever the activity is alive, but it is shown only when a room is loaded.
     */
    @OnClick(R.id.layout_announcement)
    public void onRoomAnnouncementClick() {
        if (announcementDialog != null) {
            announcementDialog.dismiss();
        }
        if (getActivity() != null && ActivityHelper.isActivityAlive(getActivity())) {
            announcementDialog = new RoomNoticeDialog(getActivity());
            RoomBean bean = getRoomBean();
            if (bean != null) {
                announcementDialog.showNotice(bean.getAnnouncement());
            }
        }
    }

    @OnClick(R.id.lyt_singer_singing_user)
    public void onSingingUserInfoRootClick() {
        hideSingingUser();
    }

    /**
     * Any pending auto-hide is cancelled first. If the panel is already visible, it therefore
     * stays up with no new timer. If it is hidden and shouldBlockAction returns true, it
     * optionally fades in over 400 ms, takes the follow tips text, and is scheduled to hide after
     * delay ms.
     */
    @Override
    public void sendLyric(long delay, String from, boolean fadeInAnimation) {
        if (!isAdded()) {
            return;
        }
        countdownHandler.removeCallbacks(hideSingingUserRunnable);
        if (singingUserLayout.getVisibility() != View.VISIBLE) {
            if (!KtvRoomHelper.INSTANCE.shouldBlockAction(singingUserLayout.getContext())) {
                return;
            }
            if (fadeInAnimation) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(400);
                singingUserLayout.clearAnimation();
                singingUserLayout.startAnimation(alphaAnimation);
            }
            singingUserLayout.setVisibility(View.VISIBLE);
            soloSingingUserView.setFollowTipsContent(from);
            chorusSingingUserView.setFollowTips(from);
            countdownHandler.postDelayed(hideSingingUserRunnable, delay);
        }
    }

    /**
     * Returns early when the panel is already GONE. Otherwise it starts a 400 ms fade-out, sets
     * the panel GONE and cancels any pending delayed hide.
     */
    private void hideSingingUser() {
        if (!isAdded()) {
            return;
        }
        if (singingUserLayout.getVisibility() == View.GONE) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(400);
        singingUserLayout.clearAnimation();
        singingUserLayout.startAnimation(alphaAnimation);
        singingUserLayout.setVisibility(View.GONE);
        countdownHandler.removeCallbacks(hideSingingUserRunnable);
    }

    /**
     * Called only through hideSingingUserRunnable, so the delayed path runs the same checks as a
     * direct hide.
     */
    private void hideSingingUserDelayed() {
        hideSingingUser();
    }

    /**
     * Ignored until the fragment is attached and has a view. The instanceof checks skip messages
     * whose payload has an unexpected type.
     */
    @Override
    public void onHostMessage(Message msg) {
        if (!isAdded() || getView() == null) {
            return;
        }
        switch (msg.what) {
            case 700010:
            case 700011:
            case 700106:
            case 700107:
                refreshViewerCount();
                break;
            case 700217:
                if (msg.obj instanceof KtvFamilyRoomPrivilegeMsg) {
                    setSingEnabled(((KtvFamilyRoomPrivilegeMsg)msg.obj).isOpened());
                }
                break;
            case 900403:
                if (msg.obj instanceof RoomMessageCommand) {
                    handleRoomCommand((RoomMessageCommand) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only restyles the viewer count text; no singing control is changed here.
     */
    @Override
    public void setSingEnabled(boolean enable) {
        KtvRoomHelper.setOnlineNumberStyle(tvViewNum,enable,false);
    }

    /**
     * The singer's challenge item takes precedence over the one on the command. Notify type 2
     * schedules the challenge with a 3000 ms delay, 13 shows progress, 14 updates the score, and 3
     * and 15 both hide the bar.
     */
    private void handleRoomCommand(RoomMessageCommand cmd) {
        Singer singer = cmd.singer;
        GiftChallengeItem challengeInfo = null;
        if (singer != null && singer.giftChallengeItem != null) {
            challengeInfo = singer.giftChallengeItem;
        } else {
            challengeInfo = cmd.giftChallengeItem;
        }
        switch (cmd.notifyType) {
            case 2:
                showChallenge(singer, challengeInfo, 3 * 1000);
                break;
            case 13:
                showChallengeProgress(challengeInfo);
                break;
            case 15:
                hideChallengeProgress(challengeInfo);
                break;
            case 14:
                updateChallengeScore(challengeInfo);
                break;
            case 3:
                hideChallengeProgress(challengeInfo);
                break;
            default:
                break;
        }
    }

    /**
     * getSeatIndex is used as the count, and -1 stands for missing room state. When the count is 0
     * or less and the room has not been joined, an invisible "1" keeps the view's width for
     * alignment. Otherwise the formatted count is shown; for example, 12 or a joined 0 are both
     * shown.
     */
    private void refreshViewerCount() {
        if (ActivityHelper.isActivityDestroyed(getActivity())) {
            return;
        }
        int userAmount = roomManager == null ? -1 : roomManager.getSeatIndex();
        if (userAmount <= 0 && !RoomManager.INSTANCE.getJoined()) {
            // View默认是占位的,用于对齐
            tvViewNum.setText("1");
            tvViewNum.setVisibility(View.INVISIBLE);
        } else {
            tvViewNum.setText(StringUtils.formatCount(userAmount));
            tvViewNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped for the lead singer and the chorus partner; chorus_uid defaults to 0 when there is
     * no queueExtra. Without challenge data, the PK layout is shown only for single-mode chorus
     * singing, the window is cleared and the bar hidden. With data, PK is hidden and the window is
     * set. For example, a 240 s song with a 60 s challenge gives 60000. Only an unresolved result
     * (0) posts MSG_SHOW_CHALLENGE after timerDelay.
     */
    private void showChallenge(Singer singer, GiftChallengeItem challengeInfo, long timerDelay) {
        if (singer == null) {
            return;
        }
        if (UserManager.INSTANCE.isCurrentUser("" + singer.uid)
                || UserManager.INSTANCE.isCurrentUser(""
                + (singer.queueExtra != null ? singer.queueExtra.chorus_uid : 0L))) {
            return;
        }

        if (challengeInfo == null || challengeInfo.info == null) {
            if (!roomManager.isMultiMode() && Singer.isSingerSinging(singer)
                    && singer.isChorus()) {
                singerPKLayout.setVisibility(View.VISIBLE);
            } else {
                singerPKLayout.setVisibility(View.GONE);
            }
            challengeTimeMs = 0;
            hideChallengeProgress(challengeInfo);
        } else {
            singerPKLayout.setVisibility(View.GONE);
            challengeTimeMs = Math.min(singer.duration,
                    challengeInfo.info.challengeTime) * 1000;
            if (challengeInfo.challengeResult == 0) {
                Message message = countdownHandler.obtainMessage(CountdownHandler.MSG_SHOW_CHALLENGE,
                        challengeInfo);
                countdownHandler.sendMessageDelayed(message, timerDelay);
            }
        }
    }

    /**
     * The target defaults to 1 when the item has no info. The timer starts from the remaining
     * window at the current play position. For example, a 60000 window at position 20000 starts at
     * 40000, and a missing controller counts the position as 0.
     */
    private void showChallengeProgress(final GiftChallengeItem challengeInfo) {
        if (challengeInfo == null) {
            return;
        }
        lytGiftChallengeProgress.setVisibility(View.VISIBLE);
        int challengeScore = challengeInfo.info == null ? 1 :
                challengeInfo.info.challengeScore;
        PartyPresenter presenter = getRoomController();
        long elapsedTime = presenter != null ? presenter.getPlayPosition() : 0;
        long timer = (long) MathUtils.clamp(challengeTimeMs - elapsedTime, 0.0F,
                challengeTimeMs);
        lytGiftChallengeProgress.setTimer(timer);
        lytGiftChallengeProgress.setProgress(challengeScore,
                challengeInfo.currentScore);
    }

    /**
     * The argument is not read; the bar is simply hidden.
     */
    private void hideChallengeProgress(GiftChallengeItem challengeInfo) {
        lytGiftChallengeProgress.setVisibility(View.GONE);
    }

    /**
     * Unlike showChallengeProgress, this changes only the score and leaves the bar's visibility
     * and timer alone.
     */
    private void updateChallengeScore(GiftChallengeItem challengeInfo) {
        if (challengeInfo == null) {
            return;
        }
        int challengeScore = challengeInfo.info == null ? 1 :
                challengeInfo.info.challengeScore;
        lytGiftChallengeProgress.setProgress(challengeScore,
                challengeInfo.currentScore);
    }

    /**
     * The room id and index fall back to the string "0" when no room is loaded. The room state's
     * extra log parameters are filled in after the base keys. The "people" line reads the room
     * state without a null check.
     */
    private Map<String, Object> buildLogParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", getRoomBean() == null ? "0" : getRoomBean().id);
        params.put("room_index", getRoomBean() == null ? "0" :
                getRoomBean().index);
        params.put("people", roomManager.getSeatIndex());
        if (roomManager != null && roomManager.getLogExtras() != null && roomManager.getLogExtras().extraParams != null) {
            roomManager.getLogExtras().extraParams.fillMap(params);
        }
        return params;
    }

    // for chorus sing init count down.
    static class CountdownHandler extends WeakActivityHandler<PartyInformationFragment> {
        static final int MSG_SHOW_TIME = 1;
        static final int MSG_SHOW_CHALLENGE = 2;
        /**
         * Static, so it is shared by every handler instance; setCountdown writes it alongside the
         * instance value. Both startCountdown and stopCountdown reset remainingSeconds from it, so
         * each run starts again from the configured 30.
         */
        private static int sharedSeconds = 0;
        private int remainingSeconds = 0;
        private boolean running = false;

        CountdownHandler(PartyInformationFragment owner) {
            super(owner);
            this.running = false;
        }

        public void setCountdown(int seconds) {
            this.remainingSeconds = seconds;
            sharedSeconds = seconds;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * The first tick is sent with no delay, so the full duration appears at once. A second
         * call while running does nothing.
         */
        public void startCountdown() {
            if (!running) {
                running = true;
                this.remainingSeconds = sharedSeconds;
                sendEmptyMessageDelayed(MSG_SHOW_TIME, 0);
            }
        }

        /**
         * Only MSG_SHOW_TIME is removed, so a pending MSG_SHOW_CHALLENGE still arrives.
         */
        public void stopCountdown() {
            if (running) {
                running = false;
                this.remainingSeconds = sharedSeconds;
                removeMessages(MSG_SHOW_TIME);
            }
        }

        /**
         * Trace with 30: ticks show 30 down to 0, one second apart, which is 31 displays. At -1
         * the countdown stops, the time label is hidden and the invitation closed. Messages that
         * arrive after the view is gone are dropped. A challenge message shows progress whether or
         * not the countdown is running.
         */
        @Override
        protected void handleMessage(Message msg, PartyInformationFragment fragment) {
            if (!fragment.isAdded() || fragment.getView() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_TIME:
                    Log.d(TAG, "===showTime===" + remainingSeconds);
                    if (remainingSeconds < 0) {
                        stopCountdown();
                        fragment.chorusSingerInitTime.setVisibility(View.INVISIBLE);
                        fragment.hideChorusInit();
                    } else {
                        fragment.chorusSingerInitTime.setText(AudioEngineProvider.formatDuration(
                                remainingSeconds * 1000));
                        sendEmptyMessageDelayed(MSG_SHOW_TIME, 1 * 1000);
                    }
                    remainingSeconds--;
                    break;

                case MSG_SHOW_CHALLENGE:
                    GiftChallengeItem challengeInfo = (GiftChallengeItem) msg.obj;
                    fragment.showChallengeProgress(challengeInfo);
                    break;
                default:
                    break;
            }
        }

    }

}
