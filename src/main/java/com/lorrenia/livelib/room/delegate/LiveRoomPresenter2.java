/*
 * Drives a live-room view that lists other live rooms, keeps that list refreshed and shows a
 * one-time recommendation popup. bindView shows loading, subscribes to recommend-click events,
 * fills the adapter from LiveCache and schedules the first load. A main-looper handler runs the
 * loop: MSG_REFRESH calls loadLives, and the network callback stores the response in liveData and
 * posts MSG_LIVES_LOADED. That message updates the view and the cache, may show the guide once,
 * and schedules the next refresh 60 s later; errors reschedule after 45 s. Choosing another room
 * from the list or from an event switches the live model and sends messages 18 and 7, or 17 when
 * the room is the same.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorrenia.common.utils.Analytics;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveDataBean;
import com.lorrenia.livelib.cache.LiveCache;
import com.lorrenia.livelib.event.LiveRoomRecomendClickEvent;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.livelib.room.LiveWatchLogger;
import com.lorrenia.livelib.room.dialog.LiveRecommendPopup;
import com.lorrenia.livelib.room.server.CallSignalManager;
import com.lorrenia.livelib.room.server.LiveRoomServer;
import com.lorrenia.livelib.room.sdk.LiveCallModel;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.livelib.room.view.LiveRoomView;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;

import java.util.List;

public class LiveRoomPresenter2 extends LiveRoomPresenter implements LiveRoomView.Listener {
    private static final String TAG = LiveRoomPresenter2.class.getSimpleName();

    /**
     * These three codes belong to the private handler only and are separate from the room message
     * codes that handleMessage receives.
     */
    private final int MSG_REFRESH = 1;
    private final int MSG_LIVES_LOADED = 2;
    private final int MSG_DISMISS_GUIDE = 3;
    private LiveRoomView roomView;
    /**
     * Created in the constructor and nulled in destroy; scheduleRefresh and onData check it, so
     * the refresh loop stops once it is gone.
     */
    private Handler handler = null;
    /**
     * Latest response, written by onData and read when MSG_LIVES_LOADED is handled.
     */
    private LiveDataBean liveData;
    /**
     * Cleared the first time showGuide gets past its checks, so the guide appears at most once per
     * presenter.
     */
    private boolean firstShowPending = true;

    private LiveRecommendPopup guideDialog;
    private View anchorView;
    /**
     * Cleared by disableGuide (message 4002); roomFinished is set by messages 3005 and 4001.
     * Either one stops showGuide.
     */
    private boolean guideEnabled = true;
    private boolean roomFinished = false;

    public LiveRoomPresenter2(Activity activity, LiveRoomCallback roomCallback) {
        super(activity, roomCallback);
        // The guide popup is anchored to this view from the activity layout.
        anchorView = activity.findViewById(R.id.fram_room_root);
        guideDialog = new LiveRecommendPopup(activity);
        createHandler();
    }

    @Override
    public void bindView(View contentView) {
        super.bindView(contentView);
        roomView = (LiveRoomView) contentView;
        roomView.setListener(this);
        roomView.showLoading();
        subscribeLiveEvents();
        // Cached rooms from an earlier load fill the adapter while the first network load is still
        // four seconds away.
        restoreCachedLives();
        //四秒后加载直播数据
        scheduleRefresh(4000);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Dismissing on hide does not reset firstShowPending, so the guide does not come back.
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (handler != null) {
            // Dropping every pending message cancels the next refresh and any scheduled dismiss; a
            // request still in flight then finds handler null and stops.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // roomView is used without a null check, so bindView must have run before destroy.
        roomView.release();
        roomView = null;
        guideDialog = null;
    }

    @Override
    public void onEnterLive(LiveModel liveModel) {
        enterRoom(liveModel);
    }

    public void setGuideEnabled(boolean enabled) {
        this.guideEnabled = enabled;
    }

    private void createHandler() {
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH:
                        // Periodic refreshes pass false, so the list is not replaced by the
                        // loading state.
                        loadLives(false);
                        break;
                    case MSG_LIVES_LOADED:
                        // When the activity or liveData is missing, or the response has dm_error
                        // other than 0 or no data, the view stays as it is but the 60 s refresh is
                        // still scheduled.
                        if (activity != null && liveData != null) {
                            if (liveData.dm_error == 0 && liveData.data != null) {
                                // An empty list shows the empty state and leaves LiveCache alone;
                                // a non-empty one replaces the cache and sends 7001. showGuide
                                // returns early for an empty list.
                                if (liveData.data.lives.size() == 0) {
                                    if (roomView != null) {
                                        roomView.showEmpty();
                                    }
                                } else {
                                    if (roomView != null) {
                                        roomView.adapter.setLives(liveData.data.lives);
                                        roomView.notifyDataChanged();
                                    }
                                    // The static cache outlives this presenter; the next bindView
                                    // restores from it.
                                    LiveCache.liveModels = liveData.data.lives;
                                    sendLiveMessageWhat(7001);
                                }
                                showGuide(liveData.data.lives);
                            }
                        }
                        //加载完成后，60秒刷新
                        scheduleRefresh(60 * 1000);
                        break;
                    case MSG_DISMISS_GUIDE:
                        if (guideDialog != null && guideDialog.isShowing()) {
                            guideDialog.dismiss();
                        }
                        break;
                }
            }
        };
    }

    private void showGuide(List<LiveModel> lives) {
        // Every condition must hold: guide enabled, room not finished, activity alive, not shown
        // yet, and a non-empty list.
        if (guideEnabled && !roomFinished && !ActivityHelper.isActivityDestroyed(activity) && firstShowPending && lives != null && !lives.isEmpty()) {
            if (handler == null) {
                return;
            }
            // The flag is cleared even when guideDialog is null, so there is never a second
            // attempt.
            firstShowPending = false;

            if (guideDialog != null) {
                guideDialog.setLiveList(lives);
                guideDialog.togglePopup(anchorView);
            }

            // The guide closes itself 2 s after it appears.
            handler.sendEmptyMessageDelayed(MSG_DISMISS_GUIDE, 2000);
        }
    }

    public void disableGuide() {
        this.guideEnabled = false;
        if (guideDialog != null && guideDialog.isShowing()) {
            if (handler != null) {
                // Replaces the pending 2 s dismiss with an immediate one, which the main looper
                // handles on its next turn.
                handler.removeMessages(MSG_DISMISS_GUIDE);
                handler.sendEmptyMessage(MSG_DISMISS_GUIDE);
            }
        }
    }


    private void restoreCachedLives() {
        if (roomView != null) {
            // A null or empty cache leaves the adapter untouched.
            if (LiveCache.liveModels != null && !LiveCache.liveModels.isEmpty()) {
                roomView.adapter.setLives(LiveCache.liveModels);
                roomView.notifyDataChanged();
            }
        }
    }

    private void scheduleRefresh(long delay) {
        // Once the activity is destroyed the loop stops, because no further refresh is queued.
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        if (handler != null) {
            // Removing first keeps at most one refresh pending; for example, an error at 45 s
            // replaces any refresh that was queued earlier.
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, delay);
        }
    }

    public void loadLives(boolean showLoading) {
        ApiSubscriber<LiveDataBean> subscriber = new ApiSubscriber<LiveDataBean>() {
            @Override
            public void onNetworkError() {
                Logger2.d(TAG, "onNetError");
                //出错后45秒刷新
                scheduleRefresh(45 * 1000);
            }

            @Override
            public void onData(LiveDataBean liveDataBean) {
                if (AppConfig.INSTANCE.isDebugMode()) {
                    Logger2.d(TAG, "LiveDataBean=" + JsonUtils.toJson(liveDataBean));
                }
                // Returning here queues nothing, so the refresh loop ends with this response.
                if (ActivityHelper.isActivityDestroyed(activity) || handler == null) {
                    return;
                }
                liveData = liveDataBean;
                // The UI update moves to the main-looper handler instead of running in this
                // callback.
                handler.sendEmptyMessage(MSG_LIVES_LOADED);
            }

            @Override
            public void showError(int code, String message) {
                Logger2.d(TAG, "code=" + code + "; message=" + message);
                //出错后45秒刷新
                scheduleRefresh(45 * 1000);
            }

            @Override
            public void onFinish() {
            }
        };
        LiveApiRepository.INSTANCE.getLiveData().subscribe(subscriber);
        // The subscription is registered with addDisposable, the base presenter's disposable
        // collection.
        addDisposable(subscriber.getDisposable());
        // The loading state is shown only after the request has been subscribed.
        if (showLoading && roomView != null) {
            roomView.showLoading();
        }
    }

    private void subscribeLiveEvents() {
        addDisposable(RxBus.getInstance().toObservable(LiveRoomRecomendClickEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(liveRoomRecomendClickEvent -> handleLiveEvent(liveRoomRecomendClickEvent)));
    }

    private void handleLiveEvent(LiveRoomRecomendClickEvent event) throws Exception {
        enterRoom(event.getModel());
    }

    @Override
    public void handleMessage(Message message) {
        // 3005 and 4001 mark the room finished and 4002 turns the guide off; all other codes are
        // ignored.
        switch (message.what) {
            case 3005:
            case 4001:
                roomFinished = true;
                break;
            case 4002:
                disableGuide();
                break;
        }
    }

    public void enterRoom(LiveModel liveModel) {
        // A room without a model or a creator is ignored.
        if (liveModel == null || liveModel.creator == null) {
            return;
        }

        // The watch result is logged for the current room, before the model changes.
        LiveWatchLogger.INSTANCE.logWatchResult(getLiveModel(), getSourceName(), 3);
        if (LiveManager.INSTANCE.isLiving() || LiveManager.INSTANCE.isInCall()) {
            // While live or in a call, a subtype-16 call model goes to the current host
            // (getHostIdLong still reads the old room) through the current signal server, if there
            // is one.
            LiveCallModel liveCallModel = new LiveCallModel.LiveCallModelBuilder()
                    .setSubtype(16)
                    .setToUid(String.valueOf(getHostIdLong()))
                    .setFromUid(UserManager.INSTANCE.getUserId())
                    .build();
            LiveRoomServer serverAgent = CallSignalManager.INSTANCE.getCurrent();
            if (serverAgent != null) {
                serverAgent.sendCallModel(liveCallModel);
            }
        }

        LiveRoomCallback roomCallback = getRoomProxy();
        if (roomCallback != null) {
            roomCallback.onRoomEnter();
        }
        // A different live_id switches rooms; the same room, or no current model, sends only 17
        // and leaves the model unchanged.
        if (getLiveModel() != null && getLiveModel().live_id != liveModel.live_id) {
            LiveWatchLogger.INSTANCE.logWatchStats();
            setLiveModel(liveModel);
            if (hasLiveModel()) {
                getLiveModel().resetLiveStaticData();
                getLiveModel().recordEnterRoomTime(6);
            }
            // The logged ids come from LiveManager, not from the liveModel argument.
            Analytics.INSTANCE.logEvent(UserPreferences.INSTANCE.getCurrentUserId(),
                    "liveId="
                            + LiveManager.INSTANCE.getLiveId()
                            + "&broadcastId="
                            + LiveManager.INSTANCE.getBroadcasterId());
            sendLiveMessage(18, liveModel);
            sendLiveMessage(7, liveModel);
        } else {
            sendLiveMessageWhat(17);
        }
        // handler is used without a null check here, so enterRoom must not run after destroy.
        handler.sendEmptyMessage(MSG_DISMISS_GUIDE);
    }

    /**
     * Unlike enterRoom, this does not check for null, sends no call signal, skips the same-room
     * check, records enter time 5 and leaves the guide alone.
     */
    public void enterRoomImmediately(LiveModel liveModel) {
        LiveWatchLogger.INSTANCE.logWatchStats();
        LiveWatchLogger.INSTANCE.logWatchResult(getLiveModel(), getSourceName(), 3);
        LiveRoomCallback roomCallback = getRoomProxy();
        if (roomCallback != null) {
            roomCallback.onRoomEnter();
        }
        setLiveModel(liveModel);
        if (hasLiveModel()) {
            getLiveModel().resetLiveStaticData();
            getLiveModel().recordEnterRoomTime(5);
        }
        Analytics.INSTANCE.logEvent(UserPreferences.INSTANCE.getCurrentUserId(),
                "liveId="
                        + LiveManager.INSTANCE.getLiveId()
                        + "&broadcastId="
                        + LiveManager.INSTANCE.getBroadcasterId());
        sendLiveMessage(18, liveModel);
        sendLiveMessage(7, liveModel);
    }
}
