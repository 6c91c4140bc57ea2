/*
 * Runs one live room screen for both the broadcaster and the audience. onCreate reads the intent
 * into the shared LiveManager singleton, which holds the mode, model, ids, call and admin state.
 * It then either runs the permission and camera preview flow that leads to publishing, or loads
 * the model and starts viewer playback. The room's parts are delegate objects built in
 * initDelegates. They report back through onRoomMessage, which posts each Message to the main
 * handler, and handleRoomMessage acts on it by its what code. Leaving goes through handleEndLive,
 * finishRoom and showExitView, and floatWindowMode decides whether onDestroy tears down the engine
 * and room session or leaves them to the float window. Swipe views on the pager switch to the
 * previous or next live room.
 */
package com.lorrenia.livelib.room;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrenia.log.AppLogger;
import com.lorrenia.common.utils.Analytics;
import com.lorrenia.common.utils.stats.LiveStatisticsReporter;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.ViewExtKt;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.framework.utils.date.DateFormatType;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.live.keyboard.SoftKeyboardHelper;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.livelib.LiveHelper;
import com.lorrenia.livelib.LiveNavigator;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveExitBean;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.event.LiveDummyEvent;
import com.lorrenia.livelib.event.LiveEmptyEvent;
import com.lorrenia.livelib.event.LiveLabelEvent;
import com.lorrenia.livelib.event.LiveModelPosition;
import com.lorrenia.livelib.event.LiveSceneEvent;
import com.lorrenia.livelib.event.LiveSceneInfoEvent;
import com.lorrenia.livelib.event.LiveStatus;
import com.lorrenia.livelib.event.LiveTextEvent;
import com.lorrenia.livelib.event.LiveUserEntry;
import com.lorrenia.livelib.floatwindow.LiveFloatWindowManager;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.livelib.room.adapter.LiveRoomPagerAdapter;
import com.lorrenia.livelib.room.delegate.ActivityPresenter;
import com.lorrenia.livelib.room.delegate.GuardianDelegate;
import com.lorrenia.livelib.room.delegate.InputDelegate;
import com.lorrenia.livelib.room.delegate.LiveDebugController;
import com.lorrenia.livelib.room.delegate.LiveFinishDelegate;
import com.lorrenia.livelib.room.delegate.LiveGiftPresenter;
import com.lorrenia.livelib.room.delegate.LiveLoadingDelegate;
import com.lorrenia.livelib.room.delegate.LiveLyricController;
import com.lorrenia.livelib.room.delegate.RedPacketPresenter;
import com.lorrenia.livelib.room.delegate.LiveRoomChatDelegate;
import com.lorrenia.livelib.room.delegate.LiveRoomPermissionDelegate;
import com.lorrenia.livelib.room.delegate.LiveRoomPkDelegate;
import com.lorrenia.livelib.room.delegate.LiveRoomPresenter2;
import com.lorrenia.livelib.room.delegate.LiveRoomPreviewDelegate;
import com.lorrenia.livelib.room.delegate.LiveRoomVerticalSwitchDelegate;
import com.lorrenia.livelib.room.delegate.LiveStreamPublisher;
import com.lorrenia.livelib.room.delegate.LiveUserinfoDelegate;
import com.lorrenia.livelib.room.delegate.RechargeTipPresenter;
import com.lorrenia.livelib.room.delegate.RoomDanmuGiftPresenter;
import com.lorrenia.livelib.room.delegate.RoomDelegate;
import com.lorrenia.livelib.room.delegate.RoomSessionDelegate;
import com.lorrenia.livelib.room.delegate.RoomVideoDelegate;
import com.lorrenia.livelib.room.delegate.VideoCallDelegate;
import com.lorrenia.livelib.room.dialog.LivePageScrollingTipDialog;
import com.lorrenia.livelib.room.dialog.LiveUserInfoDialogFragment;
import com.lorrenia.livelib.room.permission.PusherPermissionManager;
import com.lorrenia.livelib.room.pk.LivePkManager;
import com.lorrenia.livelib.room.sdk.LiveEngine;
import com.lorrenia.livelib.room.server.CallSignalManager;
import com.lorrenia.livelib.room.server.LiveRoomServer;
import com.lorrenia.livelib.room.task.RoomLogTask;
import com.lorrenia.livelib.room.task.RoomTaskManager;
import com.lorrenia.livelib.room.task.RoomTimerTask;
import com.lorrenia.livelib.room.task.StreamStateChecker;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.livelib.room.view.LikeLayout;
import com.lorrenia.livelib.room.view.LiveRoomFollowView;
import com.lorrenia.livelib.room.view.LiveRoomInteractiveView;
import com.lorrenia.livelib.room.view.LiveRoomSwitchDragView;
import com.lorrenia.livelib.room.view.LiveRoomSwitchPreviewView;
import com.lorrenia.livelib.room.view.RoomSwitchView;
import com.lorrenia.livelib.store.FloatPermissionStore;
import com.lorrenia.livelib.store.LiveRoomRecorder;
import com.lorrenia.livelib.utils.LiveLogManager;
import com.lorrenia.quasato.general.bean.ChatFinishEvent;
import com.lorrenia.quasato.general.bean.UserProfileBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.event.PlayerFocusChangedEvent;
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.general.view.NoScrollViewPager;
import com.lorrenia.quasato.live.dialog.LiveProfileTipDialog;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.live.video.PreviewScheduler;
import com.lorrenia.quasato.liveinterfacelib.event.LiveFinishEvent;
import com.lorrenia.quasato.liveinterfacelib.event.LiveLeaveEvent;
import com.lorrenia.quasato.online.bean.AppUpgradeInfoBean;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.event.RoomPlayStateEvent;
import com.lorrenia.quasato.online.fragment.SliderChangeRoomGuideFragment;
import com.lorrenia.quasato.online.network.OnlineApiClient;
import com.lorrenia.quasato.online.utils.OnlineChecker;
import com.lorrenia.quasato.online.recharge.RechargeParticularPresenter;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.commonmsg.CommonBean;
import com.lorrenia.quasato.online.smgateway.bean.commonmsg.CommonMessage;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.request.RoomMessageSender;
import com.lorrenia.quasato.online.effects.RoomSongManager;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.stvideosdk.core.exception.STCameraException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Serves as the LiveRoomCallback that every delegate receives as its second constructor argument.
 * It also listens to the keyboard, to the interactive view and to the recording permission page.
 */
public class LiveRoomActivity extends BaseLiveRoomActivity implements SoftKeyboardHelper.OnKeyboardListener, LiveRoomCallback, LiveRoomInteractiveView.InteractiveListener, RecordingPermissionFragment.OnPermissionActionListener {

    static {
        // Loads the native audio library once, when the class is loaded. The UnsatisfiedLinkError
        // is caught so a missing library is only logged and the activity class can still load.
        try {
            AudioEngineProvider.loadLibrary();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * The delegate fields from here on are created in initDelegates (or earlier, for
     * loadingDelegate and roomVideo). clearDelegates nulls them, so every use checks for null
     * first.
     */
    private RoomSessionDelegate roomSession;
    private LiveRoomPresenter2 presenter2;
    private VideoCallDelegate videoCallDelegate;
    private LiveRoomPermissionDelegate permissionDelegate;
    private GuardianDelegate guardianDelegate;
    private LiveRoomPkDelegate pkDelegate;
    private LiveRoomPreviewDelegate previewDelegate;
    private LiveRoomVerticalSwitchDelegate verticalDelegate;
    private RechargeTipPresenter rechargeTipPresenter;
    private LiveLyricController lyricController;
    private NoScrollViewPager roomViewPager;
    private LiveRoomPagerAdapter pagerAdapter;
    private SoftKeyboardHelper keyboardHelper;
    private LiveEngine liveEngine;
    private View quitView;
    private LiveWatchHelper watchHelper;
    /**
     * Last height reported through onKeyboardHeightChanged; the next report is compared with it to
     * decide how far to move the interactive view.
     */
    private int keyboardHeight;
    /**
     * Height passed to onSoftKeyboardOpened, set back to 0 in onSoftKeyboardClosed;
     * onKeyboardHeightChanged uses it while the keyboard counts as open.
     */
    private int keyboardHeightPx;
    private PusherPermissionManager permissionManager;
    private RoomTaskManager taskManager;
    /**
     * Recomputed from the preview delegate's headset check before the headphone icon on the
     * interactive view is shown or hidden.
     */
    private boolean headphoneVisible;
    private RechargeParticularPresenter rechargeParticularPresenter;
    private LiveRoomSwitchPreviewView prevPreviewView;
    private LiveRoomSwitchPreviewView nextPreviewView;
    private Fragment sliderGuideFragment;
    private View.OnClickListener quitListener;
    private Disposable taskDisposable;
    private LiveUserInfoDialogFragment userInfoDialog;
    /**
     * phoneStateReceiver and receiverRegistered pair up so onStart registers the receiver at most
     * once; unregisterPhoneStateReceiver clears both in onDestroy.
     */
    private PhoneStateReceiver phoneStateReceiver;
    private boolean receiverRegistered;
    /**
     * Created lazily by PhoneStateReceiver on the first phone state broadcast and removed from the
     * TelephonyManager in unregisterPhoneStateReceiver.
     */
    private PhoneStateListener phoneStateListener;
    private AlertDialog upgradeDialog;
    private ViewGroup videoLayout;
    private LiveRoomSwitchDragView prevRoomView;
    private LiveRoomInteractiveView interactiveView;
    private LiveRoomFollowView followView;
    private InputDelegate inputDelegate;
    private LiveGiftPresenter giftPresenter;
    private LiveRoomChatDelegate chatDelegate;
    private LiveLoadingDelegate loadingDelegate;
    private RoomDanmuGiftPresenter danmuGiftPresenter;
    private RedPacketPresenter redPacketPresenter;
    private LiveFinishDelegate currentFinishDelegate;
    private RoomVideoDelegate roomVideo;
    private LiveStreamPublisher publisher;
    private LiveUserinfoDelegate userInfoDelegate;
    private String logTag = LiveRoomActivity.class.getSimpleName();
    private boolean keyboardOpen = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true in startPushAfterShare; before that, back press on the broadcaster side just
     * finishes instead of asking to end the live.
     */
    private boolean livePublished = false;
    /**
     * Category from the "key_category_id" extra, passed on to the float window and to the vertical
     * switch delegate so neighbour rooms come from the same list.
     */
    private String categoryId = null;
    // 1: show the float window when the room finishes, 2: float window kept while a profile is open, -1: none
    private int floatWindowMode = -1;
    /**
     * Set at the end of onCreate; runAfterDelayOrNow measures the 20 second threshold from this
     * moment.
     */
    private long startTimeMs = 0L;
    /**
     * Set by parseLiveModel, true only when a current model exists and LiveWatchHelper.isValid
     * accepts it; it gates early playback in onCreate and room data in initLiveWatch.
     */
    boolean canEnterLive = false;
    /**
     * Turned false by initIntentData when the float window already plays the same broadcaster,
     * which makes onCreate skip prepareVideo.
     */
    boolean sameRoom = true;
    /**
     * Result of liveEngine.startPlayback in prepareVideo; when true, showVideo builds roomVideo
     * and initLiveWatch delays initRoomData by 2 seconds.
     */
    boolean videoEnabled = false;
    /**
     * Guard so the body of initRoomData runs once, even though the delayed post,
     * onLiveModelLoaded, switchLiveRoom and message 3003 can all call it.
     */
    boolean initDataDone = false;
    /**
     * Set in onStop when the app went to the background; onResume then resumes the video and
     * clears it.
     */
    boolean returnFromBackground = false;
    private boolean keepStatusBar = false;
    /**
     * Shared by the drag page, the interactive page, the follow page and the finish view's switch
     * view, so a vertical swipe from any of them ends up in the same switch logic.
     */
    private RoomSwitchView.RoomSwitchListener roomSwitchListener = new RoomSwitchView.RoomSwitchListener() {
        @Override
        public void onSwitchStart(RoomSwitchView view, boolean toNext) {
            if (videoCallDelegate != null) {
                videoCallDelegate.hide();
            }
            if (verticalDelegate != null) {
                verticalDelegate.onSwitchStart(toNext);
            }
        }

        @Override
        public void onSwitchEnd(RoomSwitchView view, boolean toNext) {
            // The switch animation can end after finish() was called; in that case nothing more is
            // done.
            if (ActivityHelper.isActivityFinishing(LiveRoomActivity.this)) {
                return;
            }
            // A room reached by swiping must not keep the ended room's finish view, and
            // showExitView had turned pager scrolling off, so both are undone here.
            if (currentFinishDelegate != null && currentFinishDelegate.isShowing()) {
                currentFinishDelegate.hide();
                if (roomViewPager != null) {
                    roomViewPager.setScroll(true);
                }
            }
            // The viewer listener is pointed back at roomVideo before verticalDelegate.switchLive
            // loads the next room.
            if (liveEngine != null && roomVideo != null) {
                liveEngine.setViewerListener(roomVideo);
            }
            if (verticalDelegate != null) {
                verticalDelegate.switchLive(toNext);
            }
        }

        @Override
        public void onSwitchRequest(RoomSwitchView view, boolean toNext) {
            // The tip is only considered when there are several lives to swipe through, the
            // activity is alive and isSwitchTipDue says today's tip has not been shown yet.
            if (verticalDelegate != null && verticalDelegate.hasMultipleLives() && ActivityHelper.isActivityAlive(LiveRoomActivity.this)
                    && isSwitchTipDue()) {
                // Without a pending call application the request returns here and no tip dialog is
                // shown; the tip below is only reached with a call application outstanding.
                if (!isCallApplied()) {
                    return;
                }
                LivePageScrollingTipDialog.showTip(getSupportFragmentManager(), new LivePageScrollingTipDialog.ScrollingTipListener() {
                    @Override
                    public void onConfirm() {
                        // The user may have entered a call while the dialog was open; confirming
                        // then does not switch rooms.
                        if (LiveManager.INSTANCE.isInCall()) {
                            return;
                        }
                        view.switchRoom(toNext);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    };
    /**
     * Called when a preview view changes readiness, so switchability is checked again.
     */
    private LiveRoomSwitchPreviewView.PreviewCallback previewCallback = () -> onLivePreviewSwitch();
    /**
     * The pager pages are 0 = drag view, 1 = interactive room, 2 = follow view (audience only), as
     * built in initCommonView.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Any page change closes the soft keyboard so text input does not stay open over
            // another page.
            KeyboardUtils.hideKeyboard(LiveRoomActivity.this);
            Logger2.i(logTag, "position=" + position);
            // Page 2 is the follow view, whose presenter2 only exists for the audience.
            if (presenter2 != null && position == 2) {
                presenter2.show();
            }
            // Gift animations and chat bubbles run only while the interactive page is visible and
            // are paused on the side pages.
            if (position == 1) {
                if (giftPresenter != null) {
                    giftPresenter.startGiftPlay();
                }
                if (chatDelegate != null) {
                    chatDelegate.showChatBubble();
                }
            } else {
                if (giftPresenter != null) {
                    giftPresenter.pauseGiftPlay();
                }
                if (chatDelegate != null) {
                    chatDelegate.hideChatBubble();
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Set by runAfterDelayOrNow the first time it hands a leave action to ChatFinishEvent; later
     * leave requests then run directly.
     */
    private boolean leaving = false;
    /**
     * Stops repeated OFFHOOK reports from pausing the video again; cleared when the phone returns
     * to IDLE.
     */
    private boolean callInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.d(logTag, "onCreate");
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The screen stays on for the whole room; the else branch keeps the status bar and pans
        // the layout for the keyboard instead of going full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!keepStatusBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Enables the shared logger and tags its output "live"; onDestroy clears the tag unless
        // the room continues in the float window.
        AppLogger.enabled.set(true);
        AppLogger.setTag("live");
        LiveStatisticsReporter.instance.syncServerTime();
        // Must run before the engine is used, because it fills LiveManager with the mode, model
        // and ids and sets canEnterLive and sameRoom.
        initIntentData(getIntent());
        liveEngine = new LiveEngine();
        // For an audience with a valid model, playback starts before the layout is inflated so the
        // stream can load in parallel; the enter time is recorded with 1.
        if (LiveManager.INSTANCE.isAudience() && hasLiveModel() && canEnterLive && sameRoom) {
            getLiveModel().recordEnterRoomTime(1);
            prepareVideo();
        }
        // videoLayout is the container into which showVideo later places the viewer stream.
        setContentView(R.layout.live_room_activity);
        videoLayout = (ViewGroup) findViewById(R.id.fram_room_video_layout);
        initQuitView();
        initRoomMode();
        regBusEvent();
        // The helper watches the decor view and reports keyboard open, close and height changes to
        // the three keyboard callbacks of this activity.
        keyboardHelper = new SoftKeyboardHelper(getWindow().getDecorView(), this);
        keyboardHelper.addListener(this);
        // Marks the user as in a room; onDestroy clears this and resets LiveManager unless the
        // float window keeps the room.
        LiveManager.INSTANCE.setInRoom(true);
        // Effects are loaded 3 seconds later, and only if the activity is still alive, so the
        // room's start is not slowed by them.
        mainHandler.postDelayed(() -> {
            if (ActivityHelper.isActivityAlive(this)) {
                EffectManager.getInstance().loadAllEffects();
            }
        }, 3000L);
        startTimeMs = System.currentTimeMillis();
    }

    @Override
    public String getSource() {
        // A non-empty "live_source" extra overrides the source reported by the base class;
        // getLogSource and logging use this value.
        String srcFrom = getIntent().getStringExtra("live_source");
        if (!TextUtils.isEmpty(srcFrom)) {
            return srcFrom;
        }
        return super.getSource();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (newIntent == null) {
            return;
        }
        // A broadcaster who is live cannot jump to another room, so the new intent is dropped with
        // a toast.
        if (LiveManager.INSTANCE.isPublisher()) {
            ToastUtilsKt.showToast(R.string.live_broadcasting_no_watch);
        } else {
            handleIntent(newIntent);
        }
    }

    private void handleIntent(Intent newIntent) {
        // Marks the intent so that a later initDelegates reading "showRecommend" turns the follow
        // page guide off for rooms entered this way.
        newIntent.putExtra("showRecommend", false);
        LiveModel liveModel = newIntent.getParcelableExtra("data");
        // Mode comes from the int "type" (2 when absent), but a non-empty string "publish"
        // overrides it, e.g. "1" gives mode 1.
        int newMode = newIntent.getIntExtra("type", 2);
        String publish = newIntent.getStringExtra("publish");
        if (!TextUtils.isEmpty(publish)) {
            newMode = (int) StringUtils.toLong(publish);
        }
        String uid = newIntent.getStringExtra("uid");
        String liveId = newIntent.getStringExtra("liveId");
        setIntent(newIntent);
        // Only a change into mode 1 tears the room down and rebuilds it for broadcasting; other
        // intents switch or load a room.
        if (LiveManager.INSTANCE.getPublishMode() != newMode && newMode == 1) {
            resetToBroadcast();
            initIntentData(newIntent);
            initRoomMode();
        } else if (liveModel != null && liveModel.creator != null) {
            if (AppConfig.INSTANCE.isDebugMode()) {
                Logger2.i(logTag, "newIntent LiveModel=" + JsonUtils.toJson(liveModel));
            }
            // An intent for the room already shown, compared by live id, is ignored.
            if (hasLiveModel() && getLiveId() == StringUtils.toLong(liveModel.live_id)) {
                return;
            }
            switchLiveRoom(liveModel);
        } else if (!TextUtils.isEmpty(uid) && StringUtils.toLong(uid) != 0L) {
            if (watchHelper == null) {
                watchHelper = new LiveWatchHelper();
            }
            // onRoomModelResolved receives uid and liveId as well, so the ids can still be stored
            // if no model comes back.
            watchHelper.loadLiveModel(uid, model -> onRoomModelResolved(uid, liveId, model));
        }
    }

    private void onRoomModelResolved(String uid, String liveId, LiveModel model) {
        // watchHelper is nulled by resetToBroadcast and onDestroy after cancelling, so a late
        // callback after those is ignored here.
        if (watchHelper == null) {
            return;
        }
        // No model means the broadcaster is not live: state is reset to this broadcaster and the
        // exit view shows detail code 10020101.
        if (model == null) {
            if (hasLiveModel()) {
                getLiveModel().resetLiveStaticData();
            }
            LiveManager.INSTANCE.reset();
            LiveManager.INSTANCE.setBroadcasterId(uid);
            if (!TextUtils.isEmpty(liveId)) {
                LiveManager.INSTANCE.setLiveId(StringUtils.toLong(liveId));
            }
            showExitView(new LiveExitBean(false, 10020101));
        } else {
            if (hasLiveModel() && getLiveId() == StringUtils.toLong(model.live_id)) {
                return;
            }
            switchLiveRoom(model);
        }
    }

    private void resetToBroadcast() {
        // Removes every pending delayed action on the main handler first, so posted room setup
        // does not run into the torn-down state.
        mainHandler.removeCallbacksAndMessages(null);
        if (roomViewPager != null) {
            roomViewPager.setScroll(true);
            roomViewPager.setAdapter(null);
        }
        if (currentFinishDelegate != null && currentFinishDelegate.isShowing()) {
            currentFinishDelegate.hide();
        }
        if (userInfoDelegate != null) {
            userInfoDelegate.release();
        }
        if (inputDelegate != null) {
            inputDelegate.release();
        }
        if (loadingDelegate != null) {
            loadingDelegate.release();
        }
        if (chatDelegate != null) {
            chatDelegate.hideChatBubble();
        }
        if (roomSession != null) {
            AppLogger.log(logTag, "leaveRoomServer from LiveRoomActivity resetToBroadcast");
            // Leaves the current room session before the publish mode is set up.
            roomSession.leaveRoom(null);
        }
        if (giftPresenter != null) {
            giftPresenter.stopGiftPlay();
            if (giftPresenter.isGiftPanelActive()) {
                giftPresenter.clearGiftPlay();
            }
        }
        if (pkDelegate != null) {
            pkDelegate.reset();
        }
        // presenter is inherited from the base activity; it is stopped, released and nulled here.
        if (presenter != null) {
            presenter.stop();
            presenter.release();
        }
        presenter = null;
        if (watchHelper != null) {
            watchHelper.cancel();
            watchHelper = null;
        }
        LiveWatchLogger.INSTANCE.reset();
        if (interactiveView != null && interactiveView.bannerView != null) {
            interactiveView.bannerView.reset();
        }
        // All delegate references are dropped at the end; initRoomMode then builds the publish
        // flow from scratch after initIntentData.
        clearDelegates();
        LiveManager.INSTANCE.reset();
    }

    private void initRoomMode() {
        if (LiveManager.INSTANCE.isPublisher()) {
            // A broadcaster cannot keep another room in the float window, so it is closed first.
            LiveFloatWindowManager.INSTANCE.closeByInitiative();
            initPublishMode();
        } else {
            initLiveWatch();
        }
        // Log upload is enabled in both modes once the mode specific flow has started.
        LiveLogManager.INSTANCE.turnOnLogUpload();
    }

    private void initPublishMode() {
        previewDelegate = new LiveRoomPreviewDelegate(this, this, new LiveRoomPreviewDelegate.LiveStateListener() {
            @Override
            public void onLiveStarted(LiveModel model, String option) {
                Logger2.d(logTag, "onLivePrepared," + model);
                // For WhatsApp the push starts only when LiveHelper.share returns true; for
                // Facebook the share runs and no push is started here, leaving the
                // RoomPlayStateEvent subscription in regBusEvent to start it while the preview has
                // not started.
                if ("share_value_whatsapp".equals(option)) {
                    if (LiveHelper.share(LiveRoomActivity.this, 1, model)) {
                        startPushAfterShare();
                    }
                } else if ("share_value_facebook".equals(option)) {
                    LiveHelper.share(LiveRoomActivity.this, 2, model);
                } else {
                    startPushAfterShare();
                }
            }

            @Override
            public void onHeadphoneChanged(boolean headphone) {
                if (interactiveView != null) {
                    interactiveView.setImgHeadphoneVisibility(headphone);
                }
            }
        });
        permissionManager = new PusherPermissionManager(this, new PusherPermissionManager.PermissionListener() {
            @Override
            public void onPermissionDenied() {
                AppLogger.log(logTag, "activity finish by cancel permission");
                finish();
            }

            @Override
            public void onPermissionGranted() {
                // Below API 18 the device is refused and the activity finishes even though
                // permissions were granted.
                if (Build.VERSION.SDK_INT < 18) {
                    ToastUtilsKt.showLongToast(R.string.live_not_support_devices_version);
                    AppLogger.log(logTag, "initLiveRoomMode activity finish by system not support");
                    finish();
                } else if (ActivityHelper.isActivityAlive(LiveRoomActivity.this)) {
                    quitView.setVisibility(View.GONE);
                    previewDelegate.initViews();
                    LiveLogManager.INSTANCE.uploadLogIfAllowed();
                    checkAppUpgrade();
                }
            }
        });
        permissionManager.retryPermissions();
    }

    private void parseLiveModel() {
        // Reset first so a model that fails LiveWatchHelper.isValid, or no model at all, leaves
        // canEnterLive false.
        canEnterLive = false;
        LiveModel currentModel = LiveManager.INSTANCE.getLiveModel();
        if (currentModel != null) {
            Analytics.tracker.setLiveInfo(
                    UserPreferences.instance.getCurrentUserId(),
                    "liveId=" + LiveManager.INSTANCE.getLiveId() + "&broadcastId=" + LiveManager.INSTANCE.getBroadcasterId());
            if (LiveWatchHelper.isValid(currentModel)) {
                canEnterLive = true;
            }
        }
    }

    private void prepareVideo() {
        LiveModel liveModel = getLiveModel();
        if (liveModel == null) {
            videoEnabled = false;
        } else {
            // The model's creatorPeerInfo is passed with it; playback availability is whatever
            // startPlayback returns.
            videoEnabled = liveEngine.startPlayback(this, liveModel, liveModel.creatorPeerInfo);
        }
    }

    private void showVideo() {
        // Nothing happens when prepareVideo did not enable playback; initDelegates then creates
        // roomVideo itself.
        if (videoEnabled) {
            Logger2.d("live_record", "LiveRoomActivity showVideo time: " + (System.currentTimeMillis() - getLiveModel().enter_room_start_time));
            roomVideo = new RoomVideoDelegate(this, this);
            liveEngine.startViewerStream(this, getLiveModel(), getLiveModel().creatorPeerInfo, videoLayout, roomVideo);
        }
    }

    private void initLiveWatch() {
        Logger2.d(logTag, "initLiveWatch");
        showVideo();
        long watchCostMs = System.currentTimeMillis();
        initWatchView();
        Logger2.d("live_record", "initWatchView_cost_time: " + (System.currentTimeMillis() - watchCostMs));
        // Three paths: a valid model starts room data now (no video) or after 2 seconds (video
        // playing), an invalid model shows the exit view with 10020102, and no model at all is
        // fetched by broadcaster id.
        if (hasLiveModel()) {
            if (canEnterLive) {
                if (!videoEnabled) {
                    initRoomData();
                } else {
                    // The 2 second delay gives the stream a head start before the delegates are
                    // built; initDataDone keeps a second call from building them twice.
                    Handler handler = mainHandler;
                    if (handler != null) {
                        handler.postDelayed(() -> initRoomData(), 2000L);
                    }
                }
            } else {
                Logger2.e(logTag, "parseLiveModel error !!!");
                showExitView(new LiveExitBean(false, 10020102));
            }
        } else {
            // The model is loaded by broadcaster id and onLiveModelLoaded continues with playback
            // and room data.
            String uid = getBroadcasterId();
            watchHelper = new LiveWatchHelper();
            watchHelper.loadLiveModel(uid, model -> onLiveModelLoaded(model));
        }
        // The loading view is shown on every path, including the exit one, and initDelegates
        // reuses this delegate instead of making another.
        if (loadingDelegate == null) {
            loadingDelegate = new LiveLoadingDelegate(this, this);
            loadingDelegate.bindView(interactiveView.loadingView);
        }
        loadingDelegate.show();
        loadingDelegate.startLoading();
        Logger2.d("live_record", "show_loading_cost_time: " + (System.currentTimeMillis() - watchCostMs));
    }

    private void onLiveModelLoaded(LiveModel model) {
        // A null watchHelper means loading was cancelled, so the result is dropped.
        if (watchHelper == null) {
            return;
        }
        if (model == null) {
            Logger2.i(logTag, "onLiveModelLoaded ,null");
            showExitView(new LiveExitBean(false, 10020101));
        } else {
            setCurrentLiveModel(model);
            Logger2.i(logTag, "onLiveModelLoaded ,ok");
            Analytics.tracker.setLiveInfo(UserPreferences.instance.getCurrentUserId(),
                    "liveId=" + LiveManager.INSTANCE.getLiveId() + "&broadcastId=" + LiveManager.INSTANCE.getBroadcasterId());
            getLiveModel().recordEnterRoomTime(2);
            prepareVideo();
            showVideo();
            if (!videoEnabled) {
                initRoomData();
            }
        }
    }

    private void initRoomData() {
        // Set before initRoom so any call made while initRoom runs also returns here.
        if (initDataDone) {
            return;
        }
        initDataDone = true;
        long beginMs = System.currentTimeMillis();
        initRoom();
        checkAppUpgrade();
        Logger2.d("live_record", "initRoomData_cost_time: " + (System.currentTimeMillis() - beginMs));
    }

    private void regBusEvent() {
        // Announces that live playback takes the player focus; the subscription below finishes the
        // room when a focus event of another type arrives.
        RxBus.getInstance().post(new PlayerFocusChangedEvent(1));
        // Every subscription goes through addDisposable, so disposing them is left to the base
        // activity.
        addDisposable(RxBus.getInstance().toObservable(PlayerFocusChangedEvent.class).subscribe(event -> {
            if (event.type != 1) {
                AppLogger.log(logTag, "regBusEvent PlayerFocusChangedEvent activity finish when eventType != PlayerFocusChangedEvent.KEY_PLAY_TYPE_LIVE");
                finishRoom();
            }
        }));
        addDisposable(RxBus.getInstance().toObservable(LiveFinishEvent.class).subscribe(event -> {
            AppLogger.log(logTag, "regBusEvent LiveFinishEvent activity finish");
            finishRoom();
        }));
        // Besides starting a broadcaster's delayed push, a logged-in user sends a share message to
        // the room and the chat delegate is told the broadcaster was shared; the send result is
        // ignored.
        addDisposable(RxBus.getInstance().toObservable(RoomPlayStateEvent.class).subscribe(event -> {
            if (LiveManager.INSTANCE.isPublisher() && hasLiveModel() && !ActivityHelper.isActivityFinishing(this)) {
                if (previewDelegate != null && !previewDelegate.isLiveStarted()) {
                    startPushAfterShare();
                }
            }
            // Guests send no share message; the share state refresh below still runs for them.
            if (!UserManager.INSTANCE.isGuest()) {
                RoomMessageSender sender = CallSignalManager.INSTANCE.getMessageSender();
                if (sender != null) {
                    sender.sendShareMessage(new TypedResponseHandler() {
                        @Override
                        public void onFailure(int code, String msg) {
                        }

                        @Override
                        public void onResponse(SMGatewayResponse response) {
                        }
                    });
                }
            }
            LiveHelper.refreshShareState(this);
            if (chatDelegate != null) {
                chatDelegate.broadcasterShared = true;
            }
        }));
        addDisposable(RxBus.getInstance().toObservable(LiveUserEntry.class).subscribe(event -> {
            UserInfo info = event.userInfo;
            if (info != null) {
                showUserInfoDialog(info, event.index);
            }
        }));
        // Handled on the main thread; a visible status counts as a follow with its count,
        // otherwise a positive count only reloads the follow state.
        addDisposable(RxBus.getInstance().toObservable(LiveStatus.class).observeOn(AndroidSchedulers.mainThread()).subscribe(liveStatus -> {
            if (liveStatus.isVisible()) {
                onFollow(liveStatus.getCount());
            } else if (liveStatus.getCount() > 0) {
                refreshFollow();
            }
        }));
        addDisposable(RxBus.getInstance().toObservable(LiveSceneInfoEvent.class).subscribe(event -> {
            // Only the audience forwards scene info to the delegates, as message 71 with the scene
            // in obj.
            if (LiveManager.INSTANCE.isAudience()) {
                Message msg = new Message();
                msg.what = 71;
                msg.obj = event.getScene();
                sendRoomMessage(msg);
            }
        }));
        addDisposable(RxBus.getInstance().toObservable(LiveSceneEvent.class).subscribe(event -> {
            if (ActivityHelper.isActivityAlive(this)) {
                if (roomSession != null) {
                    roomSession.refresh();
                }
            }
        }));
        // After a login, the room is rejoined with a "re_login" scene, refreshed 3 seconds later,
        // and recharge and analytics are rebound to the new user id; this needs both roomSession
        // and liveEngine.
        addDisposable(UserManager.INSTANCE.loginEvents().subscribe(loginEvent -> {
            if (roomSession != null) {
                if (liveEngine != null) {
                    liveEngine.setScene(getLiveModel(), getLiveModel().creatorPeerInfo, "re_login");
                    roomSession.rejoin();
                    // The delayed refresh checks the activity and session again, since either may
                    // be gone after 3 seconds.
                    mainHandler.postDelayed(() -> {
                        if (ActivityHelper.isActivityAlive(LiveRoomActivity.this)) {
                            if (roomSession != null) {
                                roomSession.refresh();
                            }
                        }
                    }, 3000L);
                    initRechargePresenter();
                    Analytics.tracker.setLiveInfo(UserManager.INSTANCE.getUserId(),
                            "liveId=" + LiveManager.INSTANCE.getLiveId() + "&broadcastId=" + LiveManager.INSTANCE.getBroadcasterId());
                }
            }
            if (userInfoDelegate != null) {
                userInfoDelegate.loadFollowState();
            }
        }));
        addDisposable(UserManager.INSTANCE.logoutEvents().subscribe(logoutEvent -> {
            // Resets the mode to -1 first so finishRoom and onDestroy do a full teardown instead
            // of handing the room to a float window.
            floatWindowMode = -1;
            AppLogger.log(logTag, "activity onFinish by logoutEvent");
            finishRoom();
        }));
        addDisposable(RxBus.getInstance().toObservable(LiveLabelEvent.class).subscribe(event -> {
            AppLogger.log("LiveHideSwitchPreviewEvent", "source: " + event.getLabel());
            // The event's count is used as a delay in milliseconds before the switch previews are
            // hidden on all three pages and rebound.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (prevRoomView != null) {
                    prevRoomView.hideSwitchPreview();
                }
                if (interactiveView != null) {
                    interactiveView.hideSwitchPreview();
                }
                if (followView != null) {
                    followView.hideSwitchPreview();
                }
                refreshSwitchPreview();
            }, event.getCount(), TimeUnit.MILLISECONDS);
        }));
        addDisposable(RxBus.getInstance().toObservable(LiveEmptyEvent.class).subscribe(event -> {
            finishRoom();
        }));
        regGotoProfileEvent();
    }

    private void regGotoProfileEvent() {
        // Keeps one subscription at a time; onResume calls this on every resume.
        if (taskDisposable != null) {
            return;
        }
        // A sticky subscription, so a LiveTextEvent posted while the activity was paused is still
        // delivered on resume.
        taskDisposable = RxBus.getInstance().toObservableSticky(LiveTextEvent.class).subscribe(event -> {
            // The sticky event is removed first so the next resubscribe does not open the same
            // profile again.
            RxBus.getInstance().removeStickyEvent(LiveTextEvent.class);
            String uid = event.getText();
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            LiveNavigator.openProfile(getApplicationContext(), uid, null);
            if (getLiveModel() != null) {
                getLiveModel().setEndType(5);
            }
            AppLogger.log(logTag, "activity finish by goto profile");
            finishRoom();
        });
        addDisposable(taskDisposable);
    }

    private void unregGotoProfileEvent() {
        // Called from onPause, so profile requests are only acted on while the activity is in the
        // foreground.
        Disposable disposable = taskDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            taskDisposable.dispose();
            taskDisposable = null;
        }
    }

    private void resumeFromFloatWindow() {
        if (getPreviewController() != null) {
            getPreviewController().onResume();
        }
    }

    private void startPushAfterShare() {
        Logger2.d(logTag, "startPushAfterShare,onLivePrepared");
        // Order matters: the start time is stored, views and delegates are built, then the delayed
        // startLive runs 1.5 seconds later if the activity is not finishing.
        LiveManager.INSTANCE.setStartTime(System.currentTimeMillis());
        initPublishView();
        initRoom();
        // From here on, back press goes through handleBackLeave and its end-live confirmation.
        livePublished = true;
        quitView.setVisibility(View.VISIBLE);
        // initRoom goes through initDelegates, which creates loadingDelegate if it was missing, so
        // the hide here has an object.
        loadingDelegate.hide();
        LiveBeautyFilterHelper.logFilterRecord(getSource(), "start_live");
        mainHandler.postDelayed(() -> {
            if (!ActivityHelper.isActivityFinishing(LiveRoomActivity.this)) {
                if (previewDelegate != null) {
                    previewDelegate.startLive();
                }
            }
        }, 1500L);
    }

    private void initQuitView() {
        quitListener = new QuitClickListener();
        quitView = findViewById(R.id.iv_room_quit);
        quitView.setOnClickListener(quitListener);
    }

    @Override
    public void addDelegate(ActivityPresenter delegate) {
        getDelegateManager().addDelegate(delegate);
    }

    @Override
    public LiveEngine getLiveEngine() {
        return liveEngine;
    }

    @Override
    public String getLogSource() {
        return getSource();
    }

    @Override
    public String getLogPage() {
        return getPageName();
    }

    @Override
    public String getCallSource() {
        // Falls back to "live" when no video call delegate exists yet.
        VideoCallDelegate delegate = videoCallDelegate;
        if (delegate != null) {
            return delegate.getCallStatusTag();
        }
        return "live";
    }

    @Override
    public boolean isPublisherMuted() {
        return publisher != null && publisher.isMuted();
    }

    @Override
    public void hideVideoCall() {
        if (videoCallDelegate != null) {
            videoCallDelegate.hide();
        }
    }

    @Override
    public boolean isPermissionViewShowing() {
        return permissionDelegate != null && permissionDelegate.isShowing();
    }

    @Override
    public boolean showDanmuGift(String roomId, Map<String, Long> users) {
        return danmuGiftPresenter != null && danmuGiftPresenter.sendGift(roomId, users);
    }

    @Override
    public boolean sendDanmu(String content, Map<String, Long> users) {
        return danmuGiftPresenter != null && danmuGiftPresenter.sendGift(content, users);
    }

    @Override
    public String getRoomType() {
        return "live";
    }

    @Override
    public boolean isLandscape() {
        // Reads the current configuration each time, so it reflects rotation without any stored
        // state.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isCallRequesting() {
        return LiveManager.INSTANCE.isCallApplied();
    }

    @Override
    public void onRoomEnter() {
        // A room entered (or switched to) no longer shows the previous room's end.
        if (currentFinishDelegate != null && currentFinishDelegate.isShowing()) {
            currentFinishDelegate.hide();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner and the phone state receiver start with the activity; onStop stops the
        // banner, and the receiver stays until onDestroy.
        if (interactiveView != null && interactiveView.bannerView != null) {
            interactiveView.bannerView.onStart();
        }
        registerPhoneStateReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An ended room keeps its like animation paused when the activity comes back.
        if (currentFinishDelegate != null && currentFinishDelegate.isShowing()) {
            return;
        }
        if (getLikeLayout() != null) {
            getLikeLayout().resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the pause from onStop only when that pause was caused by the app going to the
        // background.
        if (returnFromBackground) {
            resumeVideo();
            returnFromBackground = false;
        }
        // Returning from a profile opened with the float window kept (mode 2): the mode is cleared
        // and the engine resumes.
        if (LiveFloatWindowManager.INSTANCE.getCurrentStream() != null && isFloatForProfile()) {
            floatWindowMode = -1;
            resumeFromFloatWindow();
        }
        regGotoProfileEvent();
        Logger2.i(logTag, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the keyboard and dropping the profile subscription on pause means a profile
        // event waits until the next onResume.
        KeyboardUtils.hideKeyboard(this);
        unregGotoProfileEvent();
        Logger2.i(logTag, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getLikeLayout() != null) {
            getLikeLayout().pause();
        }
        if (interactiveView != null && interactiveView.bannerView != null) {
            interactiveView.bannerView.onStop();
        }
        // Only a real move to the background pauses the streams; another activity of the app on
        // top keeps them running.
        if (LiveHelper.isAppInBackground(this)) {
            Logger2.e(logTag, "isBackground ");
            returnFromBackground = true;
            pauseVideo();
        } else {
            Logger2.e(logTag, "is not Background ");
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver and all pending posts go first, so nothing delayed runs against the objects
        // released below.
        unregisterPhoneStateReceiver();
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // In mode 1 the engine and room session are left running for the float window that
        // finishRoom opened; in every other mode they are stopped and the room is left.
        if (!isFloatOnFinish()) {
            if (liveEngine != null) {
                liveEngine.stop();
                liveEngine.release();
            }
            if (roomSession != null) {
                AppLogger.log(logTag, "leaveRoomServer from LiveRoomActivity onDestroy");
                roomSession.leaveRoom(null);
            }
        }
        // The field is dropped in every mode; only the float window side keeps using the engine.
        liveEngine = null;
        super.onDestroy();
        LiveWatchLogger.INSTANCE.reset();
        if (permissionManager != null) {
            permissionManager.release();
        }
        if (watchHelper != null) {
            watchHelper.cancel();
            watchHelper = null;
        }
        if (taskManager != null) {
            taskManager.release();
            taskManager = null;
        }
        if (rechargeParticularPresenter != null) {
            rechargeParticularPresenter.release();
        }
        if (keyboardHelper != null) {
            keyboardHelper.removeListener(this);
        }
        quitView.setOnClickListener(null);
        if (prevRoomView != null) {
            prevRoomView.release();
            prevRoomView = null;
        }
        if (interactiveView != null) {
            interactiveView.release();
            interactiveView = null;
        }
        if (followView != null) {
            followView.release();
            followView = null;
        }
        if (roomViewPager != null) {
            roomViewPager.removeOnPageChangeListener(pageChangeListener);
            roomViewPager.setAdapter(null);
            roomViewPager = null;
        }
        pagerAdapter = null;
        pageChangeListener = null;
        rechargeParticularPresenter = null;
        interactiveView = null;
        followView = null;
        if (prevPreviewView != null) {
            prevPreviewView.setQuitClickListenter(null);
            prevPreviewView.setMCallback(null);
            prevPreviewView = null;
        }
        if (nextPreviewView != null) {
            nextPreviewView.setQuitClickListenter(null);
            nextPreviewView.setMCallback(null);
            nextPreviewView = null;
        }
        if (getLikeLayout() != null) {
            getLikeLayout().release();
        }
        previewCallback = null;
        keyboardHelper = null;
        clearDelegates();
        quitListener = null;
        roomSwitchListener = null;
        // Watch result logging, the logger tag and the LiveManager reset are skipped in mode 1,
        // since the room goes on in the float window.
        if (!isFloatOnFinish()) {
            LiveWatchLogger.INSTANCE.logWatchResult(getLiveModel(), getSource(), 2);
            AppLogger.setTag(null);
        }
        Analytics.tracker.clear();
        if (!isFloatOnFinish()) {
            LiveManager.INSTANCE.reset();
            LiveManager.INSTANCE.setInRoom(false);
        }
        // The gateway is stopped in every mode, float window or not.
        SmGatewayManager.getInstance().stop();
    }

    /**
     * Only drops references; releasing anything is left to the callers, such as resetToBroadcast.
     */
    private void clearDelegates() {
        inputDelegate = null;
        publisher = null;
        roomVideo = null;
        roomSession = null;
        giftPresenter = null;
        chatDelegate = null;
        loadingDelegate = null;
        currentFinishDelegate = null;
        userInfoDelegate = null;
        guardianDelegate = null;
        pkDelegate = null;
        videoCallDelegate = null;
        danmuGiftPresenter = null;
        permissionDelegate = null;
        presenter2 = null;
        previewDelegate = null;
        redPacketPresenter = null;
        verticalDelegate = null;
        rechargeTipPresenter = null;
        lyricController = null;
    }

    public void finishRoom() {
        // PK is marked as leaving before anything else.
        LivePkManager.Companion.getInstance().setLeaving(true);
        // In mode 1 the float window takes the engine's viewer state and category; if that throws,
        // the mode goes back to -1 so onDestroy does a full teardown.
        if (isFloatOnFinish() && liveEngine != null) {
            try {
                LiveFloatWindowManager.INSTANCE.showWithStatusCheck(liveEngine.getViewerState(), categoryId);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.log(logTag, "show live float window exception: " + e.getMessage());
                floatWindowMode = -1;
            }
        }
        // Message 3010 tells the delegates the room is finishing, with arg1 1 when the float
        // window keeps the room and 0 otherwise.
        Message msg = new Message();
        msg.what = 3010;
        msg.arg1 = isFloatOnFinish() ? 1 : 0;
        sendRoomMessage(msg);
        AppLogger.log(logTag, "activity finish by onFinish");
        finish();
    }

    private boolean isFloatOnFinish() {
        return floatWindowMode == 1;
    }

    private boolean isFloatForProfile() {
        return floatWindowMode == 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, in order, by the interactive view, an open video call fragment, then
        // the preview delegate; otherwise onBackPressed runs through the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (interactiveView != null && interactiveView.handleBack()) {
                return true;
            }
            if (videoCallDelegate != null && videoCallDelegate.isVideoCallFragmentShown()) {
                videoCallDelegate.releaseVideoCallFragment();
                return true;
            }
            if (previewDelegate != null && previewDelegate.handleBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRoomMessage(ActivityPresenter delegate, Message msg) {
        // Delegates may call this from any thread; posting runs handleRoomMessage on the main
        // looper after the current call returns, in posting order.
        mainHandler.post(() -> handleRoomMessage(msg));
    }

    private void handleRoomMessage(Message msg) {
        // Each case is chosen by the delegate's message code; unknown codes fall to default and
        // are ignored.
        switch (msg.what) {
            // Finishing through runAfterDelayOrNow lets ChatFinishEvent take over when the user
            // has been in the room more than 20 seconds.
            case 1:
                runAfterDelayOrNow(this::finishRoom);
                break;
            // obj carries the user to show and arg1 the follow flag passed to the user card.
            case 4: {
                KeyboardUtils.hideKeyboard(this);
                UserInfo userInfo = (UserInfo) msg.obj;
                int updateFollow = msg.arg1;
                if (userInfo != null) {
                    showUserInfoDialog(userInfo, updateFollow);
                }
                break;
            }
            case 5:
                LiveNavigator.openPublish(this, LiveManager.INSTANCE.getBroadcasterId(), 10000);
                break;
            case 6:
                onFollow(msg.arg1);
                break;
            // Cases 7 and 17 return to the interactive page and restart its parts: admin status
            // goes back to -1, the input bar and chat reappear, tasks restart, and banners, red
            // packets, recharge and welcome messages reload.
            case 7:
            case 17: {
                NoScrollViewPager pager = roomViewPager;
                if (pager != null) {
                    pager.setCurrentItem(1);
                }
                LiveRoomInteractiveView interactive = interactiveView;
                if (interactive != null) {
                    interactive.setVisibility(View.VISIBLE);
                }
                // With -1, the next user list under case 10 sets the admin status quietly, without
                // a promotion toast.
                LiveManager.INSTANCE.setAdminStatus(-1);
                if (userInfoDelegate != null) {
                    userInfoDelegate.loadFollowState();
                }
                if (inputDelegate != null) {
                    inputDelegate.showInputBar();
                }
                if (chatDelegate != null) {
                    chatDelegate.showChatBubble();
                }
                if (giftPresenter != null) {
                    giftPresenter.stopGiftPlay();
                }
                // initTasks creates taskManager when it is null, so start() right after always has
                // an object.
                initTasks();
                taskManager.start();
                loadActivityBanner();
                loadRedPacket();
                initRechargePresenter();
                showWelcome();
                break;
            }
            case 8:
                AppLogger.log(logTag, "activity finish by msg_room_user_enter_hall");
                finishRoom();
                break;
            // Only the first user list after a reset (admin status -1) is applied here; case 19
            // applies every list.
            case 10:
                if (LiveManager.INSTANCE.getAdminStatus() == -1) {
                    handleRoomUsers((List<UserInfo>) msg.obj);
                }
                break;
            // Cases 11 and 12 leave the room session before the kick dialog; a null obj gives an
            // empty text and the dialog's default kick message.
            case 11:
            case 12:
                if (roomSession != null) {
                    AppLogger.log(logTag, "leaveRoomServer from LiveRoomActivity handle msg:" + msg.what);
                    roomSession.leaveRoom(null);
                }
                showKickDialog(msg.obj == null ? "" : (String) msg.obj);
                break;
            case 16:
                showErrorDialog(ResourceUtils.getString(R.string.party_login_other_device));
                break;
            // Case 18 locks paging, detaches the connection listener, pauses likes and tells the
            // interactive view a video call began.
            case 18: {
                if (roomViewPager != null) {
                    roomViewPager.setScroll(false);
                }
                roomSession.setListener((LiveRoomServer.ConnectionStateListener) null);
                if (getLikeLayout() != null) {
                    getLikeLayout().pause();
                }
                if (interactiveView != null) {
                    interactiveView.onVideoCallStart();
                }
                break;
            }
            // Case 19 applies the user list regardless of the current admin status, so a change
            // shows the promoted or removed toast.
            case 19:
                handleRoomUsers((List<UserInfo>) msg.obj);
                break;
            // Listeners are set in turn: the chat message helper, then the debug listener for
            // broadcasters or for a debug build with the stream type debug flag, or null
            // otherwise.
            case 23:
                if (roomSession != null) {
                    roomSession.setListener(chatDelegate.getRoomMessageHelper());
                    if (LiveManager.INSTANCE.isPublisher()) {
                        roomSession.setListener(LiveDebugController.instance);
                    } else if (AppPreferences.instance.getLiveStreamTypeDebug() && AppConfig.INSTANCE.isDebugMode()) {
                        roomSession.setListener(LiveDebugController.instance);
                    } else {
                        roomSession.setListener((RoomDelegate.DebugListener) null);
                    }
                }
                break;
            // Cases 37, 38 and 63 show the headphone icon while a headset is plugged and the
            // publisher is not muted.
            case 37:
            case 38:
            case 63:
                headphoneVisible = previewDelegate != null && previewDelegate.isHeadsetPlugged();
                if (publisher != null && headphoneVisible) {
                    interactiveView.setImgHeadphoneVisibility(!publisher.isMuted());
                }
                break;
            // Case 62 hides the headphone icon while a headset is plugged.
            case 62:
                headphoneVisible = previewDelegate != null && previewDelegate.isHeadsetPlugged();
                if (publisher != null && headphoneVisible) {
                    interactiveView.setImgHeadphoneVisibility(false);
                }
                break;
            case 67:
                handleEndLive(false);
                break;
            case 76:
                if (interactiveView != null && interactiveView.rechargeView != null) {
                    interactiveView.rechargeView.show(true);
                }
                break;
            case 77:
                if (interactiveView != null && interactiveView.rechargeView != null) {
                    interactiveView.rechargeView.hide();
                }
                break;
            // A null obj ends the handling early; an empty string is also skipped.
            case 82: {
                Object tips = msg.obj;
                if (tips == null) {
                    return;
                }
                String text = (String) tips;
                if (interactiveView != null && !TextUtils.isEmpty(text)) {
                    interactiveView.showTips(text, getSupportFragmentManager());
                }
                break;
            }
            case 87:
                refreshSwitchPreview();
                break;
            // Cases 90 and 91 recompute whether a swipe may switch rooms.
            case 90:
            case 91:
                updateSwitchable();
                break;
            case 94:
                refreshSwitchPreview();
                break;
            case 95:
                if (msg.obj instanceof String) {
                    showTipDialog((String) msg.obj);
                }
                break;
            // The camera error code is formatted with Locale.ENGLISH, so e.g. code 3 appends
            // "(code: 3)" with ASCII digits; the OK button finishes the room.
            case 96: {
                String s = ResourceUtils.getString(R.string.live_preview_camera_open_failed);
                showErrorDialog(msg.obj instanceof STCameraException
                        ? s + String.format(Locale.ENGLISH, "(code: %d)", ((STCameraException) msg.obj).getCode()) : s);
                break;
            }
            // Case 99 cancels any drag in progress on the pages and returns to the interactive
            // page.
            case 99:
                updateSwitchable();
                if (prevRoomView.isDragging()) {
                    prevRoomView.resetDrag(true);
                }
                if (interactiveView.isDragging()) {
                    interactiveView.resetDrag(true);
                }
                if (followView != null && followView.isDragging()) {
                    followView.resetDrag(true);
                }
                roomViewPager.setCurrentItem(1);
                break;
            // Case 3003 (audience) builds room data if not done yet, shows input and chat, enables
            // paging that initCommonView had locked, may show the slider guide once, and resumes
            // likes after 5000 ms.
            case 3003:
                if (LiveManager.INSTANCE.isAudience()) {
                    initRoomData();
                }
                if (userInfoDelegate != null) {
                    userInfoDelegate.loadFollowState();
                }
                if (inputDelegate != null) {
                    inputDelegate.showInputBar();
                }
                if (chatDelegate != null) {
                    chatDelegate.showChatBubble();
                }
                if (roomViewPager != null) {
                    roomViewPager.setScroll(true);
                }
                if (LiveManager.INSTANCE.isAudience()) {
                    showSliderGuide();
                }
                if (getLikeLayout() != null) {
                    getLikeLayout().resume(5000L);
                }
                break;
            // arg1 0 falls back to detail code 10070101; the room's position is then posted so the
            // list can react to the ended room.
            case 3005: {
                Logger2.d(logTag, "MSG_ROOM_VIDEO_END");
                int codeDetail = msg.arg1 != 0 ? msg.arg1 : 10070101;
                showExitView(new LiveExitBean(false, codeDetail, 0));
                RxBus.getInstance().post(new LiveModelPosition(getLiveModel(), 1));
                break;
            }
            case 3014:
                if (liveEngine != null) {
                    liveEngine.reconnectViewer();
                }
                break;
            // The exit view is only shown if the finish delegate exists and is not already
            // showing; the position event is posted either way.
            case 4001:
                Logger2.d(logTag, "MSG_ROOM_LIVE_END");
                if (currentFinishDelegate != null && !currentFinishDelegate.isShowing()) {
                    showExitView(msg.obj instanceof LiveExitBean ? (LiveExitBean) msg.obj : null);
                }
                RxBus.getInstance().post(new LiveModelPosition(getLiveModel(), 1));
                break;
            // Only updates the finish delegate's content; a non-LiveExitBean obj becomes null.
            case 4002:
                forwardLiveExit(msg.obj instanceof LiveExitBean ? (LiveExitBean) msg.obj : null);
                break;
            // obj carries a Long in seconds; times 1000 gives the millisecond time that
            // showBannedDialog formats, e.g. 1000 seconds become 1,000,000 ms, and 0 or less shows
            // the forever text.
            case 4003:
                showBannedDialog(((Long) msg.obj) * 1000L);
                handleEndLive(true);
                break;
            // Records this live id as left and posts LiveLeaveEvent before finishing, without an
            // end view.
            case 4005:
                AppLogger.log(logTag, "activity onFinish by MSG_ROOM_LEAVE_WITHOUT_END_VIEW");
                LiveRoomRecorder.markLeave(getLiveId());
                RxBus.getInstance().post(new LiveLeaveEvent());
                finishRoom();
                break;
            // After a chat is sent the keyboard closes, the chat is reported and the comment guide
            // is turned off for all rooms through the static flag.
            case 5002:
                KeyboardUtils.hideKeyboard(this);
                reportChatSent();
                LiveRoomChatDelegate.commentGuideEnabled = false;
                break;
            case 6004:
                Logger2.d(logTag, "MSG_ROOM_GATEWAY_LIVE_END");
                if (currentFinishDelegate != null && !currentFinishDelegate.isShowing()) {
                    showExitView(msg.obj instanceof LiveExitBean ? (LiveExitBean) msg.obj : null);
                }
                RxBus.getInstance().post(new LiveModelPosition(getLiveModel(), 1));
                break;
            // Minimizing is refused during a call, needs a confirmation while a call application
            // is pending, and otherwise goes to minimizeRoom.
            case 7003:
                if (LiveManager.INSTANCE.isInCall()) {
                    ToastUtilsKt.showToast(R.string.live_minimize_failed_calling);
                } else if (LiveManager.INSTANCE.isCallApplied()) {
                    showCallApplyMinimizeDialog(() -> minimizeRoom());
                } else {
                    minimizeRoom();
                }
                break;
            case 7004:
                if (interactiveView != null) {
                    interactiveView.refreshState();
                }
                break;
            default:
                break;
        }
    }

    private void showKickDialog(String info) {
        if (!ActivityHelper.isActivityFinishing(this)) {
            // The dialog stays until the button is pressed: autoDismiss and cancelable are off,
            // and confirming dismisses it by hand and finishes the room.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            if (TextUtils.isEmpty(info)) {
                builder.content(ResourceUtils.getString(R.string.live_room_kicktips));
            } else {
                builder.content(info);
            }
            builder.positiveText(ResourceUtils.getString(R.string.live_confirm));
            builder.onPositive((dialog, action) -> {
                dialog.dismiss();
                AppLogger.log(logTag, "activity onFinish by ban dialog");
                finishRoom();
            });
            builder.autoDismiss(false);
            builder.cancelable(false);
            builder.show();
        }
    }

    private void showTipDialog(String info) {
        if (!ActivityHelper.isActivityFinishing(this)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(info);
            builder.positiveText(ResourceUtils.getString(R.string.live_confirm));
            builder.onPositive((dialog, action) -> {
                dialog.dismiss();
            });
            builder.autoDismiss(false);
            builder.cancelable(false);
            builder.show();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 10 goes to the preview delegate only when the first permission was granted;
        // all results also go to the permission delegate and the permission manager.
        if (10 == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (previewDelegate != null) {
                previewDelegate.onPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        if (permissionDelegate != null) {
            permissionDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (permissionManager != null) {
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An open recharge presenter gets the first chance, and if it consumes the result the base
        // class and the cases below are skipped.
        if (rechargeParticularPresenter != null && rechargeParticularPresenter.isShowing()
                && rechargeParticularPresenter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3: {
                if (permissionDelegate != null) {
                    permissionDelegate.retryPermission();
                }
                break;
            }
            // Code 10000 matches the openPublish call of message case 5; result 10001 asks for
            // login and then opens the gift panel if it is not already active.
            case 10000: {
                if (resultCode == 10001 && giftPresenter != null && !giftPresenter.isGiftPanelActive()) {
                    new LoginStatusHelper(this).requestLogin(true, null).subscribe(loggedIn -> {
                        if (loggedIn) {
                            giftPresenter.openGiftPanel();
                        }
                    });
                }
                break;
            }
            case 10001: {
                if (permissionManager != null) {
                    permissionManager.retryPermissions();
                }
                break;
            }
            default:
                break;
        }
        if (previewDelegate != null) {
            previewDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initIntentData(Intent intent) {
        Logger2.d(logTag, "initIntentData");
        // Same mode rule as handleIntent: "type" with default 2, overridden by a non-empty
        // "publish" string.
        categoryId = intent.getStringExtra("key_category_id");
        int mode = intent.getIntExtra("type", 2);
        String publish = intent.getStringExtra("publish");
        if (!TextUtils.isEmpty(publish)) {
            mode = (int) StringUtils.toLong(publish);
        }
        LiveModel model = intent.getParcelableExtra("data");
        if (model != null && model.creator != null) {
            if (AppConfig.INSTANCE.isDebugMode()) {
                Logger2.i(logTag, "mLiveModel=" + JsonUtils.toJson(model));
            }
            // When the float window already plays this broadcaster, the model's static data is
            // reset and its enter time is recorded with 3 (4 for the uid path below).
            if (!isNewRoom(model.creator.userID)) {
                sameRoom = false;
                model.resetLiveStaticData();
                model.recordEnterRoomTime(3);
            }
            setCurrentLiveModel(model);
        } else {
            String uid = intent.getStringExtra("uid");
            String liveId = intent.getStringExtra("liveId");
            // Without a model, the uid and optional liveId from the intent become the LiveManager
            // ids; the model is fetched later in initLiveWatch.
            if (!isNewRoom(uid)) {
                sameRoom = false;
                LiveModel liveModel = getLiveModel();
                if (liveModel != null) {
                    liveModel.resetLiveStaticData();
                    liveModel.recordEnterRoomTime(4);
                }
            }
            LiveManager.INSTANCE.setBroadcasterId(uid);
            if (!TextUtils.isEmpty(liveId)) {
                LiveManager.INSTANCE.setLiveId(StringUtils.toLong(liveId));
            }
        }
        // Mode and log bypass are stored on every intent, and parseLiveModel then decides
        // canEnterLive from whatever model LiveManager now holds.
        LiveManager.INSTANCE.setPublishMode(mode);
        LogBypassBean bean = intent.getParcelableExtra("log_bypass_bean");
        LiveManager.INSTANCE.setLogBypass(bean);
        Logger2.d(logTag, "initIntentData mode: " + mode);
        parseLiveModel();
    }

    // Returns false when the float window already plays this broadcaster; closes a float window of another room.
    private boolean isNewRoom(String uid) {
        String floatUid = LiveFloatWindowManager.INSTANCE.getHostId();
        if (!TextUtils.isEmpty(floatUid)) {
            if (!TextUtils.equals(floatUid, uid)) {
                LiveManager.INSTANCE.reset();
                LiveFloatWindowManager.INSTANCE.closeByInitiative();
                return true;
            }
            return false;
        }
        return true;
    }

    private void initPublishView() {
        // A broadcaster without a model cannot build the room and the activity finishes.
        if (LiveManager.INSTANCE.isPublisher() && !hasLiveModel()) {
            AppLogger.log(logTag, "initPublishView activity finish");
            finish();
            return;
        }
        initCommonView();
    }

    private void initWatchView() {
        initCommonView();
    }

    private void initCommonView() {
        Logger2.d(logTag, "initCommonView");
        loadUserProfile();
        // Both preview views get previewCallback, so any change in their readiness updates
        // switchability.
        prevPreviewView = (LiveRoomSwitchPreviewView) findViewById(R.id.loading_view_prev);
        prevPreviewView.setMCallback(previewCallback);
        nextPreviewView = (LiveRoomSwitchPreviewView) findViewById(R.id.loading_view_next);
        nextPreviewView.setMCallback(previewCallback);
        roomViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_room_interactive);
        // Pages are built in order: drag view at 0, interactive room at 1, follow view at 2 for
        // the audience only.
        List<View> pages = new ArrayList<>();
        prevRoomView = new LiveRoomSwitchDragView(this);
        prevRoomView.setPrevView(prevPreviewView);
        prevRoomView.setNextView(nextPreviewView);
        prevRoomView.setFollowDragView(videoLayout);
        prevRoomView.setRoomSwitchListener(roomSwitchListener);
        pages.add(prevRoomView);
        initInteractiveView();
        pages.add(interactiveView);
        if (LiveManager.INSTANCE.isAudience()) {
            followView = new LiveRoomFollowView(this);
            followView.setPrevView(prevPreviewView);
            followView.setNextView(nextPreviewView);
            followView.setFollowDragView(videoLayout);
            followView.setRoomSwitchListener(roomSwitchListener);
            pages.add(followView);
        }
        roomViewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter = new LiveRoomPagerAdapter(pages);
        roomViewPager.setAdapter(pagerAdapter);
        // The room opens on the interactive page in the middle.
        roomViewPager.setCurrentItem(1);
        // The audience starts with paging locked; case 3003 and switch end unlock it.
        if (LiveManager.INSTANCE.isAudience()) {
            roomViewPager.setScroll(false);
        }
        if (nextPreviewView != null) {
            nextPreviewView.setQuitClickListenter(quitListener);
        }
        if (prevPreviewView != null) {
            prevPreviewView.setQuitClickListenter(quitListener);
        }
    }

    private void showCallApplyMinimizeDialog(Runnable confirm) {
        if (!ActivityHelper.isActivityAlive(this)) {
            return;
        }
        // Confirming checks the call state again, since a call may have started while the dialog
        // was open; cancel does nothing.
        AlertDialog alert = DialogUtils.createDialog(this, "", ResourceUtils.getString(R.string.live_minimize_failed_apply_call),
                ResourceUtils.getString(R.string.dialog_float_window_tip_minimize), (dialog, which) -> {
                    if (LiveManager.INSTANCE.isInCall()) {
                        ToastUtilsKt.showToast(R.string.live_minimize_failed_calling);
                        return;
                    }
                    confirm.run();
                }, ResourceUtils.getString(R.string.cancle), (dialog, which) -> {
                });
        if (alert != null) {
            alert.show();
        }
    }

    private boolean canSwitchRoom() {
        // A swipe may switch rooms only for an audience not in a call, without a due tip while a
        // call is applied, with several lives available and both preview views ready; any one
        // failed check gives false.
        if (!LiveManager.INSTANCE.isAudience() ||
                LiveManager.INSTANCE.isInCall() ||
                (isCallApplied() && isSwitchTipDue()) ||
                verticalDelegate == null ||
                !verticalDelegate.hasMultipleLives() ||
                prevPreviewView == null ||
                !prevPreviewView.isReady() ||
                nextPreviewView == null ||
                !nextPreviewView.isReady()) {
            return false;
        }
        return true;
    }

    private boolean isCallApplied() {
        return LiveManager.INSTANCE.isCallApplied();
    }

    /**
     * Every swipe surface, including the finish view's switch view, gets the same answer, computed
     * again for each.
     */
    private void updateSwitchable() {
        if (prevRoomView != null) {
            prevRoomView.setSwitchable(canSwitchRoom());
        }
        if (interactiveView != null) {
            interactiveView.setSwitchable(canSwitchRoom());
        }
        if (followView != null) {
            followView.setSwitchable(canSwitchRoom());
        }
        if (currentFinishDelegate != null && currentFinishDelegate.switchView != null) {
            currentFinishDelegate.switchView.setSwitchable(canSwitchRoom());
        }
    }

    /**
     * A null neighbour keeps the data already bound to that preview view.
     */
    private void refreshSwitchPreview() {
        if (verticalDelegate == null) {
            return;
        }
        bindPrevPreview(verticalDelegate.getPrevLive());
        bindNextPreview(verticalDelegate.getNextLive());
        updateSwitchable();
    }

    private void bindPrevPreview(LiveModel model) {
        if (model != null) {
            prevPreviewView.setData(model);
        }
    }

    private void bindNextPreview(LiveModel model) {
        if (model != null) {
            nextPreviewView.setData(model);
        }
    }

    private boolean isSwitchTipDue() {
        // A pending call application with no stored show time makes the tip due; otherwise it is
        // due when the stored time falls on another day than now.
        if (AppPreferences.instance.getLiveScrollDialogLastShowTime() == 0L && isCallApplied()) {
            return true;
        }
        return !DateUtils2.isSameDay(AppPreferences.instance.getLiveScrollDialogLastShowTime(), System.currentTimeMillis());
    }

    private void onLivePreviewSwitch() {
        updateSwitchable();
    }

    private void initInteractiveView() {
        interactiveView = new LiveRoomInteractiveView(this);
        interactiveView.setInteractiveListener(this);
        interactiveView.setPrevView(prevPreviewView);
        interactiveView.setNextView(nextPreviewView);
        interactiveView.setFollowDragView(videoLayout);
        interactiveView.setRoomSwitchListener(roomSwitchListener);
        // For a broadcaster, the headphone icon needs a plugged headset, ear return enabled in the
        // record data and an unmuted publisher.
        if (LiveManager.INSTANCE.isPublisher() && publisher != null) {
            headphoneVisible = previewDelegate != null && previewDelegate.isHeadsetPlugged();
            interactiveView.setImgHeadphoneVisibility(headphoneVisible
                    && RecordDataUtils.getInstance().isNeedEarback() && !publisher.isMuted());
        }
        interactiveView.touchView.setOnClickListener(view -> onRoomTap(view));
    }

    private void onRoomTap(View view) {
        onRoomClick();
    }

    /**
     * Needs the interactive view, its banner and a non-empty broadcaster id; the banner is loaded
     * for the "live" scene with the current live id.
     */
    private void loadActivityBanner() {
        String uid = getBroadcasterId();
        if (interactiveView != null && interactiveView.bannerView != null && !TextUtils.isEmpty(uid)) {
            interactiveView.bannerView.load("live", getLiveId(), 0L, uid);
        }
    }

    /**
     * The envelope config is requested with the live id as a string and 1 as its second argument.
     */
    private void loadRedPacket() {
        if (redPacketPresenter != null && !TextUtils.isEmpty(getBroadcasterId())) {
            redPacketPresenter.loadEnvelopeConfig("" + getLiveId(), 1);
        }
    }

    private void initRechargePresenter() {
        if (LiveManager.INSTANCE.isPublisher()) {
            return;
        }
        // The presenter is made once and reset on later calls, then bound to the current
        // broadcaster, so a room switch or login reuses it.
        if (rechargeParticularPresenter == null) {
            rechargeParticularPresenter = new RechargeParticularPresenter(this, interactiveView.rechargeView);
        } else {
            rechargeParticularPresenter.reset();
        }
        rechargeParticularPresenter.bindModule("live", StringUtils.toLong(getBroadcasterId()));
    }

    /**
     * Delegates and tasks come first; banner and recharge loading wait 3 seconds.
     */
    private void initRoom() {
        initDelegates();
        initTasks();
        taskManager.start();
        mainHandler.postDelayed(() -> {
            loadActivityBanner();
            initRechargePresenter();
        }, 3000L);
    }

    private void initDelegates() {
        // A broadcaster's publisher uses the preview delegate's video scheduler when one exists.
        LiveRoomPreviewDelegate preview = previewDelegate;
        PreviewScheduler scheduler;
        if (preview != null) {
            scheduler = preview.getLiveVideo();
        } else {
            scheduler = null;
        }
        // The broadcaster branch reads previewDelegate directly, which initPublishMode created on
        // that path.
        if (LiveManager.INSTANCE.isPublisher()) {
            publisher = new LiveStreamPublisher(this, this);
            if (scheduler != null) {
                publisher.setScheduler(scheduler);
            }
            liveEngine.setVideoController(previewDelegate.getLiveVideo());
            liveEngine.setRoomListener(publisher);
            publisher.bindVideoView(interactiveView.videoView);
            publisher.startPreview();
        } else {
            // With playback enabled, showVideo already made roomVideo and attached it to the
            // engine; otherwise it is made here and shows a cover instead of video.
            if (!videoEnabled) {
                roomVideo = new RoomVideoDelegate(this, this);
                liveEngine.setViewerListener(roomVideo);
            }
            roomVideo.bindView(interactiveView.videoView);
            roomVideo.setShowCover(!videoEnabled);
        }
        // chatDelegate is created before roomSession because the session's listener is the chat
        // delegate's message helper.
        danmuGiftPresenter = new RoomDanmuGiftPresenter(this, this);
        danmuGiftPresenter.bindView(interactiveView);
        inputDelegate = new InputDelegate(this, this);
        inputDelegate.bindView(interactiveView.inputView);
        giftPresenter = new LiveGiftPresenter(this, this);
        giftPresenter.bindView(interactiveView);
        chatDelegate = new LiveRoomChatDelegate(this, this);
        chatDelegate.bindView(interactiveView.chatView);
        showWelcome();
        // presenter2 exists only with the follow view (audience) and takes its guide flag from the
        // "showRecommend" extra, true when absent.
        if (followView != null) {
            boolean show = getIntent().getBooleanExtra("showRecommend", true);
            presenter2 = new LiveRoomPresenter2(this, this);
            presenter2.setGuideEnabled(show);
            presenter2.bindView(followView);
        }
        userInfoDelegate = new LiveUserinfoDelegate(this, this);
        userInfoDelegate.bindView(interactiveView.userInfoView);
        guardianDelegate = new GuardianDelegate(this, this);
        guardianDelegate.bindView(interactiveView.userInfoView);
        guardianDelegate.bindView(interactiveView.guardianView);
        // Reuses the loading delegate from initLiveWatch when there is one; only a new one is
        // shown here.
        if (loadingDelegate == null) {
            loadingDelegate = new LiveLoadingDelegate(this, this);
            loadingDelegate.bindView(interactiveView.loadingView);
            loadingDelegate.show();
        }
        loadingDelegate.bindGuideView(interactiveView.findViewById(R.id.live_videocall_guide_rl));
        videoCallDelegate = new VideoCallDelegate(this, this);
        videoCallDelegate.bindView((View) interactiveView.findViewById(R.id.live_videocall_layout_root));
        videoCallDelegate.attachContainer((FrameLayout) interactiveView.findViewById(R.id.room_video_call_index_root));
        permissionDelegate = new LiveRoomPermissionDelegate(this, this);
        if (LiveManager.INSTANCE.isAudience()) {
            verticalDelegate = new LiveRoomVerticalSwitchDelegate(this, this, categoryId);
        }
        // An existing finish delegate is kept, so an exit view already on screen is not replaced.
        if (currentFinishDelegate == null) {
            currentFinishDelegate = new LiveFinishDelegate(this, this);
            currentFinishDelegate.switchView.setPrevView(prevPreviewView);
            currentFinishDelegate.switchView.setNextView(nextPreviewView);
            currentFinishDelegate.switchView.setFollowDragView(videoLayout);
            currentFinishDelegate.switchView.setRoomSwitchListener(roomSwitchListener);
        }
        pkDelegate = new LiveRoomPkDelegate(this, this, interactiveView.pkContainer);
        pkDelegate.bindView(interactiveView);
        redPacketPresenter = new RedPacketPresenter(this, this);
        redPacketPresenter.bindView(interactiveView);
        roomSession = new RoomSessionDelegate(this, this);
        roomSession.bindHeaderView(interactiveView.headerView);
        roomSession.setListener(chatDelegate.getRoomMessageHelper());
        rechargeTipPresenter = new RechargeTipPresenter(this, this);
        lyricController = new LiveLyricController(this, this);
        lyricController.bindView(interactiveView);
        // The engine's push listener is the lyric controller, set last once it is bound.
        liveEngine.setPushListener(lyricController);
    }

    private void showWelcome() {
        // Broadcasters get pending messages, the audience gets scheduled guide messages; nothing
        // happens before chatDelegate exists.
        if (chatDelegate == null) {
            return;
        }
        if (LiveManager.INSTANCE.isPublisher()) {
            chatDelegate.loadPendingMessages();
        } else {
            chatDelegate.scheduleGuideMessages();
        }
    }

    private void initTasks() {
        Logger2.d(logTag, "initTasks");
        // A running manager is stopped and reused, so restarting does not leave old tasks running.
        if (taskManager != null) {
            taskManager.stop();
        }
        if (taskManager == null) {
            taskManager = new RoomTaskManager();
        }
        // With no model the manager stays empty, but it exists, so callers can still call start().
        if (getLiveModel() == null) {
            return;
        }
        // Only the audience gets the stream state checker; both roles get the timer and log tasks.
        if (LiveManager.INSTANCE.isAudience()) {
            taskManager.addTask(new StreamStateChecker());
        }
        taskManager.addTask(new RoomTimerTask());
        taskManager.addTask(new RoomLogTask());
    }

    private void onRoomClick() {
        // A tap first closes the lyric panel; only when none is open does an audience tap add a
        // like.
        if (lyricController != null && lyricController.isShowing()) {
            lyricController.hide();
        } else if (getLikeLayout() != null && LiveManager.INSTANCE.isAudience()) {
            getLikeLayout().addLike();
        }
    }

    @Override
    public void onKeyboardHeightChanged(int heightPx) {
        // Example: keyboard open at 800 px with a previous report of 0 moves the view by 800;
        // closed and going from 0 to 300 moves it by 0; any other change moves it by the new
        // height.
        int oldHeight = keyboardHeight;
        if (oldHeight != heightPx) {
            if (interactiveView != null) {
                if (keyboardOpen) {
                    interactiveView.offsetBy(keyboardHeightPx - oldHeight);
                } else if (heightPx > 0 && oldHeight == 0) {
                    interactiveView.offsetBy(0);
                } else {
                    interactiveView.offsetBy(heightPx);
                }
            }
            if (lyricController != null && keyboardHeightPx != 0) {
                lyricController.suspendLyric(1);
            }
            if (pkDelegate != null && keyboardHeightPx != 0) {
                pkDelegate.onKeyboardOpened(keyboardHeightPx);
            }
            keyboardHeight = heightPx;
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        // The view moves by the open height minus the last reported height, so a height already
        // applied is not added twice.
        keyboardHeightPx = keyboardHeightInPx;
        if (interactiveView != null) {
            interactiveView.offsetBy(keyboardHeightInPx - keyboardHeight);
        }
        if (lyricController != null) {
            lyricController.suspendLyric(1);
        }
        keyboardOpen = true;
        if (pkDelegate != null && keyboardHeightPx != 0) {
            pkDelegate.onKeyboardOpened(keyboardHeightInPx);
        }
        Logger2.d(logTag, "onSoftKeyboardOpened keyboardHeightInPx=" + keyboardHeightInPx);
    }

    @Override
    public void onSoftKeyboardClosed() {
        // Closing sets the open height to 0 and undoes the effects of opening: danmu dialog gone,
        // lyrics resumed, PK told.
        keyboardHeightPx = 0;
        if (interactiveView != null) {
            interactiveView.onKeyboardClosed();
        }
        if (inputDelegate != null) {
            inputDelegate.dismissDanmuDialog();
        }
        if (lyricController != null) {
            lyricController.resumeLyric();
        }
        keyboardOpen = false;
        if (pkDelegate != null) {
            pkDelegate.onKeyboardClosed();
        }
        Logger2.d(logTag, "onSoftKeyboardClosed");
    }

    public void showUserInfoDialog(UserInfo userInfo, int followChanged) {
        // The card is only shown while a model exists, and is shown even after state saving
        // through showAllowingStateLoss.
        if (hasLiveModel()) {
            userInfoDialog = LiveUserInfoDialogFragment.newInstance(userInfo, followChanged);
            userInfoDialog.setUserCardListener(new LiveUserInfoDialogFragment.UserCardListener() {
                @Override
                public void onUserSelected(UserInfo info) {
                    showBanConfirmDialog(info);
                }

                @Override
                public void onUserCardRequested(String uid) {
                    onClickDialogUserAvatar(uid);
                }

                @Override
                public void onPostsClicked(String uid) {
                    openUserPage(uid);
                }

                @Override
                public void onFollowersClicked(String uid) {
                    openChat(uid);
                }

                @Override
                public void onFollowingClicked(String uid) {
                }
            });
            ViewExtKt.showAllowingStateLoss(userInfoDialog, getSupportFragmentManager(), null);
        }
    }

    private void switchLiveRoom(LiveModel liveModel) {
        Logger2.i("switchLiveRoom");
        // Switching is skipped when the activity is already finishing.
        if (ActivityHelper.isActivityFinishing(this)) {
            return;
        }
        if (currentFinishDelegate != null && currentFinishDelegate.isShowing()) {
            currentFinishDelegate.hide();
        }
        // The pager returns to the interactive page and is locked until the new room enables it.
        if (roomViewPager != null) {
            roomViewPager.setCurrentItem(1);
            roomViewPager.setScroll(false);
        }
        if (liveEngine != null && roomVideo != null) {
            liveEngine.setViewerListener(roomVideo);
        }
        if (userInfoDialog != null && userInfoDialog.isAdded()) {
            userInfoDialog.dismissSafely();
        }
        // With presenter2 (audience with a follow page) the switch is delegated to it; otherwise
        // LiveManager gets the new model, enter time 5, and playback and loading restart here.
        if (presenter2 != null) {
            presenter2.enterRoomImmediately(liveModel);
            checkAppUpgrade();
        } else {
            if (hasLiveModel()) {
                getLiveModel().resetLiveStaticData();
            }
            LiveManager.INSTANCE.reset();
            LiveManager.INSTANCE.setLiveModel(liveModel);
            getLiveModel().recordEnterRoomTime(5);
            parseLiveModel();
            prepareVideo();
            showVideo();
            if (!videoEnabled) {
                initRoomData();
            }
            if (loadingDelegate != null) {
                loadingDelegate.show();
                loadingDelegate.startLoading();
            }
        }
        refreshSwitchPreview();
    }

    private void forwardLiveExit(LiveExitBean liveExitBean) {
        // A null bean is passed through unchanged to the finish delegate.
        if (currentFinishDelegate != null) {
            currentFinishDelegate.update(liveExitBean);
        }
    }

    private void showExitView(LiveExitBean liveExitBean) {
        if (ActivityHelper.isActivityFinishing(this)) {
            return;
        }
        // An ended room cannot stay in the float window, so an open one is closed and the mode
        // reset.
        if (LiveFloatWindowManager.INSTANCE.getCurrentStream() != null) {
            floatWindowMode = -1;
            LiveFloatWindowManager.INSTANCE.closeByInitiative();
        }
        // A null bean becomes a default LiveExitBean so the log below can read its codes.
        if (liveExitBean == null) {
            liveExitBean = new LiveExitBean();
        }
        AppLogger.log(logTag, "showLiveFinishView -- errorCode: %d, errorCodeDetail: %d", liveExitBean.code, liveExitBean.codeDetail);
        if (LiveManager.INSTANCE.isPublisher()) {
            if (liveExitBean.code != 0) {
                Analytics.tracker.log("publish", "showLiveFinishView", "error=" + liveExitBean.code, "detail=" + liveExitBean.codeDetail);
            }
            LiveBeautyFilterHelper.logFilterRecord(getSource(), "stop_live");
        }
        // Panels tied to the live are closed before the finish view appears.
        releaseOnFinish();
        RxBus.getInstance().post(new LiveLabelEvent("show_live_finish"));
        if (currentFinishDelegate == null) {
            currentFinishDelegate = new LiveFinishDelegate(this, this);
            currentFinishDelegate.switchView.setPrevView(prevPreviewView);
            currentFinishDelegate.switchView.setNextView(nextPreviewView);
            currentFinishDelegate.switchView.setFollowDragView(videoLayout);
            currentFinishDelegate.switchView.setRoomSwitchListener(roomSwitchListener);
            currentFinishDelegate.switchView.setSwitchable(canSwitchRoom());
        }
        if (publisher != null) {
            publisher.stopPush();
        }
        // The first show sends message 7002 with the bean; when already showing with no model and
        // no call, recommendations are loaded instead.
        if (!currentFinishDelegate.isShowing()) {
            currentFinishDelegate.show(liveExitBean);
            Message msg = new Message();
            msg.what = 7002;
            msg.obj = liveExitBean;
            sendRoomMessage(msg);
        } else if (!hasLiveModel() && !LiveManager.INSTANCE.isInCall()) {
            currentFinishDelegate.loadRecommend();
        }
        // Video and header are hidden, paging and likes stop, and the slider guide is removed.
        if (interactiveView != null) {
            interactiveView.videoView.setVisibility(View.GONE);
            interactiveView.headerView.setVisibility(View.GONE);
        }
        if (roomViewPager != null) {
            roomViewPager.setScroll(false);
        }
        if (getLikeLayout() != null) {
            getLikeLayout().pause();
        }
        if (sliderGuideFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(sliderGuideFragment);
            transaction.commitAllowingStateLoss();
        }
        sliderGuideFragment = null;
    }

    private void releaseOnFinish() {
        // Each release is skipped when its delegate was never created.
        if (lyricController != null) {
            lyricController.dismissLyricDialog();
        }
        if (inputDelegate != null) {
            inputDelegate.hideInputBar();
        }
        if (pkDelegate != null) {
            pkDelegate.onLiveFinish();
        }
        if (rechargeParticularPresenter != null) {
            rechargeParticularPresenter.dismiss();
        }
    }

    public void closeRoom() {
        KeyboardUtils.hideKeyboard(this);
        quitRoom();
    }

    @Override
    public void onBackPressed() {
        // A broadcaster in PK must confirm quitting the PK first and the back press ends there.
        if (LivePkManager.Companion.getInstance().isPkInProgress() && LiveManager.INSTANCE.isPublisher()) {
            showPkQuitDialog();
            return;
        }
        // Back closes overlays in order: slider guide, permission delegate fragment, permission
        // manager fragment; only with none showing does it leave.
        if (sliderGuideFragment != null) {
            getSupportFragmentManager().popBackStack();
            sliderGuideFragment = null;
        } else if (permissionDelegate != null && permissionDelegate.isShowing()) {
            permissionDelegate.removePermissionFragment();
        } else if (permissionManager != null && permissionManager.isPermissionFragmentShown()) {
            permissionManager.removePermissionFragment();
        } else {
            KeyboardUtils.hideKeyboard(this);
            // An ended room finishes, an unpublished broadcaster just closes, and a running room
            // goes through handleBackLeave.
            if (currentFinishDelegate != null && currentFinishDelegate.isShowing()) {
                AppLogger.log(logTag, "onBackPressed activity finish when live is end");
                runAfterDelayOrNow(this::finishRoom);
            } else if (LiveManager.INSTANCE.isPublisher() && !livePublished) {
                AppLogger.log(logTag, "onBackPressed activity finish when is not publish");
                runAfterDelayOrNow(this::finish);
            } else {
                handleBackLeave();
            }
        }
    }

    private void showPkQuitDialog() {
        // Cancel only dismisses; confirm quits the PK and logs the exit, and the room stays open.
        Dialog alert = DialogUtils.createDialog(this, "", ResourceUtils.getString(R.string.live_pk_quit),
                ResourceUtils.getString(R.string.cancle), (dialog, which) -> {
                    dialog.dismiss();
                }, ResourceUtils.getString(R.string.txt_confirm), (dialog, which) -> {
                    LivePkManager.Companion.getInstance().quitPk();
                    dialog.dismiss();
                    LiveWatchLogger.INSTANCE.logEvent("live_entertainment", "exit_btn", null, getLogSource());
                });
        if (alert != null) {
            alert.show();
        }
    }

    private void runAfterDelayOrNow(Runnable runnable) {
        // Example: after 25 seconds in the room the first call sets leaving and hands the action
        // to ChatFinishEvent with 3; before 20 seconds, or on any later call, it runs immediately.
        if (System.currentTimeMillis() - startTimeMs > 20000L && !leaving) {
            leaving = true;
            ChatFinishEvent.send(runnable, 3);
        } else {
            runnable.run();
        }
    }

    private void handleBackLeave() {
        // Broadcaster or call involvement needs a confirmation; without an engine the room ends;
        // with float permission it minimizes; a skipped prompt ends it; otherwise the user is
        // asked.
        if (LiveManager.INSTANCE.isPublisher() || LiveManager.INSTANCE.isInCall() || LiveManager.INSTANCE.isCallApplied()) {
            showEndLiveDialog();
        } else if (liveEngine == null) {
            runAfterDelayOrNow(() -> handleEndLive(false));
        } else if (new OnlineChecker(this).check()) {
            minimizeRoom();
        } else if (shouldSkipFloatPrompt()) {
            runAfterDelayOrNow(() -> handleEndLive(false));
        } else {
            showFloatPermissionDialog(() -> handleEndLive(false), () -> minimizeRoom());
        }
    }

    private void openProfile(String uid) {
        LiveNavigator.openProfile(this, uid, new LogRecordBean("LiveRoomActivity", "", 0));
    }

    // The float window prompt is skipped after 3 answers or within a day of the last answer.
    private boolean shouldSkipFloatPrompt() {
        long lastPermTime = FloatPermissionStore.INSTANCE.getLastTime();
        // Example: an answer 2 hours ago gives 7,200,000 ms, below 86,400,000, so the prompt is
        // skipped; a stored time of 0 only skips once 3 answers are counted.
        return FloatPermissionStore.INSTANCE.getCount() >= 3
                || lastPermTime > 0L && System.currentTimeMillis() - lastPermTime < 86400000L;
    }

    private void tryMinimize(String uid) {
        // Same call checks as minimizing, but the target is opening a profile with the float
        // window kept.
        if (LiveManager.INSTANCE.isInCall()) {
            ToastUtilsKt.showToast(R.string.live_minimize_failed_calling);
        } else if (LiveManager.INSTANCE.isCallApplied()) {
            showCallApplyMinimizeDialog(() -> requestFloatPermission(uid));
        } else {
            minimizeOrPrompt(uid);
        }
    }

    private void minimizeOrPrompt(String uid) {
        // Without float permission and with the prompt skipped, the profile opens and the room
        // stays in the activity.
        if (new OnlineChecker(this).check()) {
            requestFloatPermission(uid);
        } else if (shouldSkipFloatPrompt()) {
            openProfile(uid);
        } else {
            showFloatPermissionDialog(() -> openProfile(uid), () -> requestFloatPermission(uid));
        }
    }

    private void requestFloatPermission(String uid) {
        // The permission check runs when Observable.just is built, so the subscriber sees the
        // value from that moment.
        addDisposable(io.reactivex.Observable.just(new OnlineChecker(this).check()).subscribe(granted -> {
            if (granted) {
                if (LiveManager.INSTANCE.isInCall()) {
                    ToastUtilsKt.showToast(R.string.live_minimize_failed_calling);
                    return;
                }
                if (videoCallDelegate != null) {
                    videoCallDelegate.hide();
                }
                // Mode 2 keeps the float window while the profile is open; onResume resumes the
                // engine when it sees this mode.
                floatWindowMode = 2;
                LiveFloatWindowManager.INSTANCE.show(liveEngine.getViewerState(), categoryId);
                openProfile(uid);
            } else {
                ToastUtilsKt.showToast(R.string.float_window_permission_got_fail_new);
            }
        }));
    }

    private void quitRoom() {
        // Same split as handleBackLeave but without the float window: a confirmation for
        // broadcasters and call cases, a direct end otherwise.
        if (LiveManager.INSTANCE.isPublisher() || LiveManager.INSTANCE.isInCall() || LiveManager.INSTANCE.isCallApplied()) {
            showEndLiveDialog();
        } else {
            runAfterDelayOrNow(() -> handleEndLive(false));
        }
    }

    private void showEndLiveDialog() {
        if (!ActivityHelper.isActivityFinishing(this)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // Text priority is broadcaster first, then pending call application, then ongoing
            // call, then the plain audience question.
            if (LiveManager.INSTANCE.isPublisher()) {
                builder.content(ResourceUtils.getString(R.string.live_endlive));
            } else if (LiveManager.INSTANCE.isCallApplied()) {
                builder.content(ResourceUtils.getString(R.string.live_leave_room_by_call_applied_tip));
            } else if (LiveManager.INSTANCE.isInCall()) {
                builder.content(ResourceUtils.getString(R.string.live_leave_room_by_calling_tip));
            } else {
                builder.content(ResourceUtils.getString(R.string.live_end_question_audience));
            }
            builder.negativeText(ResourceUtils.getString(R.string.CANCEL));
            builder.positiveText(ResourceUtils.getString(R.string.live_confirm));
            builder.onPositive((dialog, action) -> {
                handleEndLive(false);
                if (LiveManager.INSTANCE.isPublisher()) {
                    Analytics.tracker.log("publish", "closeLiveByUser");
                    LiveLogManager.INSTANCE.uploadLiveLog();
                }
            });
            builder.show();
        }
    }

    private void showFloatPermissionDialog(Runnable onRefuse, Runnable onEnable) {
        if (!ActivityHelper.isActivityFinishing(this)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(ResourceUtils.getString(R.string.live_float_window_premission_apply));
            builder.negativeText(ResourceUtils.getString(R.string.online_refuse));
            builder.negativeColorRes(R.color.c_FF989898);
            // Refusing and enabling both store the time and add 1 to the count, which is what
            // shouldSkipFloatPrompt reads.
            builder.onNegative((dialog, action) -> {
                FloatPermissionStore.INSTANCE.setLastTime(System.currentTimeMillis());
                FloatPermissionStore.INSTANCE.setCount(FloatPermissionStore.INSTANCE.getCount() + 1);
                if (onRefuse != null) {
                    onRefuse.run();
                }
            });
            builder.positiveText(ResourceUtils.getString(R.string.online_enable));
            builder.onPositive((dialog, action) -> {
                FloatPermissionStore.INSTANCE.setLastTime(System.currentTimeMillis());
                FloatPermissionStore.INSTANCE.setCount(FloatPermissionStore.INSTANCE.getCount() + 1);
                if (onEnable != null) {
                    onEnable.run();
                }
            });
            builder.show();
        }
    }

    private void handleEndLive(boolean fromHostOrAudiences) {
        // End type 1 is set only for a user's own ending (false); a ban sends true and keeps the
        // type.
        if (getLiveModel() != null && !fromHostOrAudiences) {
            getLiveModel().setEndType(1);
        }
        if (liveEngine != null) {
            liveEngine.stopPush();
        }
        // A broadcaster's end goes to the delegates as message 4001 with the flag in the bean; the
        // audience finishes directly.
        if (LiveManager.INSTANCE.isPublisher()) {
            Message msg = new Message();
            msg.what = 4001;
            msg.obj = new LiveExitBean(fromHostOrAudiences);
            sendRoomMessage(msg);
        } else {
            AppLogger.log(logTag, "activity finish handleEndLive");
            finishRoom();
        }
    }

    private void minimizeRoom() {
        // Mode 1 is set before handleEndLive so finishRoom opens the float window and onDestroy
        // keeps the engine.
        addDisposable(io.reactivex.Observable.just(new OnlineChecker(this).check()).subscribe(granted -> {
            if (granted) {
                if (LiveManager.INSTANCE.isInCall()) {
                    ToastUtilsKt.showToast(R.string.live_minimize_failed_calling);
                    return;
                }
                floatWindowMode = 1;
                handleEndLive(false);
            } else {
                ToastUtilsKt.showToast(R.string.float_window_permission_got_fail_new);
            }
        }));
    }

    @Override
    public void showHeadphoneTip() {
        if (previewDelegate != null && interactiveView != null) {
            previewDelegate.showHeadphonePopup(interactiveView.getImgHeadphone());
        }
    }

    private void reportChatSent() {
        if (hasLiveModel()) {
            LiveHelper.reportChat(getLiveModel());
        }
    }

    public void onFollow(int followType) {
        String type;
        // Zero or more means the broadcaster was followed; a negative value means another user was
        // followed, logged as "follow_user" with follow_type 1.
        if (followType >= 0) {
            if (hasLiveModel()) {
                LiveManager.INSTANCE.getLiveModel().isFollow = true;
            }
            LiveRoomChatDelegate.followGuideEnabled = false;
            if (userInfoDelegate != null) {
                userInfoDelegate.hideFollowButton();
            }
            if (!UserManager.INSTANCE.isGuest()) {
                RoomMessageSender sender = CallSignalManager.INSTANCE.getMessageSender();
                if (sender != null) {
                    sender.sendFollowMessage(new TypedResponseHandler() {
                        @Override
                        public void onFailure(int code, String msg) {
                        }

                        @Override
                        public void onResponse(SMGatewayResponse response) {
                        }
                    });
                }
            }
            type = "follow_broadcaster";
        } else {
            type = "follow_user";
            followType = 1;
        }
        Map<String, Object> map = new HashMap<>();
        // song_id is the id of the song now playing, or 0 when none plays.
        map.put("song_id", RoomSongManager.INSTANCE.getPlayingSong() != null
                ? RoomSongManager.INSTANCE.getPlayingSong().id : Integer.valueOf(0));
        map.put("follow_type", followType);
        LogBypassBean bypassBean = LiveManager.INSTANCE.getLogBypass();
        if (bypassBean != null) {
            bypassBean.fillMap(map);
        }
        LiveWatchLogger.INSTANCE.logEvent("live_room", type, map, getSource());
    }

    public void refreshFollow() {
        if (userInfoDelegate != null) {
            userInfoDelegate.loadFollowState();
        }
    }

    private void showBanConfirmDialog(UserInfo userInfo) {
        if (!ActivityHelper.isActivityFinishing(this)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // Confirming kicks the user and, on success, sends a CommonMessage of type 1 with the
            // user's id and short nickname; the send result is not handled.
            builder.content(ResourceUtils.getString(R.string.live_banconfirm, userInfo.nickName));
            builder.negativeText(ResourceUtils.getString(R.string.CANCEL));
            builder.positiveText(ResourceUtils.getString(R.string.yes));
            builder.onPositive((dialog, action) -> {
                RoomMessageSender sender = CallSignalManager.INSTANCE.getMessageSender();
                if (sender != null) {
                    sender.kickRoomUser(userInfo.uid, new TypedResponseHandler() {
                        @Override
                        public void onResponse(SMGatewayResponse response) {
                            CommonBean data = new CommonBean(String.valueOf(userInfo.uid), userInfo.getShortNickName());
                            CommonMessage message = new CommonMessage(1, JsonUtils.toJson(data));
                            RoomMessageSender messageSender = CallSignalManager.INSTANCE.getMessageSender();
                            if (messageSender != null) {
                                messageSender.sendCommonMessage(message, null);
                            }
                            if (AppConfig.INSTANCE.isDebugMode()) {
                                Logger2.d(logTag, "showKickUserDialogTip CommonMessage->" + JsonUtils.toJson(message));
                            }
                        }

                        @Override
                        public void onFailure(int code, String messageError) {
                            // Only failure code 102003 shows a toast; other failures are silent.
                            if (code == 102003) {
                                ToastUtilsKt.showToast(R.string.room_kick_user_been_protected);
                            }
                        }
                    });
                }
            });
            builder.show();
        }
    }

    private void onClickDialogUserAvatar(String uid) {
        // During a call, the profile only opens after a tip confirms leaving; 300 ms later the
        // room finishes.
        if (!LiveManager.INSTANCE.isInCall()) {
            if (LiveManager.INSTANCE.isPublisher()) {
                openProfile(uid);
            } else {
                try {
                    tryMinimize(uid);
                } catch (Exception e) {
                    floatWindowMode = -1;
                }
            }
        } else {
            LiveProfileTipDialog.showEnterProfileDialog(this, (dialog, action) -> {
                mainHandler.postDelayed(() -> finishAfterAvatar(uid), 300L);
            });
        }
    }

    private void finishAfterAvatar(String uid) {
        try {
            // End type 5 marks leaving for a profile, the same as the profile event in
            // regGotoProfileEvent.
            if (getLiveModel() != null) {
                getLiveModel().setEndType(5);
            }
            openProfile(uid);
            AppLogger.log(logTag, "activity finish onClickDialogUserAvatar");
            finishRoom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserPage(String uid) {
        LiveNavigator.openUserPage(this, uid);
    }

    private void openChat(String uid) {
        LiveNavigator.openChat(this, uid);
    }

    private void resumeVideo() {
        // Resumes whichever side exists: the viewer stream or the publisher.
        if (roomVideo != null) {
            roomVideo.resumeStreaming();
        }
        if (publisher != null) {
            publisher.resume();
        }
    }

    private void pauseVideo() {
        if (roomVideo != null) {
            roomVideo.stopStreaming();
        }
        if (publisher != null) {
            publisher.pause();
        }
    }

    private void registerPhoneStateReceiver() {
        try {
            // Registered once per activity; the filter uses Integer.MAX_VALUE as its priority.
            if (!receiverRegistered) {
                phoneStateReceiver = new PhoneStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                filter.setPriority(Integer.MAX_VALUE);
                registerReceiver(phoneStateReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterPhoneStateReceiver() {
        // The call state listener is removed with LISTEN_NONE before the receiver is unregistered.
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = null;
        }
        if (receiverRegistered) {
            try {
                unregisterReceiver(phoneStateReceiver);
                receiverRegistered = false;
                phoneStateReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfirm() {
        // the permission page's allow: the system asks for the camera and microphone
        if (permissionManager != null) {
            permissionManager.retryPermissions();
        }
        if (permissionDelegate != null) {
            permissionDelegate.requestPermissions();
        }
    }

    @Override
    public void onCancel() {
        // Cancel only removes the permission pages; neither path finishes the activity here.
        if (permissionManager != null) {
            permissionManager.removePermissionFragment();
        }
        if (permissionDelegate != null) {
            permissionDelegate.removePermissionFragment();
        }
    }

    private void showErrorDialog(String msg) {
        if (ActivityHelper.isActivityFinishing(this)) {
            return;
        }
        // OK finishes the room; the dialog cannot be cancelled, so OK is the only way out.
        AlertDialog alert = DialogUtils.createDialog(this, "", msg, getString(R.string.OK), (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            AppLogger.log(logTag, "activity finish by error dialog -- errmsg: " + msg);
            finishRoom();
        });
        if (alert != null && ActivityHelper.isActivityAlive(this)) {
            alert.setCancelable(false);
            alert.show();
        }
    }

    private void handleRoomUsers(List<UserInfo> users) {
        // An empty or null list leaves the admin status unchanged.
        if (users == null || users.isEmpty()) {
            return;
        }
        // The loop sets 0 when the current user is in the list and 1 when one of their roles is
        // the admin role; a user not in the list keeps the old status.
        int oldAdminStatus = LiveManager.INSTANCE.getAdminStatus();
        long uid = StringUtils.toLong(UserManager.INSTANCE.getUserId());
        for (UserInfo user : users) {
            if (user.uid == uid) {
                LiveManager.INSTANCE.setAdminStatus(0);
                if (user.roles != null) {
                    for (Integer roleId : user.roles) {
                        if (roleId == KTVMemberRole.Admin.getId()) {
                            LiveManager.INSTANCE.setAdminStatus(1);
                            break;
                        }
                    }
                }
                break;
            }
        }
        // A -1 before the list means this was the first assignment, so no toast or event follows.
        if (oldAdminStatus == -1) {
            return;
        }
        int newAdminStatus = LiveManager.INSTANCE.getAdminStatus();
        showAdminChange(oldAdminStatus != newAdminStatus, newAdminStatus == 1);
    }

    private void showAdminChange(boolean change, boolean admin) {
        // Example: old 0, new 1 gives change true and admin true, so the promotion toast shows;
        // LiveDummyEvent is posted for every audience call, changed or not.
        if (!LiveManager.INSTANCE.isPublisher()) {
            if (change) {
                if (admin) {
                    ToastUtilsKt.showLongToast(R.string.party_promoted_to_admin);
                } else {
                    ToastUtilsKt.showLongToast(R.string.party_canceled_to_admin);
                }
            }
            RxBus.getInstance().post(new LiveDummyEvent());
        }
    }

    private void showBannedDialog(long millis) {
        if (!ActivityHelper.isActivityFinishing(this)) {
            String message;
            // A positive time is formatted as a local date and minute; 0 or less gives the banned
            // forever text.
            if (millis > 0L) {
                String strDate = DateUtils2.formatLocal(millis, DateFormatType.YYYY_MM_DD_HH_MM.getValue());
                message = ResourceUtils.getString(R.string.live_room_host_notify_banned_till_date, strDate);
            } else {
                message = ResourceUtils.getString(R.string.live_room_host_nofity_banned_forever);
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(message);
            builder.positiveText(ResourceUtils.getString(R.string.live_confirm));
            builder.onPositive((dialog, action) -> {
                dialog.dismiss();
            });
            builder.show();
            // The ban text also goes into chat as a RoomChatMsgBean with type 200, sent as message
            // 1002.
            RoomChatMsgBean chat = new RoomChatMsgBean();
            chat.chatType = 200;
            chat.chatContent = message;
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = chat;
            sendRoomMessage(msg);
        }
    }

    public LiveEngine getPreviewController() {
        return liveEngine;
    }

    public void showSliderGuide() {
        // The guide is shown once: the preference flag is cleared right after the fragment is
        // added.
        if (AppPreferences.instance.isNeedShowSliderChangeLiveRoomGuide()) {
            KeyboardUtils.hideKeyboard(this);
            if (sliderGuideFragment == null) {
                sliderGuideFragment = SliderChangeRoomGuideFragment.newInstance(getString(R.string.live_slider_change_room_tips_text));
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit);
                ft.add(R.id.fragment_container, sliderGuideFragment);
                // On the back stack, so onBackPressed can pop it.
                ft.addToBackStack((String) null);
                ft.commitAllowingStateLoss();
                AppPreferences.instance.setNeedShowSliderChangeLiveRoomGuide(false);
            }
        }
    }

    public LikeLayout getLikeLayout() {
        if (interactiveView == null) {
            return null;
        }
        return interactiveView.likeLayout;
    }

    public void checkAppUpgrade() {
        // No upgrade check without a positive live id.
        if (getLiveId() <= 0L) {
            return;
        }
        ApiSubscriber<AppUpgradeInfoBean> subscriber = new ApiSubscriber<AppUpgradeInfoBean>() {
            @Override
            public void onData(AppUpgradeInfoBean dataBean) {
                if (AppConfig.INSTANCE.isDebugMode()) {
                    Logger2.i(logTag, "AppUpgradeInfoBean=" + JsonUtils.toJson(dataBean));
                }
                if (!TextUtils.isEmpty(dataBean.upgrade_msg)) {
                    showUpgradeDialog(dataBean);
                }
            }

            @Override
            public void showError(int errCode, String msg) {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFinish() {
            }
        };
        OnlineApiClient.INSTANCE.getApi().getAppUpgradeInfo("live", getLiveId())
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }

    private void showUpgradeDialog(AppUpgradeInfoBean dataBean) {
        if (ActivityHelper.isActivityAlive(this) && !TextUtils.isEmpty(dataBean.upgrade_msg)) {
            try {
                // is_link true gives a single OK that opens the store and finishes the activity,
                // without cancel; otherwise OK and cancel are offered and the dialog can be
                // cancelled.
                if (dataBean.is_link != null && dataBean.is_link) {
                    upgradeDialog = DialogUtils.createDialog(this, "", dataBean.upgrade_msg,
                            ResourceUtils.getString(R.string.OK),
                            (dialog, which) -> {
                                if (upgradeDialog != null) {
                                    upgradeDialog.dismiss();
                                    upgradeDialog = null;
                                }
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                AppLogger.log(logTag, "updateVersion model link to finish");
                                finish();
                            });
                    if (upgradeDialog != null) {
                        upgradeDialog.setCancelable(false);
                    }
                } else {
                    upgradeDialog = DialogUtils.createDialog(this, "", dataBean.upgrade_msg,
                            ResourceUtils.getString(R.string.OK),
                            (dialog, which) -> {
                                if (upgradeDialog != null) {
                                    upgradeDialog.dismiss();
                                    upgradeDialog = null;
                                }
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                AppLogger.log(logTag, "updateVersion model msg to finish");
                                finish();
                            },
                            ResourceUtils.getString(R.string.cancle),
                            (dialog, which) -> {
                                if (upgradeDialog != null) {
                                    upgradeDialog.dismiss();
                                    upgradeDialog = null;
                                }
                            });
                    if (upgradeDialog != null) {
                        upgradeDialog.setCancelable(true);
                    }
                }
                if (upgradeDialog != null) {
                    upgradeDialog.show();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void loadUserProfile() {
        // The broadcaster's profile is stored in LiveManager; errors are ignored.
        ApiSubscriber<UserProfileBean> subscriber = new ApiSubscriber<UserProfileBean>() {
            @Override
            public void onData(UserProfileBean dataBean) {
                LiveManager.INSTANCE.setUserProfile(dataBean);
            }

            @Override
            public void showError(int errCode, String msg) {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFinish() {
            }
        };
        LiveApiRepository.INSTANCE.getUserProfile(String.valueOf(getBroadcasterId()))
                .compose(RxCache.passThroughTransformer()).subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }

    public boolean isRoomIdle() {
        // Idle needs window focus, no gift panel, the interactive page, no call or application,
        // the audience role and no visible dialog fragment; the first failing check returns false.
        if (!hasWindowFocus()) {
            return false;
        }
        if (giftPresenter != null && giftPresenter.isGiftPanelShowing()) {
            return false;
        }
        if (roomViewPager != null && roomViewPager.getCurrentItem() != 1) {
            return false;
        }
        return !LiveManager.INSTANCE.isInCall() && !LiveManager.INSTANCE.isCallApplied()
                && !LiveManager.INSTANCE.isPublisher()
                && !isOverlayShowing();
    }

    /** Whether a dialog of the room (a card, a panel) stands over it. */
    private boolean isOverlayShowing() {
        // Only dialog fragments that are visible count; hidden ones do not block idleness.
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof androidx.fragment.app.DialogFragment && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "live_room";
    }

    /**
     * Each broadcast only makes sure the call state listener exists; the pause and resume are done
     * by that listener.
     */
    private class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.d(logTag, "onReceive: ACTION_PHONE_STATE_CHANGED");
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Created once; later broadcasts find the listener already set and do nothing.
            if (tm != null && phoneStateListener == null) {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String phoneNumber) {
                        super.onCallStateChanged(state, phoneNumber);
                        // OFFHOOK pauses once per call; IDLE resumes the video and allows the next
                        // pause.
                        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            if (!callInProgress) {
                                callInProgress = true;
                                pauseVideo();
                            }
                        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                            resumeVideo();
                            callInProgress = false;
                        }
                    }
                };
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    class QuitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A broadcaster in PK is asked to quit the PK first; anyone else goes through
            // closeRoom.
            if (LivePkManager.Companion.getInstance().isPkInProgress() && LiveManager.INSTANCE.isPublisher()) {
                showPkQuitDialog();
                return;
            }
            closeRoom();
        }
    }
}
