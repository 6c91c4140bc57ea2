/*
 * Runs the barrage and effect layer of a live room: on-screen barrages, gift runways, system
 * messages, entry effects, guardian notices, server-wide announcements, and sending a paid
 * barrage. The views sit in a ViewStub that ensureDanmuViewInflated inflates the first time any
 * path needs them. handleMessage dispatches room messages on msg.what to play calls on the
 * animation view. sendGift checks and deducts the balance through tempGold, sends the gift
 * request, and on success commits the balance, posts a chat event and plays the user's own
 * barrage. Clicking a runway or system message opens another room through a deeplink, and destroy
 * stops subscriptions and clears the views.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.config.AppConfig;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.response.SendGiftResponse;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.live.network.GiftRepository;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.livelib.R;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.livelib.event.LiveChatSendEvent;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.online.bean.GiftBroadcast;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean;
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean;
import com.lorrenia.quasato.online.danmaku.DanmakuLayout;
import com.lorrenia.quasato.online.danmaku.manager.DanmakuManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.BroadcastAnnouncementCommand;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomBarrage;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.view.anim.danmu.DanMuAnimPlayView;
import com.lorrenia.quasato.online.view.anim.danmu.animview.BaseDanMuAnimView;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.EffectModel;
import com.lorrenia.quasato.user.model.UserModel;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomDanmuGiftPresenter extends LiveRoomPresenter {
    /**
     * Found in onViewCreated and inflated at most once; viewInflated records that it has been.
     */
    private ViewStub danmuViewStub;
    private DanmakuManager danmakuController;
    private boolean viewInflated = false;

    /**
     * Both stay null until the stub is inflated.
     */
    private DanMuAnimPlayView danMuAnimPlayView;
    private DanmakuLayout danmakuLayout;

    /**
     * The balance expected after the pending barrage gift. It is computed before the request,
     * reset from AppConfig on failure, and written back to AppConfig on success.
     */
    private long tempGold;
    /**
     * Holds the entry-effect subscriptions started by message 2, which destroy clears.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    public RoomDanmuGiftPresenter(Activity aty, LiveRoomCallback callback) {
        super(aty, callback);
        // Requests the balance when the presenter is built; sendGift later reads it from
        // AppConfig.holder.
        AppConfig.requestBalance();

    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        danmuViewStub = (ViewStub) findView(R.id.layout_danmu_viewstub);
        danmakuController = new DanmakuManager(null, activity);
        // The interceptor's answer depends only on LiveManager's danmaku filter flag and ignores
        // the gift text passed in.
        danmakuController.setInterceptor(RoomDanmuGiftPresenter::canShowDanmu);
    }

    private static boolean canShowDanmu(String gift) {
        return LiveManager.INSTANCE.isDanmakuFilterEnabled();
    }

    /**
     * A ViewStub can be inflated only once, so the flag keeps later calls from inflating it again.
     * Every play path calls this first.
     */
    private void ensureDanmuViewInflated() {
        if (!viewInflated && danmuViewStub != null) {
            View rootView = danmuViewStub.inflate();
            viewInflated = true;
            danMuAnimPlayView = (DanMuAnimPlayView) rootView.findViewById(R.id.danmu_anim_play_view);
            danMuAnimPlayView.setMDanMuSource(BaseDanMuAnimView.DanMuSource.LIVE);
            danMuAnimPlayView.setDanMuAnimListener(this::onDanMuAnim);
            danmakuLayout = rootView.findViewById(R.id.dmk_danmaku);
        }
    }

    /**
     * Type 3 is a gift-runway click and type 5 a system-message click; any other type is ignored.
     */
    private void onDanMuAnim(int type, DanMuAnimBean bean) {
        switch (type) {
            case 3://礼物跑道点击
                // Jumps only to a positive room owner that differs from the current host, and only
                // when room jumping is enabled.
                if (activity == null || bean.getGiftBroadcast() == null || bean.getGiftBroadcast().roomOwner <= 0 || bean.getGiftBroadcast().roomOwner == getHostIdLong() || !LiveManager.INSTANCE.isJumpRoomEnabled())
                    return;
                String deeplink = "imy://playlive?uid=%s&live_source=deeplink";
                deeplink = String.format(deeplink, bean.getGiftBroadcast().roomOwner);
                UrlRouter.INSTANCE.openUrl(activity, deeplink);
                break;
            case 5://系统消息点击
                if (bean == null || bean.getRoomSystemDanMuBean() == null) {
                    break;
                }
                RoomSystemDanmuBean danMuBean = bean.getRoomSystemDanMuBean();
                // Opening the room is posted to the Android main thread.
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(()->openRoomFromSystemDanmu(danMuBean));
                break;
        }
    }

    private void openRoomFromSystemDanmu(RoomSystemDanmuBean message) {
        Activity activity = this.activity;
        if (activity == null) return;
        // Opens only rooms with a positive third_id that is not the current host and that come
        // from a live source.
        if (message != null && message.getThird_id() > 0 && message.getThird_id() != getHostIdLong() && message.isFromLive()) {
            String deeplink = "imy://playlive?uid=%s&live_source=deeplink";
            deeplink = String.format(deeplink, message.getThird_id());
            UrlRouter.INSTANCE.openUrl(activity, deeplink);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void destroy() {
        // Disposing the subscriptions first stops queued entry effects from reaching the views,
        // which are then cleared and have their listener removed.
        if (compositeDisposable != null) compositeDisposable.clear();
        clearDanmu();
        disposeSubscription();
        if (danMuAnimPlayView != null) {
            danMuAnimPlayView.setDanMuAnimListener(null);
            danMuAnimPlayView = null;
        }
        super.destroy();
    }


    /**
     * Returns true once the request is issued, not when it succeeds. It returns false for a
     * destroyed activity, no live model, no configured barrage gift, or too little balance.
     */
    public boolean sendGift(String gift, Map<String, Long> replaceMap) {
        if (ActivityHelper.isActivityDestroyed(activity)) return false;
        if (getLiveModel() == null) return false;
        ensureDanmuViewInflated();
        GiftInfoModel gifInfoModel = LiveGiftCache.getDanmuGift();
        if (gifInfoModel == null) {
            return false;
        }
        tempGold = AppConfig.holder.getGoldBalance();
        Logger2.info(tag, "mTempGold=" + tempGold + "; danmuGift.gold="+ gifInfoModel.gold);
        // For example, a balance of 100 and a gift costing 120 shows the recharge dialog, logs
        // "balance_not_enough" and returns false.
        if (tempGold < gifInfoModel.gold) {
            showRechargeDialog();

            logGiftResult("balance_not_enough");
            return false;
        }
        // Deducted only locally here; AppConfig keeps the old balance until onSuccess stores
        // tempGold.
        tempGold -= gifInfoModel.gold;
        List<Long> ids = new ArrayList<>();
        // Collects the id of each replacement key found in the text; for example, {"@Ann": 42}
        // with "hi @Ann" gives ids [42].
        for (String key : replaceMap.keySet()) {
            if (gift.contains(key)) {
                ids.add(replaceMap.get(key));
            }
        }
        // Copies the mapping for the success event before clearing the caller's map, so that map
        // starts empty for the next message.
        final Map<String, Long> sentReplaceMap = new HashMap<>(replaceMap);
        replaceMap.clear();

        //发送弹幕中的礼物
        ResponseCallback<SendGiftResponse> callback = new ResponseCallback<SendGiftResponse>() {

            @Override
            public void showError(int code, String msg) {
                // On failure the stored balance was never changed, so tempGold is simply reloaded
                // from it.
                tempGold = AppConfig.holder.getGoldBalance();
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.stgift_tips_gift_failed));
                logGiftResult("fail:" + msg);

            }

            @Override
            public void onSuccess(SendGiftResponse result) {
                AppConfig.holder.setGoldBalance(tempGold);
                logGiftResult("success");
                RxBus.getInstance().post(new LiveChatSendEvent(gift, sentReplaceMap, 2));
                //动画在这里
                UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(Long.parseLong(UserManager.instance.getUserId())));
                // Falls back to the locally stored user when the gateway has no info for the
                // current user.
                if (userInfo == null) {
                    userInfo = toUserInfo(UserManager.instance.getCurrentUser());
                }
                if (userInfo != null && userInfo.extraBean != null && danMuAnimPlayView != null) {
                    EffectModel effectModel = EffectManager.getInstance().getUserBarrage();
                    // Applies the user's own barrage effect when no barrage style is set.
                    if (TextUtils.isEmpty(userInfo.extraBean.barrageInfoId) && effectModel != null) {
                        userInfo.extraBean.barrageInfoId = effectModel.privilegeId;
                    }
                    danMuAnimPlayView.play(1, userInfo, gift, LiveManager.INSTANCE.isAnonymous(userInfo.uid));
                }
            }
        };
        // Sends one unit of the barrage gift with the text and the collected ids, using the live
        // id as a string.
        GiftRepository.INSTANCE.sendGiftWithNobleBonus(gifInfoModel.gift_id, String.valueOf(getLiveModel().live_id), 1, gift, ids).subscribe(new ModelCallback<>(callback));
        return true;
    }

    /**
     * Returns null for a null model, and copies the follow flag as 1 or 0.
     */
    private UserInfo toUserInfo(UserModel userModel) {
        UserInfo userInfo = null;
        if (userModel != null) {
            userInfo = UserInfo.parseFromUserModel(userModel);
            userInfo.followState = userModel.isFollowed ? 1 : 0;
        }
        return userInfo;
    }

    /**
     * Anonymous users and a level of 0 or less show nothing. While isLiving() is true, the current
     * user's own entry is skipped.
     */
    private void showEnterEffect(UserInfo userInfo) {
        if(LiveManager.INSTANCE.isAnonymous(userInfo.uid))
        {
            return;
        }
        if (userInfo.enterEffectLevel > 0) {
            if (isLiving()) {
                if (!UserManager.instance.getUserId().equalsIgnoreCase(String.valueOf(userInfo.uid))) {
                    danMuAnimPlayView.play(6, userInfo, "");
                }
            } else {
                danMuAnimPlayView.play(6, userInfo, "");
            }
        }
    }

    /**
     * When the extra info has a horse this shows nothing; the entry effect plays only when there
     * is no horse or no extra info.
     */
    private void showHorseOrEnterEffect(UserInfo userInfo) {
        UserInfoExtraBean userInfoExtraBean = userInfo.extraBean;
        if (userInfoExtraBean != null) {
            if (userInfoExtraBean.horse == null) {
                showEnterEffect(userInfo);
            }
        } else {
            showEnterEffect(userInfo);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 18 only clears the barrage views.
            case 18:
                clearDanmu();
                return;

            //进入房间广播，需要展示进场动画。
            case 2:
                ensureDanmuViewInflated();
                // msg.obj must be a List of UserInfo. Items are emitted on the computation
                // scheduler and handled on the main thread, and errors are only printed.
                compositeDisposable.add(io.reactivex.Observable.fromIterable((List<UserInfo>) msg.obj)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onRoomUserInfo, Throwable::printStackTrace));
                return;

            //观众公屏弹幕功能
            case 2005:
                ensureDanmuViewInflated();
                IncrSyncRoomBarrage incrSyncRoomBarrage = (msg.obj instanceof IncrSyncRoomBarrage) ? (IncrSyncRoomBarrage) msg.obj : null;
                // Only message type 1 with barrage type 0 from another user is played; the user's
                // own barrage is already played by sendGift on success.
                if (incrSyncRoomBarrage != null && 1 == incrSyncRoomBarrage.msgType) {
                    if (0 == incrSyncRoomBarrage.barrageType) {
                        if (!UserManager.instance.getUserId().equalsIgnoreCase(String.valueOf(incrSyncRoomBarrage.fromUid))) {
                            if (incrSyncRoomBarrage.userInfo != null && incrSyncRoomBarrage.decoInfo != null) {
                                // Deco type 1 sets the barrage style id and type 0 sets the bubble
                                // style id; other types change neither.
                                if (incrSyncRoomBarrage.decoInfo.decoType == 1) {
                                    incrSyncRoomBarrage.userInfo.extraBean.barrageInfoId = incrSyncRoomBarrage.decoInfo.decoId + "";
                                } else if (incrSyncRoomBarrage.decoInfo.decoType == 0) {
                                    incrSyncRoomBarrage.userInfo.extraBean.bubbleInfoId = incrSyncRoomBarrage.decoInfo.decoId + "";
                                }

                            }
                            if (incrSyncRoomBarrage.userInfo != null) {
                                danMuAnimPlayView.play(1, incrSyncRoomBarrage.userInfo, incrSyncRoomBarrage.msg, LiveManager.INSTANCE.isAnonymous(incrSyncRoomBarrage.userInfo.uid));
                            }
                        }
                    }
                }
                return;

            //大礼物跑道动画
            case 2006:
                Logger2.debug("live_guide", "MSG_ROOM_BIG_GIFT=>" + msg.obj);
                ensureDanmuViewInflated();
                // A non-String payload becomes an empty string, and the runway plays only when
                // parsing yields a non-empty fromUserName.
                String bGiftInfo = (msg.obj instanceof String) ? (String) msg.obj : "";
                GiftBroadcast giftBroadcast = JsonUtils.fromJson(bGiftInfo, GiftBroadcast.class);
                if (giftBroadcast != null && !TextUtils.isEmpty(giftBroadcast.fromUserName))
                    danMuAnimPlayView.play(3, null, "", false, giftBroadcast);
                return;

            case 81:
                // Plays only when the payload is a RoomSystemDanmuBean; anything else is ignored.
                if (msg.obj instanceof RoomSystemDanmuBean) {
                    ensureDanmuViewInflated();
                    danMuAnimPlayView.play(5, null, "", false, null, (RoomSystemDanmuBean) msg.obj);
                }

                break;
            case 102:
                try {
                    // Skipped entirely while the danmaku filter is on. A wrong payload type or
                    // other exception is printed rather than thrown.
                    if (LiveManager.INSTANCE.isDanmakuFilterEnabled()) {
                        return;
                    }
                    ensureDanmuViewInflated();
                    BroadcastAnnouncementCommand broadcastAnnouncementCommand = (BroadcastAnnouncementCommand) msg.obj;
                    int type = 4;
                    // Shows only announcements that support scene 4 and have content, and only
                    // once the danmaku layout exists.
                    if (broadcastAnnouncementCommand.isSupportScene(type)) {
                        if (danmakuLayout != null
                                && broadcastAnnouncementCommand.getContent() != null) {
                            danmakuController.showAnnouncement(danmakuLayout, broadcastAnnouncementCommand.getContent());
                            //for test
                            if (AppPreferences.instance.getDevelopmentEnable() && Looper.getMainLooper() == Looper.myLooper()) {
                                ToastUtilsKt.showToast("收到全服公告消息:" + broadcastAnnouncementCommand.getScene());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21://多个天使
                if (msg.obj instanceof GuardianBean) {
                    ensureDanmuViewInflated();
                    GuardianBean guardianBean = (GuardianBean) msg.obj;
                    // Uses only the first angel. isSelf is true when that angel's userID equals
                    // the current user id.
                    if (guardianBean.angels != null && guardianBean.angels.length > 0) {
                        GuardianBean.UserBean userBean = guardianBean.angels[0];
                        CharSequence angel = userBean != null ? ResourceUtils.toDisplayText(userBean.stageName) : "";
                        String angels = ResourceUtils.getString(R.string.live_room_danmu_guardian_angle, angel);

                        boolean isSelf = (userBean != null && userBean.userID != null && userBean.userID.equals(UserManager.instance.getUserId()));
                        // While isLiving() is true, the first angel being the current user
                        // suppresses the notice.
                        if (isLiving()) {
                            if ((userBean != null && !UserManager.instance.getUserId().equals(userBean.userID))) {
                                danMuAnimPlayView.play(2, null, angels, isSelf);
                            }
                        } else {
                            danMuAnimPlayView.play(2, null, angels, isSelf);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Adapts showHorseOrEnterEffect to the subscribe callback for message 2.
     */
    private void onRoomUserInfo(UserInfo userInfo) throws Exception {
        showHorseOrEnterEffect(userInfo);
    }

    private void clearDanmu() {
        // Does nothing after the activity is destroyed; either view may still be uninflated.
        if (ActivityHelper.isActivityDestroyed(activity)) return;
        if (danMuAnimPlayView != null) danMuAnimPlayView.clear();
        if (danmakuLayout != null) danmakuLayout.clear();
    }


    /**
     * Logs only when the top activity is a LogSource; room_id is added only when a live model
     * exists.
     */
    private void logGiftResult(String result) {
        Activity activity = StateManager.getInstance().getTopActivity();
        LogRecordBean logRecord = null;
        if (activity instanceof LogSource) {
            LogSource page = ((LogSource) activity);
            logRecord = new LogRecordBean(page.getPageName(), page.getSourceName(), 0);
        }

        if (logRecord != null) {
            Map<String, Object> param = new HashMap<>();
            if (getLiveModel() != null) {
                param.put("room_id", getLiveModel().live_id);
            }
            param.put("bullet", 1);
            param.put("result", result);
            EventLogger.getInstance().logClick(logRecord.getPage(), "comment", logRecord.getSource(), param);
        }
    }

    private void showRechargeDialog() {
        // The dialog shows only while the activity is alive, but the show event below is logged
        // either way.
        androidx.appcompat.app.AlertDialog dialog = DialogUtils.createConfirmDialog(activity, null, ResourceUtils.getString(R.string.party_not_enough_coins), ResourceUtils.getString(R.string.stgift_button_recharge), this::onRechargeClicked, ResourceUtils.getString(R.string.cancle), this::onCancelClicked, this::onCancelDismiss);
        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog.show();
        }

        Activity activity = StateManager.getInstance().getTopActivity();
        LogRecordBean logRecord = null;
        if (activity instanceof LogSource) {
            LogSource page = ((LogSource) activity);
            logRecord = new LogRecordBean(page.getPageName(), page.getSourceName(), 0);
        }

        if (logRecord != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("room_id", getLiveModel().live_id);
            EventLogger.getInstance().logShow(logRecord.getPage(), "recharge_tips", logRecord.getSource(), param);
        }
    }

    private void onRechargeClicked(DialogInterface dialogInterface, int which) {
        // Opens the recharge page, logs "recharge", then closes the dialog.
        ProfileNavigator.openRecharge(activity, 4);
        logRechargeResult("recharge");
        dialogInterface.dismiss();
    }

    private void onCancelClicked(DialogInterface dialogInterface, int which) {
        logRechargeResult("cancel");
        dialogInterface.dismiss();
    }

    private void onCancelDismiss(DialogInterface dialogInterface) {

        logRechargeResult("cancel");
    }

    /**
     * Shares the LogSource check with logGiftResult; room_id is read without a null check on the
     * live model.
     */
    private void logRechargeResult(String result) {
        Activity activity = StateManager.getInstance().getTopActivity();
        LogRecordBean logRecord = null;
        if (activity instanceof LogSource) {
            LogSource page = ((LogSource) activity);
            logRecord = new LogRecordBean(page.getPageName(), page.getSourceName(), 0);
        }

        if (logRecord != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("room_id", getLiveModel().live_id);
            param.put("result", result);
            EventLogger.getInstance().logClick(logRecord.getPage(), "recharge_tips", logRecord.getSource(), param);
        }
    }

    io.reactivex.disposables.Disposable disposable;

    /**
     * Disposes at most once and then nulls the field, so repeat calls do nothing.
     */
    public void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

}
