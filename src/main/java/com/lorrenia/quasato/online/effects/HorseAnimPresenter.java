/*
 * Plays queued entrance animations on a UserHorseView one at a time, using messages on a
 * main-thread handler. Building the presenter creates the handler and loads horse configuration
 * from the JSON cached in UserPreferences. setHorseView registers the presenter as the view's
 * listener, so each onAnimationEnd schedules the next item 300 ms later. handleMessage then polls
 * one item and plays either the guardian animation or a configured one. reset clears pending work
 * but leaves the presenter usable; release also drops the handler and queue.
 */
package com.lorrenia.quasato.online.effects;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.quasato.general.bean.HorseInfosBean;
import com.lorrenia.quasato.general.bean.UserHorseBean;
import com.lorrenia.quasato.online.bean.danmu.DanBaseItem;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.view.UserHorseView;
import com.lorrenia.quasato.user.UserPreferences;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

/**
 * 跑马灯动画管理
 */
public class HorseAnimPresenter implements UserHorseView.HorseAnimListener {

    /**
     * Filled from the cached JSON or by saveHorseInfo; stays unchanged when the cache is empty and
     * no result has arrived.
     */
    private HorseInfosBean horseInfo;

    private final int messageCode = 0x01;

    private UserHorseView horseView;
    private ConcurrentLinkedQueue<DanBaseItem> danmuQueue = null;

    private volatile boolean cancelled = false;

    private Handler handler = null;

    /**
     * Set when handleMessage starts a playback, and cleared by onAnimationEnd and reset.
     */
    private volatile boolean animating = false;
    private ExecutorService worker;

    public HorseAnimPresenter() {
        initHandler();
        loadHorseInfo(true);
    }

    public void setHorseView(UserHorseView horseView) {
        this.horseView = horseView;
        this.horseView.setHorseAnimListener(this);
    }

    /**
     * Unlike reset, this removes every pending message and callback, not only messageCode, and
     * then drops the handler, worker and queue references.
     */
    public void release() {
        if (danmuQueue != null) {
            danmuQueue.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (horseView != null) {
            horseView.clear();
        }
        handler = null;
        worker = null;
        danmuQueue = null;
    }

    /**
     * Parsing the cache first gives horseInfo a value before any network result. An empty cache
     * forces update to true, whatever the caller passed.
     */
    private void loadHorseInfo(boolean update) {
        String data = UserPreferences.INSTANCE.getHorseInfoData();
        if (!TextUtils.isEmpty(data)) {
            horseInfo = JsonUtils.fromJson(data, HorseInfosBean.class);
        } else {
            update = true;
        }

        if (update) {
            new ApiSubscriber<HorseInfosBean>() {
                @Override
                public void onSuccess(HorseInfosBean horseInfosBean) {
                    saveHorseInfo(horseInfosBean);
                }

                @Override
                public void showError(int errorCode, String msg) {
                    Log.d("live_guard", msg);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onNetworkError() {
                }

                // Keeps the bean in memory and caches its JSON. When toJson returns null an empty
                // string is stored, which the next loadHorseInfo treats as no cache and so
                // refreshes.
                public void saveHorseInfo(HorseInfosBean bean) {
                    horseInfo = bean;
                    String data = JsonUtils.toJson(horseInfo);
                    if (data != null) {
                        UserPreferences.INSTANCE.setHorseInfoData(data);
                    } else {
                        UserPreferences.INSTANCE.setHorseInfoData("");
                    }
                }
            };
        }
    }

    private void initHandler() {
        // Bound to the main looper, so playAnimation runs on the UI thread whichever thread sent
        // the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // At most one item plays per message; the next is started only after the view
                // reports onAnimationEnd.
                if (msg.what == messageCode && horseView != null && danmuQueue != null && danmuQueue.size() > 0) {
                    DanBaseItem danItem = danmuQueue.poll();
                    // An item without a payload is consumed and nothing plays for this message, so
                    // animating keeps its previous value.
                    if (danItem.object == null) {
                        return;
                    }
                    // Type 1 carries a UserInfo and uses the bundled guardian animation. Type 2
                    // carries a HorseInfoData with its own local animation folder and pendant
                    // image. Other types are consumed without playing.
                    if (danItem.danType == 1) {
                        UserInfo userInfo = (UserInfo) danItem.object;
                        horseView.playAnimation("guardian_anim.svga", userInfo.getShortNickName(), userInfo.profile_image);
                    } else if (danItem.danType == 2) {
                        HorseInfosBean.HorseInfoData userVipBean = (HorseInfosBean.HorseInfoData) danItem.object;
                        horseView.playAnimation(userVipBean.getLocalFolderPath(), userVipBean.getShortNickName(), userVipBean.profileImage, userVipBean.pendantImage);
                    }

                    animating = true;
                }
            }
        };
    }

    public void onHorseData(UserHorseBean.UserHorseData userHorseData, UserInfo userInfo) {

    }

    public void enqueue(UserInfo user) {
        if (danmuQueue == null) {
            danmuQueue = new ConcurrentLinkedQueue<>();
        }
    }

    @Override
    public void onAnimationEnd() {
        animating = false;
        // Leaves a 300 ms gap between entrances; nothing is scheduled when the queue is missing or
        // empty.
        if (danmuQueue != null && danmuQueue.size() > 0) {
            Message message = handler.obtainMessage();
            message.what = messageCode;
            handler.sendMessageDelayed(message, 300);
        }
    }

    /**
     * Removes only messageCode messages and keeps the handler, so the presenter can be used again
     * afterwards.
     */
    public void reset() {
        if (handler != null) {
            handler.removeMessages(messageCode);
        }
        if (danmuQueue != null) {
            danmuQueue.clear();
        }
        if (horseView != null) {
            horseView.reset();
        }
        animating = false;
    }
}
