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

    /** The room page, as the presenter drives it. */
    interface View extends BaseView<Presenter> {
        Activity getActivity();

        MultiTypeAdapter getAdapter();

        void showLoading();

        void hideLoading();

        void showToast(String text);

        void refresh();

        void refreshView();

        void refreshRoomInfo();

        void showRoomError();

        void onRoomJoined2();

        void onJoinSuccess();

        void showJoinError(String toast, int errCode);

        void showJoinMessage(UserInfo user);

        void showRemovedTip(String tip);

        void onRoleChanged(KTVMemberRole role, boolean isAdd);

        void onRoomExpUpdated(RoomBean room);

        void onExpGained(int exp);

        void onPhoneStateChanged(String state);

        /** A chat line: the line's type, who, what, whether from the owner, and the one payload the type carries. */
        void showUserMessage2(int type, UserInfo user, String message, boolean fromOwner, GiftBroadcast giftBroadcast,
                RoomSystemDanmuBean danmu, RoomAllNotifyBean allNotify, TaskEnergyReward energyReward);

        void onMessagesAdded();

        void onMessagesTrimmed();

        void onMentioned();

        void onSeatUpdate(int type, long uid, boolean isAnchor);

        boolean isQueueShowing();

        void onQueueFailed();

        void onQueueRemoved();

        void onJoinQueueError(int errCode);

        void showSinger(Singer singer);

        void onSingerChanged(Singer singer);

        void setSingerInfo(Singer singer, List<QueueItem> queue);

        void onChorusState(int type);

        void showDownloading();

        void showDownloadProgress(int progress);

        void onDownloadFailed();

        void onSongReady();

        void onSingStarted(long startTime, int streamType);

        void onSingRecovered();

        void showSingError(String text);

        void showSingStopTip(String tip);

        void showGiftPanel(UserInfo to, GiftPlayModel playModel);

        void playGift(GiftPlayModel giftPlayModel, UserInfo fromUser, UserInfo toUser);

        void playGiftWithFamily(GiftPlayModel giftPlayModel, FamilyInfoBean family);

        void updateGold(int starlight);

        void showRechargeDialog(RechargeDialogConfig config);

        void showGiftChallenge(Singer singer, GiftChallengeInfo info);

        void updateGiftChallenge(Singer singer, GiftChallengeItem item);

        void resetGiftChallenge();

        void showRedEnvelope(RedEnvelopeMsgBean envelope);

        void showRedEnvelopeConfig(RpEnvelopConfigResponse config);

        void showTask(RoomTaskBean task);

        void showTaskProgress(RoomTaskProccesorBean progress);
    }

    /** The room's presenter, as the page calls it. */
    interface Presenter extends BasePresenter {
        boolean handleMessage(Message msg);

        void handleWorkerMessage(Message message);

        void refreshRoom();

        void onResume();

        void onPause();

        void onInfoPageSelected();

        void prepareLeave();

        void release();

        ChorusState getMessages();

        boolean getTaskSource();

        int getQueueSize();

        void joinQueue(SMMediaBean mediaBean);

        void cancelQueue();

        void singSolo();

        void startChorus(long chorusUid, String chorusName);

        void joinChorus(long inviterId, long chorusSingingId, boolean singing);

        void cancelChorus();

        void cancelSinging();

        void finishSing(boolean report, int reason, String finishType);

        void setGiftReceiver(long userId);

        void openSticker();

        void onStart();

        void onStop();

        boolean isRoomOwner();

        boolean isFounder();

        boolean isCoFounder();

        boolean canMentionUser();

        long getRoomLevel();

        int getRoomMode();

        void setTargetUid(long targetUid);

        void handleMessage2(Message msg);

        void handleBackgroundMessage(Message msg);

        GetQueueRes getQueueRes();

        void refreshQueue();

        void leaveQueue();

        void startDownload(SMMediaBean bean);

        void cancelDownload();

        void showCountdown(long atUid, String nickName);

        void updateTimer(long atUid, long singingId, boolean result);

        void giveUpSing();

        void releaseController();

        void loadRechargeDialog();

        void shareRoom();
    }
}
