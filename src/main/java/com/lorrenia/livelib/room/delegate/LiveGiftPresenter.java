/*
 * Connects a live room's gift sending and gift playback to the room's message loop. The inner
 * GiftPanel sends gifts to the room creator and plays them through an animation manager. That
 * manager is built from a ViewStub the first time it is needed. A separate LiveGiftSender handles
 * the quick gift: its countdown circle queues taps and sends them, and the sender is rebuilt
 * whenever the cached "live" gift changes. handleMessage routes room messages to these parts. An
 * anchor-task completion animation is held back while a gift animation runs, through the
 * pending-task fields and consumePendingTask. onViewCreated must run before messages arrive, and
 * destroy tears the parts down in a set order.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.ViewExtKt;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.config.AppConfig;
import com.lorrenia.live.recharge.RechargeHelper;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.RechargeDialogConfig;
import com.lorrenia.live.module.gift.event.GiftChangeEvent;
import com.lorrenia.live.module.gift.manager.GiftPlayManager;
import com.lorrenia.live.module.gift.view.GiftBigPlayView;
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView;
import com.lorrenia.live.module.gift.view.GiftSelectorView;
import com.lorrenia.live.module.gift.view.select.GiftSendCircleView;
import com.lorrenia.live.widget.video.MovieAnimView;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveAnchorTaskBean;
import com.lorrenia.livelib.event.LiveLabel;
import com.lorrenia.livelib.room.LiveRoomActivity;
import com.lorrenia.livelib.room.dialog.GiftInfoPresenter;
import com.lorrenia.livelib.room.gift.LiveGiftSender;
import com.lorrenia.livelib.room.pk.LivePkManager;
import com.lorrenia.livelib.room.task.AnchorTaskAnimHelper;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.quasato.general.gift.GiftSendPresenter;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse;
import com.lorrenia.quasato.online.effects.RoomSongManager;
import com.lorrenia.quasato.online.fragment.redenvelope.RedEnvelopeDialog;
import com.lorrenia.quasato.online.gift.GiftPlayListener;
import com.lorrenia.quasato.online.party.OnlineStore;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the recharge listener for its own GiftPanel, so recharge configs raised while sending
 * come back to onRechargeConfig.
 */
public class LiveGiftPresenter extends LiveRoomPresenter implements GiftSendPresenter.RechargeDialogListener {
    /**
     * Quick-gift dialog created by message 2009; it is dismissed on any LiveLabel event and on
     * destroy but never set back to null.
     */
    GiftInfoPresenter giftDialog;
    private GiftPanel giftPanel;
    private static final String TAG = LiveGiftPresenter.class.getSimpleName();
    /**
     * Stays null until a cached "live" gift exists, and is replaced each time a GiftChangeEvent
     * arrives.
     */
    private LiveGiftSender giftManager;
    private TextView taskCompleteText;
    private GiftSendCircleView sendCircleView;
    private MovieAnimView animView;
    /**
     * Set when a task-complete message (104) arrives while a gift animation is running;
     * consumePendingTask reads and clears it.
     */
    private boolean hasPendingTask;
    /**
     * Comes from msg.arg1 of that message and is used as the task value in the completion text.
     */
    private int pendingTaskValue;
    private LiveAnchorTaskBean pendingTask;

    public LiveGiftPresenter(Activity host, LiveRoomCallback callback) {
        super(host, callback);
    }

    @Override
    public void onViewCreated(View root) {
        super.onViewCreated(root);
        // The stub is not inflated here; GiftPanel inflates it the first time it needs its
        // animation views.
        ViewStub stub = findView(R.id.layout_giftplay_viewstub);
        sendCircleView = findView(R.id.send_circle_view);
        initGiftPanel(stub);

        // These views are looked up on the whole activity rather than the presenter's root, and
        // showAnchorTaskComplete checks them for null before using them.
        animView = activity.findViewById(R.id.room_video_anim_view);
        taskCompleteText = activity.findViewById(R.id.live_tv_anchor_task_complete_describe);

        // When no "live" gift is cached this does nothing, so the quick-gift sender stays null
        // until a GiftChangeEvent arrives.
        initGiftManager();


        // A change of the cached gift rebuilds the quick-gift sender so it sends the new gift.
        addDisposable(RxBus.getInstance().toObservable(GiftChangeEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe((c) -> {onGiftChangeEvent(c);}));

        // Any LiveLabel event closes an open quick-gift dialog.
        addDisposable(RxBus.getInstance().toObservable(LiveLabel.class)
        .compose(RxCache.passThroughTransformer())
                .subscribe((c) -> {onRoomEvent(c);}));
    }

    private void onGiftChangeEvent(GiftChangeEvent event) throws Exception {
        initGiftManager();
    }

    private void onRoomEvent(LiveLabel event) throws Exception {
        if (giftDialog != null){
            giftDialog.dismiss();
        }
    }

    /**
     * Rebuilds the quick-gift sender from the cached "live" gift. If nothing is cached, it returns
     * before touching the old sender, so the current one keeps working.
     */
    private void initGiftManager() {
        GiftInfoModel cachedGift = LiveGiftCache.getCachedGift("live");
        if (cachedGift == null) return;
        // Gifts the old sender has queued are sent before it is replaced, so taps are not dropped
        // by the swap.
        if (giftManager != null) {
            giftManager.flushGifts();
            // release() cancels the sender's requests: a send still on its way finishes first.
            if (!AppConfig.holder.getSending()) giftManager.release();
        }
        // The play listener reads the giftPanel and giftManager fields when it runs, not when it
        // is built, so it always reaches the current instances and does nothing after destroy
        // clears them.
        giftManager = new LiveGiftSender(activity, new GiftPlayListener() {
            @Override
            public void onGiftPlay(GiftPlayModel model) {
                if (giftPanel != null) {
                    giftPanel.playGift(model);
                }
            }

            @Override
            public void onAnimationEnd() {
                // Resets the circle's position and maximum before counting starts again, so each
                // quick-gift animation starts the countdown from the same state.
                sendCircleView.setTranslationY(0);
                sendCircleView.setMax(GiftSendCircleView.DEFAULT_MAX);
                sendCircleView.setCallBack(new GiftSendCircleView.GiftSendCircleCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSend() {
                        // Each tap on the circle queues the quick gift once more.
                        if (giftManager != null) {
                            giftManager.onGiftClick();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The circle ran out: the queued gifts are sent.
                        if (giftManager != null) {
                            giftManager.flushGifts();
                        }
                    }
                });
                sendCircleView.startCounting();
            }
        }, cachedGift, getRoomProxy(), this);
    }

    private void initGiftPanel(ViewStub stub) {
        // On success the static chat share-guide flag is switched off for the room. On failure the
        // error is reported together with the gift id, the module, the code and the message.
        giftPanel = new GiftPanel(activity, stub, new GiftSendPresenter.GiftSendListener() {
            @Override
            public void onGiftSendSucceeded() {
                LiveRoomChatDelegate.shareGuideEnabled = false;
            }

            @Override
            public void onGiftSendFailed(int giftId, int code, String error) {
                // The report is wrapped so that an exception thrown while reporting is printed and
                // does not escape the send callback.
                try {
                    Map map = new HashMap<>();
                    map.put("giftId", giftId);
                    map.put("module", "live");
                    map.put("code", code);
                    map.put("message", error);

                    // The second argument joins code and error with a dash; for example, code 500
                    // with error "timeout" gives "500-timeout".
                    AppRouter.reportError(String.valueOf("1050" + "01003"), code + "-" + error, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        giftPanel.setRechargeListener(this);
    }


    @Override
    public void destroy() {
        // The sender is released and cleared first, so circle callbacks arriving afterwards see
        // null and do nothing.
        if (giftManager != null) {
            giftManager.release();
            giftManager = null;
        }

        if (giftDialog != null){
            giftDialog.dismiss();
        }

        super.destroy();

        // The panel is released after super.destroy. Clearing the activity last makes GiftPanel's
        // sendPendingGifts and sendPropsToBackpack return early from then on.
        if (giftPanel != null) {
            giftPanel.release();
        }
        giftPanel = null;

        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Red-envelope settings delivered by messages 89 and 92 and passed to RedEnvelopeDialog when
     * the gift selection changes. They stay null and false until those messages arrive.
     */
    private RpEnvelopConfigResponse rpEnvelopConfig = null;
    private boolean autoSendEnabled = false;

    /**
     * Dispatches room messages by msg.what; values not listed here are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 18:
                // Pauses the animation queue through showGiftPanel, then hides the panel if it is
                // open.
                if (giftPanel != null) {
                    giftPanel.showGiftPanel();
                    if (giftPanel.isPanelShowing()) {
                        giftPanel.hideGiftPanel();
                    }
                }
                break;
            case 7002:
                // Resumes the animation queue, hides the panel if it is open, and, while live with
                // an animation view present, removes the anchor-task text and animation.
                startGiftPlay();
                if (isGiftPanelShowing()) {
                    clearGiftPlay();
                }
                if(isLiving() && animView != null){
                    hideAnchorTaskView();
                }
                break;

            // Falls through into 92. With a RpEnvelopConfigResponse as obj, the Boolean check
            // below fails, so the config is stored and autoSendEnabled keeps its value; only a
            // Boolean obj changes the flag.
            case 89:
                if (msg.obj != null && msg.obj instanceof RpEnvelopConfigResponse) {
                    rpEnvelopConfig = (RpEnvelopConfigResponse) msg.obj;
                }
                // fall through
            case 92:
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    autoSendEnabled = (boolean) msg.obj;
                }
                break;
            case 2001:
                // Opens the panel, checking login first, and records the watch time and gold
                // balance at the moment it opens.
                if (giftPanel != null) {
                    giftPanel.checkLoginAndOpen();
                    Map<String, Object> params = new HashMap<>();
                    params.put("watch_time", getLiveModel().getLiveTime());
                    params.put("balance", AppConfig.holder.getGoldBalance());
                    trackEvent("live_room", "gift_detail", params);
                }
                break;
            case 2002:
                if (giftPanel != null) {
                    giftPanel.hideGiftPanel();
                }
                break;
            case 2004: {
                // Only models that carry a sending user are queued for playback.
                if (msg.obj != null && msg.obj instanceof GiftPlayModel) {
                    GiftPlayModel model = (GiftPlayModel) msg.obj;
                    if (model.fromUser != null && giftPanel != null) {
                        giftPanel.playGift(model);
                    }
                }
                break;
            }
            case 2009:
                // With the "don't remind" flag set and a sender present, the tap goes straight to
                // the sender and no dialog is shown. Otherwise control falls to the dialog path
                // below.
                if (OnlineStore.INSTANCE.isQuickSendGiftNotRemind()) {
                    if (giftManager != null) {
                        giftManager.onGiftClick();
                        break;
                    }
                }
                GiftInfoModel cachedGift = LiveGiftCache.getCachedGift("live");
                // Shown only when both a sender and a cached gift exist. Showing while allowing
                // state loss keeps the call from failing if the activity has already saved its
                // state.
                if (giftManager != null && cachedGift != null) {
                    giftDialog = new GiftInfoPresenter(cachedGift, giftManager);
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    ViewExtKt.showAllowingStateLoss(giftDialog, fragmentActivity.getSupportFragmentManager(), null);
                    GiftInfoModel giftModel = LiveGiftCache.getCachedGift("live");
                    // Returns from handleMessage; since this is the last step of the case, the
                    // result is the same as the break.
                    if (giftModel == null) return;
                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("gift_id", giftModel.gift_id);
                    trackExpose("live_entertainment", "fast_gift_show", extraData);
                }
                break;
            case 104:
                // When the panel is missing, the task message is dropped. While a gift animation
                // runs, the task is stored, replacing any earlier pending one, so only the latest
                // is shown.
                if(msg.obj instanceof LiveAnchorTaskBean){
                    if(giftPanel != null){
                        if(giftPanel.isAnimating()){
                            hasPendingTask = true;
                            pendingTaskValue = msg.arg1;
                            pendingTask = (LiveAnchorTaskBean) msg.obj;
                        }else{
                            // Gift animations are paused before the task animation starts;
                            // showAnchorTaskComplete resumes them in every outcome.
                            giftPanel.pauseGiftAnim();
                            showAnchorTaskComplete(msg.arg1, (LiveAnchorTaskBean) msg.obj);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Resumes the panel's animation queue (through showVipLimitDialog); does nothing before the
     * panel exists.
     */
    public void startGiftPlay() {
        if (giftPanel != null) {
            giftPanel.showVipLimitDialog();
        }
    }

    /**
     * Empties the animation queue through generateSendId.
     */
    public void pauseGiftPlay() {
        if (giftPanel != null) {
            giftPanel.generateSendId();
        }
    }

    /**
     * Also empties the animation queue, here through isMultiSeatGift.
     */
    public void stopGiftPlay() {
        if (giftPanel != null) {
            giftPanel.isMultiSeatGift();
        }

    }

    /**
     * Hides the gift panel without touching queued animations.
     */
    public void clearGiftPlay() {
        if (giftPanel != null) {
            giftPanel.hideGiftPanel();
        }
    }

    /**
     * Opens the panel after the login check, hides the soft keyboard, then logs the gift-list view
     * with the current gold balance.
     */
    public void openGiftPanel() {
        if (giftPanel != null) {
            giftPanel.checkLoginAndOpen();
            KeyboardUtils.hideKeyboard(activity);

            logGiftDetail();
        }
    }

    public boolean isGiftPanelShowing() {
        if (giftPanel != null) {
            return giftPanel.isPanelShowing();
        }
        return false;
    }

    /**
     * 进入礼物列表
     */
    private void logGiftDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("balance", AppConfig.holder.getGoldBalance());
        EventLogger.getInstance().logWithType("live_room", "show", "gift_detail", "", params);
    }

    /**
     * 礼物赠送
     */
    private void logGiftSent(int giftId, int combo, int code, String result) {
        // With no live model nothing is logged, so the later reads of getLiveModel can rely on a
        // model being present.
        if (getLiveModel() == null) return;
        // Code 10900 is logged as "not_enough_coins"; any other code keeps the caller's result
        // text.
        String logResult = (code == 10900) ? "not_enough_coins" : result;
        Map<String, Object> params = new HashMap<>();
        // A combo count of 1 or less logs "normal"; for example, combo 3 logs "combo".
        params.put("status", (combo > 1) ? "combo" : "normal");
        params.put("gift_id", giftId);
        params.put("code", code);
        params.put("result", logResult);
        // Logs the id of the song now playing in the room, or 0 when none is playing.
        params.put("song_id", RoomSongManager.INSTANCE.getPlayingSong() != null ? RoomSongManager.INSTANCE.getPlayingSong().id : 0);
        params.put("follow_state", getLiveModel().isFollow ? "followed" : "unfollow");
        params.put("work_type", 1);
        if (getLiveModel() != null) {
            params.put("live_id", String.valueOf(getLiveModel().live_id));
        }
        // Fields from the live manager's log bypass, when one exists, are added to the same map
        // before it is sent.
        LogBypassBean logBypass = LiveManager.INSTANCE.getLogBypass();
        if (logBypass != null) {
            logBypass.fillMap(params);
        }
        EventLogger.getInstance().logWithType("live_room", "send", "gift", "", params);
        // The same parameters are also written to the app log under the "gift" tag.
        AppLogger.info("gift", params.toString());
    }

    @Override
    public void onRechargeConfig(RechargeDialogConfig config) {
        // Copies the field into a local first, because destroy sets the field to null. The dialog
        // is shown only for a live LiveRoomActivity that has window focus; otherwise the config is
        // dropped.
        Activity activity = this.activity;
        if(!ActivityHelper.isActivityAlive(activity) || !(activity instanceof LiveRoomActivity))return;
        if(!((LiveRoomActivity)activity).hasWindowFocus()){
            return;
        }
        RechargeHelper.INSTANCE.showDialog(activity, config, 1);
    }

    /**
     * GiftSendPresenter set up for a live room. The recipient is always the room creator, several
     * scene and type values are fixed at 1, and the big-play callback is this panel.
     */
    private class GiftPanel extends GiftSendPresenter implements GiftBigPlayView.Callback {
        private ViewStub stub;


        @Override
        public String getPageSource() {
            return "";
        }

        @Override
        public long getSingingId() {
            return 0;
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }

        @Override
        public String getSourceId() {
            // The source id is the live id as text, or an empty string when there is no live
            // model.
            return getWorkId();
        }

        @Override
        public boolean isGiftPanelLocked() {
            return true;
        }

        @Override
        public int getRechargeScene() {
            return 1;
        }

        public GiftPanel(Activity activity, ViewStub stub, GiftSendListener listener) {
            super(activity, listener);
            this.stub = stub;
        }

        @Override
        public void sendSingleGift(GiftInfoModel model) {
            // Makes sure the animation views exist before the base class sends, so the gift can be
            // played once sent.
            refreshBackpack();
            super.sendSingleGift(model);
        }

        /**
         * Only after the base send reports success does it add the gifts' starlight and gold to
         * the live totals. For example, a gift with starlight 10 sent 3 times adds 30. It then
         * posts message 13 and, if the current user converts, message 80 with that user.
         */
        @Override
        public boolean sendGift(GiftInfoModel gift, int count) {
            refreshBackpack();
            boolean result = super.sendGift(gift, count);
            if (result) {
                GiftPlayModel model = new GiftPlayModel();
                model.gift = gift;
                model.count = count;
                model.fromUser = UserManager.Companion.getCurrentUser();
                if (model.gift != null) {
                    LiveManager.INSTANCE.addStarlight(model.gift.starlight * model.count);
                    LiveManager.INSTANCE.addGold(model.gift.gold * model.count);
                }
                sendLiveMessageWhat(13);
                UserInfo parseFromUserInfo = UserInfo.parseFromUserModel(UserManager.Companion.getCurrentUser());
                if (parseFromUserInfo != null) {
                    sendLiveMessage(80, parseFromUserInfo);
                }
            }
            return result;
        }

        @Override
        public void onGiftSelectionChanged(GiftInfoModel currentGift) {
            super.onGiftSelectionChanged(currentGift);
            // The red-envelope dialog needs a fragment manager, so nothing is shown unless the
            // activity is a FragmentActivity.
            if (activity == null || !(activity instanceof FragmentActivity)) return;
            ArrayList<UserInfo> users = openRechargePage();
            RedEnvelopeDialog.show(
                    ((FragmentActivity) activity).getSupportFragmentManager(),
                    rpEnvelopConfig,
                    autoSendEnabled,
                    users, "" + LiveGiftPresenter.this.getLiveId(),
                    1
            );

        }

        /**
         * Returns a one-element list holding the live creator converted to UserInfo; it reads the
         * live manager's model directly.
         */
        private ArrayList<UserInfo> openRechargePage() {
            ArrayList<UserInfo> users = new ArrayList<UserInfo>();
            UserInfo userInfo = UserInfo.parseFromUserModel(LiveManager.INSTANCE.getLiveModel().creator);
            users.add(userInfo);
            return users;
        }

        @Override
        public void sendPendingGifts() {
            if (LiveGiftPresenter.this.activity == null) return;
            // Posts one message totalling the pending gifts before the base class sends them. The
            // total is the first entry's count times the list size; for example, 4 pending entries
            // whose first count is 2 give 8. The message is posted only when the first entry
            // targets the creator.
            if (pendingGifts != null && !pendingGifts.isEmpty()) {
                GiftPlayModel giftPlayModel = pendingGifts.get(0);
                int sum = pendingGifts.size() * giftPlayModel.count;
                if (giftPlayModel.toUserId == getToUserId()) {
                    sendLiveMessage(1005, sum, 0, giftPlayModel);
                }
                super.sendPendingGifts();
            }
        }

        @Override
        public void sendPropsToBackpack(GiftInfoModel gift) {
            // The base class runs first. After destroy has cleared the activity, no room message
            // is posted; otherwise a single-count play model for the creator is built and
            // announced.
            super.sendPropsToBackpack(gift);
            if (LiveGiftPresenter.this.activity == null) return;
            GiftPlayModel model = new GiftPlayModel();
            model.gift = gift;
            model.count = 1;
            model.fromUser = UserManager.Companion.getCurrentUser();
            model.toUserId = getToUserId();
            model.workId = getWorkId();
            model.toSubUserId = getToSubUserId();
            model.singingId = getSingingId();
            if (model.toUserId == getToUserId()) {
                sendLiveMessage(1005, 1, 0, model);
            }
        }

        @Override
        public void playGiftAnimation(GiftPlayModel model) {
            playGift(model);
            if (model.toUserId == getToUserId()) {
                sendLiveMessage(1005, 1, 0, model);
                if (model.gift != null) {
                    LiveManager.INSTANCE.addStarlight(model.gift.starlight * model.count);
                    LiveManager.INSTANCE.addGold(model.gift.gold * model.count);
                }
                sendLiveMessageWhat(13);
                UserInfo parseFromUserInfo = UserInfo.parseFromUserModel(UserManager.Companion.getCurrentUser());
                if (parseFromUserInfo != null) {
                    sendLiveMessage(80, parseFromUserInfo);
                }
            }
        }

        @Override
        public long getToUserId() {
            // Parses the creator's userID to a long, giving 0 when there is no live model or
            // creator; getToSubUserId and getExpCardTargetId yield the same value.
            return getLiveModel() != null && getLiveModel().creator != null ? StringUtils.toLong(getLiveModel().creator.userID) : 0L;
        }

        @Override
        public long getExpCardTargetId() {
            return getToUserId();
        }

        @Override
        public String getWorkId() {
            return getLiveModel() != null ? String.valueOf(getLiveModel().live_id) : "";
        }

        @Override
        public String getSourceTag() {
            // Tags sends with the id of the PK that is running, as reported by LivePkManager.
            return LivePkManager.Companion.getInstance().getStartedPkId();
        }

        @Override
        public UserModel getToUser() {
            // Looks the creator up in the gateway's user cache by the id from getToUserId and
            // converts the result to a UserModel.
            return UserInfo.parseFromUserInfo(SmGatewayManager.getInstance().getUserInfo(getToUserId()));
        }

        @Override
        public long getToSubUserId() {
            return getLiveModel() != null && getLiveModel().creator != null ? StringUtils.toLong(getLiveModel().creator.userID) : 0L;
        }

        @Override
        public int getGiftScene() {
            return 1;
        }

        @Override
        public int getRoomType() {
            return 1;
        }

        @Override
        public void logGiftSend(int giftId, int combo, int code, String result) {
            logGiftSent(giftId, combo, code, result);
        }

        @Override
        public int page() {
            return 1;
        }

        @Override
        public void onViewAttached(GiftSelectorView view) {
            super.onViewAttached(view);
            view.setSource("LIVE");
        }

        @Override
        public void release() {
            // Sets this panel as the big-play callback again before the base release runs.
            if (giftAnimManager != null) {
                giftAnimManager.setBigPlayCallback(this);
            }
            super.release();
        }

        private void refreshBackpack() {
            // The null check means the stub is inflated only on the first call, which matters
            // because a ViewStub can be inflated only once. The panel is then both the event
            // callback and the big-play callback of the new manager.
            if (giftAnimManager == null) {
                View root = stub.inflate();
                GiftRealtimePlayView realtimePlayView = root.findViewById(R.id.live_gift_realtime_play_view);
                GiftBigPlayView bigPlayView = root.findViewById(R.id.live_gift_big_play_view);
                giftAnimManager = new GiftPlayManager()
                        .setRealtimeView(realtimePlayView)
                        .setBigPlayView(bigPlayView);
                giftAnimManager.setEventCallback(this);
                giftAnimManager.setBigPlayCallback(this);
            }
        }

        /**
         * Only pauses the animation queue and does nothing before the views are inflated;
         * handleMessage 18 relies on this before hiding the panel.
         */
        public void showGiftPanel(){
            if(giftAnimManager != null){
                giftAnimManager.pause();
            }
        }

        public void playGift(GiftPlayModel model){
            // Inflates the views on first use, so a gift arriving before any send still gets
            // played.
            refreshBackpack();
            if(giftAnimManager != null){
                giftAnimManager.enqueue(model);
            }
        }

        /**
         * Resumes the animation queue.
         */
        public void showVipLimitDialog(){
            if(giftAnimManager != null){
                giftAnimManager.resume();
            }
        }

        /**
         * Clears the animation queue.
         */
        public void generateSendId(){
            if(giftAnimManager != null){
                giftAnimManager.clear();
            }
        }

        public void isMultiSeatGift(){
            if(giftAnimManager != null){
                giftAnimManager.clear();
            }
        }

        @Override
        public boolean consumePendingTask() {
            // The flag is cleared before the task is shown, so a stored task is shown at most
            // once. Returns true only when its completion animation actually starts.
            if(hasPendingTask){
                hasPendingTask = false;
                return showAnchorTaskComplete(pendingTaskValue, pendingTask);
            }
            return false;
        }
    }

    private boolean showAnchorTaskComplete(int taskValue, LiveAnchorTaskBean taskInfo){
        // Without both views, or below API 21, no task animation plays. Message 105 is posted and
        // gift animations resume so they are not left paused.
        if(animView == null || taskCompleteText == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            sendLiveMessageWhat(105);
            if(giftPanel != null){
                giftPanel.resumeGiftAnim();
            }
            return false;
        }

        String finishAnim = taskInfo.getFinishAnimation();
        String filePath = AnchorTaskAnimHelper.INSTANCE.getAnimationPath(finishAnim);
        // When the animation file is missing locally, a download is started for later and the same
        // fallback runs; this task is not shown.
        if(!FileUtils.exists(filePath)){
            sendLiveMessageWhat(105);
            AnchorTaskAnimHelper.INSTANCE.downloadAnimation(taskInfo);
            if(giftPanel != null){
                giftPanel.resumeGiftAnim();
            }
            return false;
        }

        // The text is filled with the creator's name, the task value and the task label, then
        // faded in over 400 ms once the animation is ready.
        String completeTip = ResourceUtils.getString(R.string.live_anchor_task_complete_describe,
                LiveManager.INSTANCE.getCreatorName(), taskValue, ResourceUtils.getString(R.string.live_task));
        taskCompleteText.setText(completeTip);

        animView.play(filePath, new MovieAnimView.PlayCallback() {
            @Override
            public void onReady() {
                taskCompleteText.setVisibility(View.VISIBLE);
                ViewExtKt.animateAlpha(taskCompleteText, 0.0F, 1.0F, 400L);
            }

            @Override
            public void onFinish() {
                // Gift animations stay paused until the task animation finishes. Only then are
                // they resumed and message 105 posted, so the true return above means the pause is
                // still held.
                taskCompleteText.setVisibility(View.GONE);
                if(giftPanel != null){
                    giftPanel.resumeGiftAnim();
                }
                sendLiveMessageWhat(105);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
        return true;
    }

    /**
     * Hides the completion text and releases the animation view; only animView is checked by the
     * caller in handleMessage.
     */
    private void hideAnchorTaskView(){
        taskCompleteText.setVisibility(View.GONE);
        animView.release();
    }
    /**
     * Gives the same answer as isGiftPanelShowing.
     */
    public boolean isGiftPanelActive() {
        return giftPanel != null && giftPanel.isPanelShowing();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Gifts still queued are sent as the room hides.
        if(giftManager != null){
            giftManager.flushGifts();
        }
    }
}
