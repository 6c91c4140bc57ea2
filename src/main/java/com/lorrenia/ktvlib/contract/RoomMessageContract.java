/*
 * Contract for the room message area. Presenter, bound to View2 through BaseView, loads messages,
 * takes the member role, manages seat song items and seat open, close and reset, and shows errors,
 * tips and hints. It also exposes an adapter and appends input text. View2 handles room commands,
 * gift, prop and seat syncs, seat song messages, the join result, user lists, family privileges,
 * red envelopes and task messages.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.ktv.bean.KtvFamilyRoomPrivilegeMsg;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.bean.MessageCommentBean;
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.online.bean.RoomTaskCommMessageBean;
import com.lorrenia.quasato.online.partyrank.ChorusState;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatChange;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongMsg;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;

import java.util.List;

public interface RoomMessageContract {
    public interface Presenter extends BaseView<View2> {
        void loadMessages();

        void setMemberRole(KTVMemberRole memberRole, boolean on);

        void showSeatSongItem(SeatSongItem item);

        /**
         * Takes an int named what with the message text.
         */
        void showMessageError(int what, String text);

        void onSeatOpen();

        void onSeatClose();

        void onSeatReset();

        void showTip(String text);

        /**
         * showSeatSongItem, updateSeatSong and removeSeatSong each take one SeatSongItem, while
         * View2.showSeatSong takes a whole SeatSongMsg.
         */
        void removeSeatSong(SeatSongItem item);

        void showHint(String text);

        void updateSeatSong(SeatSongItem item);

        MultiTypeAdapter getAdapter();

        void appendInputText(String text);
    }

    public interface View2 extends BasePresenter {
        /**
         * dispatchCommand and showCommand take the same RoomMessageCommand type.
         */
        void dispatchCommand(RoomMessageCommand command);

        void showGiftSync(IncrSyncRoomGift item);

        void showPropSync(IncrSyncRoomProp item);

        void showSeatSync(IncrSyncRoomSeatChange item);

        void showSeatSong(SeatSongMsg msg);

        /**
         * Receives the JoinRoomRes together with a separate success flag.
         */
        void onJoinResult(JoinRoomRes res, boolean success);

        void showObject(Object content);

        void showMessage(String content);

        /**
         * showUserList and removeUsers take lists of UserInfo, while showUserJoin takes a single
         * one.
         */
        void showUserList(List<UserInfo> items);

        void showUserJoin(UserInfo user);

        /**
         * Returns a boolean from a tip and an intercept flag. It is one of three View2 methods
         * that return a value, with getMessagePresenter and buildComment.
         */
        boolean canSend(String tip, boolean intercept);

        void clearMessages();

        ChorusState getMessagePresenter();

        /**
         * Builds and returns a MessageCommentBean from a sender name and a list of UserInfo.
         */
        MessageCommentBean buildComment(String senderName, List<UserInfo> users);

        void showCommand(RoomMessageCommand command);

        void showFamilyPrivilege(KtvFamilyRoomPrivilegeMsg msg);

        void removeUsers(List<UserInfo> items);

        void showRedEnvelopeMsg(RedEnvelopeMsgBean msg);

        void showTaskMessage(RoomTaskCommMessageBean message);

        void scrollToBottom();
    }
}
