/*
 * Declares the two sides of the solo party room as nested interfaces, with View typed to its
 * Presenter through BaseView. The View side receives what the presenter learns about the room:
 * room and member updates, chat and danmaku, the singer queue and song download, the singing turn,
 * gifts and challenges, red envelopes, tasks and errors. The Presenter side receives the page's
 * lifecycle calls, Android Messages handed over from the page, and user actions such as queueing,
 * downloading, giving up or finishing a song and sharing the room. Role and room queries let the
 * page ask the presenter about the user's place in the room.
 */
package com.lorrenia.ktvlib.contract;

import android.app.Activity;
import android.os.Message;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.RechargeDialogConfig;
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.user.model.BaseUserModel;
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

/**
 * The solo party room: the room page (PartyFragment) and its presenter (PartyPresenter), with the calls that
 * each makes on the other.
 */
public interface PartyContract {

    /** The room page, as the presenter drives it and as the page's own parts call it. */
    interface View extends BaseView<Presenter> {
        /**
         * Lets the presenter reach an Activity through the contract alone.
         */
        Activity getHostActivity();

        /**
         * Exposes the chat list's adapter through the contract, beside onAtMessage, onNewMessage
         * and refreshMessages below.
         */
        MultiTypeAdapter getMessageAdapter();

        void showLoading();

        void hideLoading();

        /** Whether the head pager shows something other than the singer queue (queue changes then wait). */
        boolean isHeadPagerBusy();

        void onRoomReady();

        void updateRoomInfo();

        /**
         * Unlike updateRoomInfo, this call carries the RoomBean itself.
         */
        void onRoomUpdated(RoomBean room);

        void updateMemberCount(int count);

        void updateRoomHeat(int heat);

        void onExpGained(int exp);

        void showPopularity();

        /**
         * One call covers both directions; isAdd tells which.
         */
        void onRoleChanged(KTVMemberRole role, boolean isAdd);

        void onUserJoin(UserInfo info);

        void refreshOnlineUsers();

        void showUserCard(BaseUserModel user);

        void onAtMessage();

        void onNewMessage();

        void refreshMessages();

        /** A chat line shown as a danmaku: its type, who, what, whether from oneself, and the payload the type carries. */
        void playDanMuAnim(int type, UserInfo info, String content, boolean isSelf, GiftBroadcast broadcast,
                RoomSystemDanmuBean systemDanmu, RoomAllNotifyBean notify, TaskEnergyReward reward);

        void onSingerScore(int score, long uid, boolean isAdd);

        void showSingerQueue(Singer singer, List<QueueItem> list);

        void onSingerChanged(Singer singer);

        void showChorusConfirmFragment(int chorusType);

        void refreshChorusConfirm();

        void onQueueStart();

        /**
         * One of five queue and download calls: onQueueStart, onQueueProgress, onQueueSuccess,
         * onSongDownloadFailed and onSongDownloadError.
         */
        void onQueueProgress(int percentage);

        void onQueueSuccess();

        void onSongDownloadFailed();

        void onSongDownloadError();

        void onSingCancel();

        void refreshSingButton();

        void resetSingButton();

        void removeSeat(int reason);

        void startSing(long singingId, int startTime);

        void onTurnToSing();

        void onSingError(String text);

        void stopSinging(String message);

        void forceFinishSing(String reason);

        void onGiftReceived(UserInfo targetUser, GiftPlayModel giftPlayModel);

        void playGift(GiftPlayModel giftPlayModel, UserInfo fromUser, UserInfo toUser);

        void playFamilyGift(GiftPlayModel giftPlayModel, FamilyInfoBean familyInfo);

        void showRechargeDialog(RechargeDialogConfig config);

        void showGiftChallengeStart(Singer singer, GiftChallengeInfo info);

        void showGiftChallengeResult(Singer singer, GiftChallengeItem item);

        void hideGiftChallengeResult();

        void onRedEnvelope(RedEnvelopeMsgBean bean);

        void onRedEnvelopeConfig(RpEnvelopConfigResponse response);

        void onTaskUpdated(RoomTaskBean task);

        void onTaskProgress(RoomTaskProccesorBean bean);

        void showRoomError();

        void showRetryError(String code);

        /**
         * Of the error calls, only this one carries both a message and a numeric code;
         * showRetryError takes its code as a String.
         */
        void showFatalError(String errMsg, int errCode);

        void showErrorAndExit(String errMsg);

        /**
         * Unlike finishRoom, this takes a Runnable to hand along with the exit.
         */
        void exitRoom(Runnable runnable);

        void finishRoom();
    }

    /** The room's presenter, as the page calls it. */
    interface Presenter extends BasePresenter {
        void onStart();

        /** The singer's turn goes ahead (alone, or with the partner the page set on the singer). */
        void onSingStart();

        void onStop();

        void onResume();

        void onPause();

        /**
         * The boolean result has the shape of android.os.Handler.Callback's, telling the caller
         * whether the message was taken; handleMessage2 and handleBackgroundMessage return
         * nothing.
         */
        boolean handleMessage(Message msg);

        void handleMessage2(Message msg);

        void handleBackgroundMessage(Message msg);

        void refreshRoom();

        void onInfoPageSelected();

        boolean getTaskSource();

        ChorusState getMessages();

        boolean isRoomOwner();

        boolean isFounder();

        boolean isCoFounder();

        boolean canMentionUser();

        long getRoomLevel();

        int getRoomMode();

        void setTargetUid(long targetUid);

        void loadRechargeDialog();

        void shareRoom();

        GetQueueRes getQueueRes();

        int getQueueSize();

        void refreshQueue();

        void startDownload(SMMediaBean bean);

        void cancelDownload();

        void leaveQueue();

        void showCountdown(long atUid, String nickName);

        /**
         * Takes the same atUid as showCountdown, plus the singing id and a result flag.
         */
        void updateTimer(long atUid, long singingId, boolean result);

        void giveUpSing();

        /**
         * Unlike giveUpSing, this takes a report flag, a numeric reason and a finish type string.
         */
        void finishSing(boolean report, int reason, String finishType);

        /** Hands the room's stream to the float window before the page goes. */
        void releaseController();
    }
}
