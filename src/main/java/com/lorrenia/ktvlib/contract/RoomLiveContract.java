/*
 * Contract for the live room screen. Presenter, bound to View2 through BaseView, takes seat
 * actions by int index, room events, song and timer callbacks, live and network lifecycle calls,
 * gift playback, red envelopes, tasks, challenges and singer queues. It also exposes an adapter,
 * an Activity and a playing flag. View2 handles queue and gift panels, countdown and timer
 * updates, android.os.Message handling, and room, mic and seat notifications.
 */
package com.lorrenia.ktvlib.contract;

import android.app.Activity;
import android.os.Message;

import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.RechargeDialogConfig;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.bean.GiftBroadcast;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.online.bean.RoomAllNotifyBean;
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean;
import com.lorrenia.quasato.online.bean.RoomTaskProccesorBean;
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse;
import com.lorrenia.quasato.online.bean.TaskEnergyReward;
import com.lorrenia.quasato.online.partyrank.ChorusState;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeInfo;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.response.GetQueueRes;

import java.util.List;

public interface RoomLiveContract {
    public interface Presenter extends BaseView<View2> {
        /**
         * onSeatClicked, markSeat, removeSeat and hideSeat each identify the seat by a single int.
         */
        void onSeatClicked(int i);

        void showToast(String str);

        void markSeat(int i);

        void removeSeat(int i);

        /**
         * Pairs an int with a long id and a flag; only these types are fixed by the declaration.
         */
        void onSeatUpdate(int i, long id, boolean bool);

        /**
         * Bundles a user, text and flag with gift broadcast, system danmu, all-room notify and
         * task energy reward objects in one call. Adding an event type here changes every
         * implementer.
         */
        void showRoomEvent(int i, UserInfo user, String str, boolean bool, GiftBroadcast giftBroadcast,
                RoomSystemDanmuBean roomSystemDanmuBean, RoomAllNotifyBean roomAllNotifyBean,
                TaskEnergyReward taskEnergyReward);

        void showDialogText(String title);

        /**
         * Takes a long time and an int, while View2.updateTimer takes a time, a total and a flag.
         */
        void onTimerTick(long time, int i);

        void onSongStart();

        void onSongEnd();

        void updateRank(int i);

        void updateNotice(String str);

        /**
         * startLive, stopLive, pauseLive and resumeLive take no state argument, so any current
         * phase is kept by the implementer.
         */
        void startLive();

        void stopLive();

        void pauseLive();

        void resumeLive();

        /**
         * onNetworkLost and onNetworkBack form an argument-free pair.
         */
        void onNetworkLost();

        void onNetworkBack();

        void refresh();

        /**
         * Returns a MultiTypeAdapter, as RoomMessageContract.Presenter.getAdapter also does.
         */
        MultiTypeAdapter getAdapter();

        void onMicClose();

        void onMicOpen();

        void onCountdownStart();

        void onCountdownEnd();

        void showTask(RoomTaskBean roomTaskBean);

        /**
         * Takes the same GiftPlayModel as playGift, adding FamilyInfoBean instead of two UserInfo
         * values.
         */
        void playGiftWithFamily(GiftPlayModel giftPlayModel, FamilyInfoBean familyInfoBean);

        void playGift(GiftPlayModel giftPlayModel, UserInfo user, UserInfo otherUser);

        void onRechargeConfig(RechargeDialogConfig rechargeDialogConfig);

        /**
         * One of three Presenter methods that return a value, with getAdapter and getActivity.
         */
        boolean isPlaying();

        void showRoom(RoomBean roomBean);

        void hideToast(String str);

        void showLoading();

        void hideLoading();

        void hideBanner();

        void onBack();

        void copyText(String str);

        void hideSeat(int i);

        void showStatus(String str, int i);

        void showSinger(Singer singer);

        /**
         * Has the same signature as setMemberRole on RoomMessageContract.Presenter, so a class
         * implementing both needs only one such method.
         */
        void setMemberRole(KTVMemberRole memberRole, boolean bool);

        void showRedEnvelope(RedEnvelopeMsgBean envelopeMsgBean);

        void showTaskProgress(RoomTaskProccesorBean roomTaskProccesorBean);

        void showRedEnvelopeConfig(RpEnvelopConfigResponse rpEnvelopConfigResponse);

        /**
         * showChallengeInfo, showChallengeItem and showSingerQueue each pair a Singer with the
         * data for that singer.
         */
        void showChallengeInfo(Singer singer, GiftChallengeInfo giftChallengeInfo);

        void showChallengeItem(Singer singer, GiftChallengeItem giftChallengeItem);

        void showSingerQueue(Singer singer, List<QueueItem> list);

        void showUser(UserInfo user);

        void showUserGift(UserInfo user, GiftPlayModel giftPlayModel);

        /**
         * Returns an android.app.Activity, which gives callers of the contract a reference to an
         * Android component.
         */
        Activity getActivity();

        void refreshSeats();

        void dismissDialogs();
    }

    /**
     * View2 extends BasePresenter and is the type argument of Presenter's BaseView.
     */
    public interface View2 extends BasePresenter {
        void showQueue();

        void hideGiftPanel();

        void showCountdown(long time);

        void showGiftPanel();

        void showUserMessage(long userId, String message);

        /**
         * Takes a long time and a long total with a flag, unlike showCountdown, which takes only a
         * time.
         */
        void updateTimer(long time, long total, boolean flag);

        boolean isSeated();

        /**
         * handleMessage2 and dispatchMessage both receive an android.os.Message; the contract does
         * not fix which one calls the other.
         */
        void handleMessage2(Message message);

        void showPlayState(boolean flag, int i, String str);

        void dispatchMessage(Message message);

        /**
         * Returns a ChorusState, the same type as getMessagePresenter on
         * RoomMessageContract.View2.
         */
        ChorusState getChatPresenter();

        /**
         * onRoomJoined and onRoomLeft, like onMicOn and onMicOff, are argument-free enter and exit
         * pairs.
         */
        void onRoomJoined();

        void onRoomLeft();

        void onMicOn();

        void onMicOff();

        void onSeatChanged();

        /**
         * Returns the GetQueueRes itself, while showQueue and hideQueue take no argument.
         */
        GetQueueRes getQueue();

        void hideQueue();

        /**
         * Takes the SMMediaBean type that SongMediaContract.Presenter also receives.
         */
        void playMedia(SMMediaBean mediaBean);

        void onQueueUpdate();
    }
}
