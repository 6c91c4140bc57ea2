/*
 * Keeps the live room's guardian display and entry animations in step with server data and room
 * messages. onViewCreated binds the avatar and guide views, then requests the room's guardian.
 * showGuardian stores the guardian in LiveManager, copies it into the LiveModel for the hall, arms
 * an expiry timer for the first angel and loads that angel's avatar or a placeholder.
 * handleMessage reacts to room message codes: it reloads, replaces or clears the guardian, closes
 * the dialog, fetches the user's own horse, or passes entering users to HorseAnimPresenter.
 * setHorseView must be called before entry animations can play, because onUserEnter returns while
 * no controller exists.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.cache.LiveCache;
import com.lorrenia.livelib.event.LiveModelPosition;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.livelib.room.dialog.GuardianDialog;
import com.lorrenia.livelib.room.server.CallSignalManager;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.quasato.general.bean.UserHorseBean;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.general.network.AlbumApi;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.model.LiveHallGuardianBean;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.online.effects.HorseAnimPresenter;
import com.lorrenia.quasato.online.smgateway.GatewayFlags;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.request.RoomMessageSender;
import com.lorrenia.quasato.online.view.UserHorseView;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Of a guardian's angels array, only the first element is read here: for the avatar, the hall
 * copy, the expiry timer and the current-user check.
 */
public class GuardianDelegate extends LiveRoomPresenter implements View.OnClickListener {

    private static final String TAG = GuardianDelegate.class.getSimpleName();

    private ImageView avatarView = null;
    private View avatarLayout = null;
    private View guardGuideView;
    private GuardianDialog guardDialog;
    private UserHorseView horseView;
    /**
     * setHorseView creates this once and binds it to the first view passed there. destroy releases
     * it and sets it to null, and from then on entering users are no longer queued for animation.
     */
    private HorseAnimPresenter horseController;
    /**
     * Becomes true once reportUserHorse finds a stored horse record for the current user with both
     * times set, even when no message sender was available, so the data goes out at most once per
     * delegate.
     */
    private boolean horseRequested = false;
    /**
     * These hold the running show and hide timers for the guide bubble, so openGuardDialog and
     * destroy can cancel them.
     */
    private Subscription guideShowSubscription = null;
    private Subscription guideHideSubscription = null;
    /**
     * Holds only the pending angel-expiry timer. checkAngelExpiry clears it before arming a new
     * one, so at most one is live, and destroy disposes it.
     */
    private io.reactivex.disposables.CompositeDisposable disposables4 = new io.reactivex.disposables.CompositeDisposable();

    public GuardianDelegate(Activity activity, LiveRoomCallback roomProxy) {
        super(activity, roomProxy);
    }


    /**
     * 设置守护
     */
    private void applyGuardian(GuardianBean guardian) {
        // The global copy is written first because saveGuardianToHall reads the guardian back from
        // LiveManager, not from this argument.
        LiveManager.INSTANCE.setGuardian(guardian);
        saveGuardianToHall();
    }

    @Override
    public void onViewCreated(View container) {
        super.onViewCreated(container);
        initViews();
        loadGuardian();
        // The guide bubble timer is started only when isLiving() is false.
        if (!isLiving()) {
            maybeShowGuide();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (guardDialog != null && guardDialog.isShowing()) {
            guardDialog.dismiss();
        }
        if (horseController != null) {
            horseController.release();
            horseController = null;
        }
        // These views are dereferenced without a check, so destroy expects onViewCreated to have
        // run first.
        avatarView.setOnClickListener(null);
        guardGuideView.setOnClickListener(null);
        if (guideHideSubscription != null)
            guideHideSubscription.cancel();
        if (guideShowSubscription != null)
            guideShowSubscription.cancel();
        // Disposing rather than clearing means any timer added afterwards is disposed at once, so
        // a late checkAngelExpiry cannot schedule a removal.
        disposables4.dispose();
    }

    public void setHorseView(UserHorseView horseView) {
        this.horseView = horseView;
        // Only the first call creates the controller. Later calls update the field, but the
        // existing controller keeps the view it was given first.
        if (horseController == null) {
            horseController = new HorseAnimPresenter();
            horseController.setHorseView(this.horseView);
        }
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_guard_avatar);
        avatarLayout = findViewById(R.id.guard_avatar_lay);
        guardGuideView = findViewById(R.id.lyt_guard_guide);
        avatarView.setVisibility(View.VISIBLE);
        avatarView.setOnClickListener(this);
        guardGuideView.setOnClickListener(this);
    }

    private void loadGuardian() {
        LiveModel liveModel = this.getLiveModel();
        if (liveModel == null) {
            return;
        }
        // On success the bean goes to showGuardian. Errors are only logged, and network errors and
        // completion do nothing, so the avatar already shown stays.
        ApiSubscriber<GuardianBean> subscriber = new ApiSubscriber<GuardianBean>() {
            @Override
            public void onSuccess(GuardianBean bean) {
                if (AppConfig.INSTANCE.isDebugMode()) {
                    Logger2.debug("live_guard", "onSuccess GuardianBean->" + JsonUtils.toJson(bean));
                }
                showGuardian(bean);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void showError(int code, String msg) {
                Logger2.debug("live_guard", msg);
            }
        };
        LiveApiRepository.INSTANCE.getLiveRoomGuardian(liveModel.roomId, subscriber);
        addDisposable(subscriber.getDisposable());
    }

    /**
     * A null guardian is ignored and leaves everything unchanged. The guardian is stored and the
     * expiry timer armed before the destroyed-activity check, so LiveManager and the hall copy
     * stay current even when the avatar can no longer be drawn.
     */
    private void showGuardian(GuardianBean guardian) {
        if (guardian == null) {
            return;
        }
        applyGuardian(guardian);
        // This can call back into showGuardian. For an invalid or expired first angel it sets the
        // bean's angels to null and calls showGuardian again; that pass finds no angels, only
        // refreshes the dialog, and so stops recursing.
        checkAngelExpiry();
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        if (guardian.angels != null && guardian.angels.length > 0) {
            // The avatar is saved in LiveManager and then read back from it to load the image.
            // With no angels the saved avatar is cleared to null and a circle-cropped placeholder
            // is drawn instead.
            LiveManager.INSTANCE.setGuardianAvatar(guardian.angels[0].avatar);
            ImageLoader2.with(activity).load(LiveManager.INSTANCE.getGuardianAvatar()).into(avatarView);
        } else {
            LiveManager.INSTANCE.setGuardianAvatar((String) null);
            ImageLoader2.with(activity).load(R.drawable.ktv_guardian_unknown).circleCrop().into(avatarView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the avatar and the guide bubble open the guardian dialog.
        if (id == R.id.iv_guard_avatar || id == R.id.lyt_guard_guide) {
            this.openGuardDialog();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 2: {
                // message.obj is cast without a check to a list of UserInfo. Each user is passed
                // to onUserEnter in list order on a computation thread.
                io.reactivex.Observable.fromIterable((List<UserInfo>) message.obj)
                      .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .subscribe(this::onUserEnter
                        );
            }
            break;
            // These four codes only close the guardian dialog, and only if it is showing.
            case 3005:
            case 4001:
            case 4002:
            case 4003: {
                this.dismissGuardDialog();
            }
            break;
            case 2007: {
                // Runs only when isLiving() is false. The user's own horse is fetched unless they
                // are the first angel. With current id "42" and angels[0].userID "42" nothing
                // happens; with no angels, or with any other id, fetchUserHorse runs.
                if (!isLiving()) {
                    Logger2.debug(TAG, "MSG_ROOM_GIFT_USER_HORSE_ENTER_ACTION UserHorseBean : ");
                    GuardianBean bean = LiveManager.INSTANCE.getGuardian();
                    if (bean == null || bean.angels == null || bean.angels.length <= 0) {
                        fetchUserHorse();
                    } else {
                        if (!TextUtils.equals(UserManager.INSTANCE.getCurrentUserId(), bean.angels[0].userID)) {
                            fetchUserHorse();
                        }
                    }
                }
            }
            break;
            case 98: {
                // Code 98 is also what the dialog's onGuardianSelected posts. Anything other than
                // a GuardianBean in obj is ignored.
                if (message.obj instanceof GuardianBean) {
                    showGuardian((GuardianBean) (message.obj));
                }
            }
            break;
            case 2008: {
                // Code 2008 only logs the horse payload in debug mode; it does not queue an
                // animation.
                if (message.obj != null) {
                    if (horseController != null) {
                        if (AppConfig.INSTANCE.isDebugMode()) {
                            Logger2.debug(TAG,
                                    "UserHorseBean : " + JsonUtils.toJson(message.obj));
                        }
                    }
                }
            }
            break;
            case 7: {
                // Resets the animation controller, then asks the server for the room's guardian
                // again.
                if (horseController != null) {
                    horseController.reset();
                }
                loadGuardian();
            }
            break;
            case 21: {
                // obj is cast without a type check and stored as given. The guardian is then read
                // back from LiveManager to be drawn, and an open dialog is updated. When
                // LiveManager returns a guardian, saveGuardianToHall runs twice: once here and
                // once inside showGuardian.
                applyGuardian((GuardianBean) message.obj);
                showGuardian(LiveManager.INSTANCE.getGuardian());
                refreshGuardDialog();
            }
            break;
            case 18: {
                this.disposeAll();
            }
            break;
        }
    }

    /**
     * Guardian users are queued directly. Other users are animated from their extraBean horse
     * data, and a user without extraBean is skipped. While isLiving() is true the current user's
     * own entry is dropped in both branches; it is compared once as a parsed long and once as a
     * case-insensitive string.
     */
    private void onUserEnter(UserInfo user) throws Exception {
        if (horseController == null) {
            return;
        }
        if (LiveManager.INSTANCE.isGuardianUser(user.uid)) {
            if (isLiving()) {// 直播中不播放自己的动画
                if (user.uid != Long.valueOf(UserManager.INSTANCE.getCurrentUserId())) {
                    horseController.enqueue(user);
                }
            } else {
                horseController.enqueue(user);
            }
            return;
        }
        UserInfoExtraBean extraBean = user.extraBean;
        if (isLiving()) {
            if (!UserManager.INSTANCE.getCurrentUserId().equalsIgnoreCase(String.valueOf(user.uid)) && extraBean != null) {
                horseController.onHorseData(extraBean.horse, user);
            }
        } else if (extraBean != null) {
            horseController.onHorseData(extraBean.horse, user);
        }
    }

    /**
     * Sends the stored horse record only when all of these hold: the gateway is enabled, nothing
     * has been sent yet, and the JSON saved by fetchUserHorse parses to data for the current user
     * with non-empty start_time and end_time. The gateway's response and failure callbacks do
     * nothing.
     */
    private void reportUserHorse() {
        if (!GatewayFlags.INSTANCE.isGatewayEnabled()) {
            return;
        }
        if (horseRequested) {
            return;
        }
        String horseUserData = UserPreferences.instance.getHorseUserData();
        if (!TextUtils.isEmpty(horseUserData)) {
            UserHorseBean userHorseBean = JsonUtils.fromJson(horseUserData, UserHorseBean.class);
            if (userHorseBean != null && userHorseBean.getData() != null) {
                if (userHorseBean.getData().user_id.equals(UserManager.INSTANCE.getCurrentUserId())
                        && !TextUtils.isEmpty(userHorseBean.getData().start_time)
                        && !TextUtils.isEmpty(userHorseBean.getData().end_time)) {
                    RoomMessageSender messageSender = CallSignalManager.INSTANCE.getMessageSender();
                    if (messageSender != null) {
                        messageSender.sendHorseData(userHorseBean.getData(), new TypedResponseHandler<SMGatewayResponse>() {
                            @Override
                            public void onFailure(int code, String msg) {
                            }

                            @Override
                            public void onResponse(SMGatewayResponse response) {
                            }
                        });
                    }
                    horseRequested = true;
                }
            }
        }
    }

    /**
     * Opening the dialog cancels both guide timers, hides the bubble and clears the guide flag, so
     * maybeShowGuide will not start the guide while the flag stays false.
     */
    private void openGuardDialog() {
        if (guideShowSubscription != null) guideShowSubscription.cancel();
        if (guideHideSubscription != null) guideHideSubscription.cancel();
        guardGuideView.setVisibility(View.GONE);
        LiveCache.setGuardShown(false);
        // Dialog events are forwarded as room messages: a chosen guardian as 98, which
        // handleMessage here draws; a chosen user as 4; and a guard request as 20. onDismissed
        // drops the reference so that refreshGuardDialog and dismissGuardDialog skip it.
        guardDialog = new GuardianDialog(activity, new GuardianDialog.GuardianDialogListener() {
            @Override
            public void onGuardianSelected(GuardianBean guardian) {
                sendLiveMessage(98, guardian);
            }

            @Override
            public void onUserSelected(UserInfo user) {
                sendLiveMessage(4, user);
            }

            @Override
            public void onDismissed() {
                guardDialog = null;
            }

            @Override
            public void onGuardIntent() {
                sendLiveMessageWhat(20);
            }
        });
        guardDialog.show();
    }

    /**
     * The current LiveManager guardian is pushed into the dialog only while it is on screen.
     */
    private void refreshGuardDialog() {
        if (guardDialog != null && guardDialog.isShowing()) {
            guardDialog.updateGuardian(LiveManager.INSTANCE.getGuardian());
        }
    }

    private void maybeShowGuide() {
        // When the cached flag is true, the show timer is armed. Showing the guide clears the
        // flag, so the guide appears once until something sets the flag again.
        if (LiveCache.isGuardShown()) {
            startGuideShowTimer();
        }
    }

    private void setGuideVisible(boolean visible) {
    if (visible) {
        // Centres the bubble's start margin under the avatar layout: avatar x in the window, minus
        // half the bubble's layout width, plus half the avatar's measured width. With x = 300,
        // bubble width 200 and avatar width 60 that gives 300 − 100 + 30 = 230 px; right-to-left
        // layouts subtract 10 more, giving 220.
        int[] lacation = new int[2];
        avatarLayout.getLocationInWindow(lacation);
        int low = lacation[0];
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) guardGuideView.getLayoutParams();
        if (ResourceUtils.isRtl()) {
            lp.setMarginStart((int) (low - ((double) (guardGuideView.getLayoutParams().width) * 0.5))
                    + avatarLayout.getMeasuredWidth() / 2 - 10);
        } else {
            lp.setMarginStart((int) (low - ((double) (guardGuideView.getLayoutParams().width) * 0.5))
                    + avatarLayout.getMeasuredWidth() / 2);
        }
        guardGuideView.setLayoutParams(lp);
        guardGuideView.setVisibility(View.VISIBLE);
        // Showing the bubble always starts the hide timer, so the bubble goes away by itself.
        startGuideHideTimer();
    } else {
        guardGuideView.setVisibility(View.GONE);
    }
    }

    private void startGuideShowTimer() {
        Subscriber<Object> subscriber = new Subscriber<Object>() {
            @Override
            public void onSubscribe(Subscription subscription) {
                // The subscription is stored before the request so that openGuardDialog and
                // destroy can cancel the pending timer.
                guideShowSubscription = subscription;
                if (subscription != null)
                    subscription.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Object value) {
            }

            @Override
            public void onError(Throwable error) {
            }

            @Override
            public void onComplete() {
                // When the show delay ends, the bubble appears and the flag is cleared so it is
                // not shown again.
                setGuideVisible(true);
                LiveCache.setGuardShown(false);
                guideShowSubscription.cancel();
            }
        };
        // Only onComplete acts. Values emitted by LiveCache.subscribeTimer and any error are
        // ignored, and an error leaves the bubble hidden.
        LiveCache.subscribeTimer(12, subscriber);
    }

    private void startGuideHideTimer() {
        Subscriber<Object> subscriber = new Subscriber<Object>() {
            @Override
            public void onSubscribe(Subscription subscription) {
                guideHideSubscription = subscription;
                if (subscription != null)
                    subscription.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Object value) {
            }

            @Override
            public void onError(Throwable error) {
            }

            @Override
            public void onComplete() {
                // When the hide delay (5, passed to LiveCache.subscribeTimer) ends, the bubble is
                // hidden.
                setGuideVisible(false);
                guideHideSubscription.cancel();
            }
        };
        LiveCache.subscribeTimer(5, subscriber);
    }

    private void dismissGuardDialog() {
        if (guardDialog != null && guardDialog.isShowing()) {
            guardDialog.dismiss();
        }
    }


    /**
     * 把当前守护数据转换后保存到直播间模型中，并通知大厅。
     */
    private void saveGuardianToHall() {
        GuardianBean guardian = LiveManager.INSTANCE.getGuardian();
        // Nothing is saved or posted while LiveManager holds no guardian.
        if (guardian != null) {
            LiveHallGuardianBean guardianBean = new LiveHallGuardianBean();
            guardianBean.current       = (int) guardian.current;
            guardianBean.discount      = (int) guardian.getDiscount();
            guardianBean.increment     = (int) guardian.getIncrement();
            // Numeric fields are cast to int. Only the first angel is copied, with its price
            // turned into a string. An empty angels array sets the hall list to null, while a null
            // array leaves whatever LiveHallGuardianBean starts with.
            if (guardian.angels != null && guardian.angels.length > 0) {
                GuardianBean.UserBean angel = guardian.angels[0];
                guardianBean.angels = new ArrayList<>();
                LiveHallGuardianBean.Angles angles = new LiveHallGuardianBean.Angles();
                angles.duration    = angel.duration;
                angles.id          = angel.userID;
                angles.profile_image = angel.avatar;
                angles.stage_name  = angel.stageName;
                angles.verifiedInfo = angel.verifiedInfo;
                angles.is_vip      = angel.isVip;
                angles.price       = String.valueOf(angel.price);

                guardianBean.angels.add(angles);
            } else if (guardian.angels != null) {
                guardianBean.angels = null;
            }
            LiveModel liveModel = getLiveModel();
            String nullDebug = liveModel == null ? "true" : "false";
            Logger2.debug(TAG, nullDebug);
            if (liveModel != null) {
                liveModel.guardian = guardianBean;
                // The updated LiveModel is posted on RxBus as a LiveModelPosition with 2. Without
                // a LiveModel, only the log line above is written.
                RxBus.getInstance().post(new LiveModelPosition(liveModel, 2));
            }
        }
    }

    /**
     * Any earlier expiry timer is cleared first, so each new guardian replaces the old schedule.
     */
    private void checkAngelExpiry() {
        disposables4.clear();
        GuardianBean bean = LiveManager.INSTANCE.getGuardian();
        if (bean != null && bean.angels != null && bean.angels.length > 0) {
            GuardianBean.UserBean angel = bean.angels[0];
            // A null first entry only refreshes the dialog and arms no timer.
            if (angel == null) {
                refreshGuardDialog();
                return;
            }
            long duration = 0;
            try {
                // getExpires is compared against SystemClock.elapsedRealtime. With expires
                // 1,000,000 and now 940,000, the timer runs for 60,000 ms. If reading it throws,
                // duration stays 0 and the angel is handled as expired right away.
                duration = angel.getExpires() - SystemClock.elapsedRealtime();
            } catch (Exception e) {
                Logger2.error("", e.getMessage());
            }
            if (!angel.getValid() || duration <= 0) {// 无效的守护，过时的守护
                bean.angels = null;
                showGuardian(bean);
                dismissGuardDialog();
                return;
            }
            disposables4.clear();
            // The timer waits on a computation thread but delivers on the main thread, because
            // removeExpiredAngel redraws the avatar and closes the dialog.
            disposables4.add(io.reactivex.Observable.timer(duration, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> removeExpiredAngel(bean, tick))
            );
        } else {
            // With no angels, no timer is armed and an open dialog is refreshed.
            refreshGuardDialog();
        }
    }

    /**
     * Clears the angels on the same bean object the timer captured, then redraws through
     * showGuardian, which re-stores it and finds no angel to time. tick is unused.
     */
    private void removeExpiredAngel(GuardianBean bean, Long tick) throws Exception {
        bean.angels = null;
        showGuardian(bean);
        dismissGuardDialog();
    }

    /**
     * Fetches the current user's horse and saves it as JSON in UserPreferences, or an empty string
     * when serialisation returns null. It then calls reportUserHorse, which reads that saved JSON
     * back.
     */
    private void fetchUserHorse() {
        ApiSubscriber<UserHorseBean> subscriber = new ApiSubscriber<UserHorseBean>() {
            @Override
            public void onSuccess(UserHorseBean bean) {
                if (AppConfig.INSTANCE.isDebugMode()) {
                    Logger2.debug("live_guard", "UserHorseBean->" + JsonUtils.toJson(bean));
                }
                String horseUserData = JsonUtils.toJson(bean);
                if (horseUserData != null) {
                    UserPreferences.instance.setHorseUserData(horseUserData);
                } else {
                    UserPreferences.instance.setHorseUserData("");
                }
                // 上报自己的坐骑数据
                reportUserHorse();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void showError(int code, String msg) {
                Logger2.debug("live_guard", "code:" + code + "; message:" + msg);
            }
        };
        AlbumApi.ApiHolder.getApi()
                .getUserHorse()
                .compose(RxCache.passThroughTransformer())

                .subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }
}
