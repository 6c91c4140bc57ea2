/*
 * Runs the multi-voice room's chat list and its comment bar. onViewCreated registers a binder for
 * each message class and builds a RoomMessagePresenter on the room state. It then shows the
 * presenter's own message list in a reversed layout, so index 0 is the newest item and sits at the
 * bottom. Room events arrive as host messages and are sorted by their what code into presenter or
 * song-controller calls. The presenter answers through the contract callbacks, which notify the
 * adapter and scroll the list. The song controller is built with the view and released in
 * onDestroyView after the presenter stops.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.DeleteSongBinder;
import com.lorrenia.ktvlib.binder.MessageAnnouncementViewBinder;
import com.lorrenia.ktvlib.binder.MessageCommentViewBinder;
import com.lorrenia.ktvlib.binder.MessageGiftViewBinder;
import com.lorrenia.ktvlib.binder.MessageJoinViewBinder;
import com.lorrenia.ktvlib.binder.MessageKickUserViewBinder;
import com.lorrenia.ktvlib.binder.MessageLeaveViewBinder;
import com.lorrenia.ktvlib.binder.MessageMultiVoiceSeatViewBinder;
import com.lorrenia.ktvlib.binder.MessageTopViewBinder;
import com.lorrenia.ktvlib.binder.SeatSongOpBinder;
import com.lorrenia.ktvlib.binder.TurntableMessageBinder;
import com.lorrenia.ktvlib.contract.RoomMessageContract;
import com.lorrenia.ktvlib.controller.MultiVoiceSingController;
import com.lorrenia.ktvlib.controller.PartyMultiChatStreamController;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.presenter.RoomMessagePresenter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.ktv.bean.MessageMultiVoiceSeatBean;
import com.lorrenia.quasato.ktv.bean.MessageTurntableStatus;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.bean.MessageAnnouncementBean;
import com.lorrenia.quasato.online.bean.MessageCommentBean;
import com.lorrenia.quasato.online.bean.MessageGiftBean;
import com.lorrenia.quasato.online.bean.MessageJoinBean;
import com.lorrenia.quasato.online.bean.MessageKickUserBean;
import com.lorrenia.quasato.online.bean.MessageLeaveBean;
import com.lorrenia.quasato.online.bean.MessageMultiVoiceDeleteSongBean;
import com.lorrenia.quasato.online.bean.MessageSeatSongOpBean;
import com.lorrenia.quasato.online.bean.MessageTopBean;
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.online.bean.RoomTaskCommMessageBean;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatChange;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatSong;
import com.lorrenia.quasato.online.smgateway.bean.multichat.GetSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.user.UserManager;

import java.util.List;

/**
 * The multi-voice room's chat: the room's messages (newest at the bottom), kept by the room
 * message presenter from the gateway's events that the room hands on, and the bar to write one;
 * the bar's queue button shows the room's song list (MultiVoiceSingController), which plays the
 * user's own song when the room starts it.
 */
public class MultiVoiceBottomFragment extends PartyFragment2 implements RoomMessageContract.Presenter {

    private final MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * The presenter is null until onViewCreated; onHostMessage checks it, so events that arrive
     * before the view exists are dropped.
     */
    private RoomMessageContract.View2 presenter;
    private RecyclerView messageList;
    private EditText input;
    private MultiVoiceSingController singController;

    public static MultiVoiceBottomFragment newInstance() {
        return new MultiVoiceBottomFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_voice_bottom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every message class the presenter can add needs a binder here; eleven classes are
        // registered, and most binders get this fragment for their callbacks.
        adapter.register(MessageTopBean.class, new MessageTopViewBinder(getContext()));
        adapter.register(MessageAnnouncementBean.class, new MessageAnnouncementViewBinder(getContext(), 0));
        adapter.register(MessageCommentBean.class, new MessageCommentViewBinder(getContext(), this, 0));
        adapter.register(MessageJoinBean.class, new MessageJoinViewBinder(getContext(), this));
        adapter.register(MessageLeaveBean.class, new MessageLeaveViewBinder(getContext(), this));
        adapter.register(MessageKickUserBean.class, new MessageKickUserViewBinder(getContext(), this));
        adapter.register(MessageGiftBean.class, new MessageGiftViewBinder(getContext(), this));
        adapter.register(MessageMultiVoiceSeatBean.class, new MessageMultiVoiceSeatViewBinder(getContext(), this));
        adapter.register(MessageSeatSongOpBean.class, new SeatSongOpBinder(this));
        adapter.register(MessageMultiVoiceDeleteSongBean.class, new DeleteSongBinder(this));
        adapter.register(MessageTurntableStatus.class, new TurntableMessageBinder(this));

        setPresenter(new RoomMessagePresenter(getContext(), this, RoomManager.INSTANCE.getRoomState()));
        // The adapter shows the presenter's list itself; the presenter adds and drops items there,
        // then calls onSeatOpen or onSeatClose so the adapter is notified.
        adapter.setItems(presenter.getMessagePresenter());
        messageList = view.findViewById(R.id.multi_voice_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // the presenter keeps the newest message first
        layoutManager.setReverseLayout(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);

        input = view.findViewById(R.id.multi_voice_comment_input);
        view.findViewById(R.id.multi_voice_comment_send).setOnClickListener(v -> sendComment());
        // The controller is set in the same call as the presenter, so the presenter null check in
        // onHostMessage also covers the song cases that use it.
        singController = new MultiVoiceSingController(getContext(), RoomManager.INSTANCE, PartyMultiChatStreamController.INSTANCE, this);
        view.findViewById(R.id.multi_voice_songs).setOnClickListener(v -> singController.showDialog());
    }

    private void sendComment() {
        // The text is trimmed first: "  hi " is sent as "hi", and input made only of spaces sends
        // nothing.
        String text = input.getText().toString().trim();
        if (!TextUtils.isEmpty(text) && presenter.canSend(text, false)) {
            // The input is cleared only when canSend accepts the text, so a rejected comment stays
            // in the bar.
            input.setText("");
        }
    }

    @Override
    public void onHostMessage(Message msg) {
        if (msg == null || presenter == null) {
            return;
        }
        switch (msg.what) {
            case 700011:
                presenter.onJoinResult((JoinRoomRes) msg.obj, false);
                break;
            case 700101:
                presenter.showUserList((List<UserInfo>) msg.obj);
                break;
            case 700102:
                presenter.removeUsers((List<UserInfo>) msg.obj);
                break;
            case 700203:
                presenter.showGiftSync((IncrSyncRoomGift) msg.obj);
                break;
            case 700211:
                presenter.showTaskMessage((RoomTaskCommMessageBean) msg.obj);
                break;
            case 700213:
                // A payload of any other type is ignored rather than cast.
                if (msg.obj instanceof IncrSyncRoomProp) {
                    presenter.showPropSync((IncrSyncRoomProp) msg.obj);
                }
                break;
            case 700215:
                presenter.showRedEnvelopeMsg((RedEnvelopeMsgBean) msg.obj);
                break;
            case 720101:
                presenter.showSeatSync((IncrSyncRoomSeatChange) msg.obj);
                break;
            case 720102:
                presenter.showSeatSong(((IncrSyncRoomSeatSong) msg.obj).getSeatSongMsg());
                // A seat's song changed, so the open song dialog is redrawn as well as the message
                // shown.
                singController.refreshDialog();
                break;
            case 723009:
                // This code only redraws the song dialog; no message is added.
                singController.refreshDialog();
                break;
            case 720001:
                // A reply with another payload or without seat items leaves the controller's seat
                // as it was.
                if (!(msg.obj instanceof GetSeatRes) || ((GetSeatRes) msg.obj).seatItems == null) {
                    break;
                }
                // the seat that the user holds, which its songs go to
                int seatId = -100;
                // The seat stays at -100 if no seat's user is the current user; the loop does not
                // stop at a match, so if the user appears on two seats the later one wins.
                for (SeatItem seat : ((GetSeatRes) msg.obj).seatItems) {
                    if (UserManager.isCurrentUser(String.valueOf(seat.userId))) {
                        seatId = seat.seatId;
                    }
                }
                // The seat is passed even when it is -100, so the controller also learns when the
                // user has no seat.
                singController.setCurrentSeatId(seatId);
                break;
            case 900301:
                presenter.showObject(msg.obj);
                break;
            case 900401:
                // a member's emoji on a seat
                if (((RoomMessageCommand) msg.obj).tinyType == 6) {
                    presenter.dispatchCommand((RoomMessageCommand) msg.obj);
                }
                break;
            case 900404:
                presenter.showCommand((RoomMessageCommand) msg.obj);
                break;
        }
    }

    @Override
    public void setPresenter(RoomMessageContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public MultiTypeAdapter getAdapter() {
        return adapter;
    }

    /** The user's own comment is about to show: the list goes back to the newest. */
    @Override
    public void loadMessages() {
        // The list is null before onViewCreated; with the reversed layout, position 0 is the
        // newest message at the bottom.
        if (messageList != null) {
            messageList.scrollToPosition(0);
        }
    }

    /** A message came (the presenter puts it first). */
    @Override
    public void onSeatOpen() {
        // The new item is at index 0, which is the bottom row, and the scroll keeps it in view.
        adapter.notifyItemInserted(0);
        loadMessages();
    }

    /** The presenter dropped old messages. */
    @Override
    public void onSeatClose() {
        // A full refresh is used because the dropped rows are not reported one by one.
        adapter.notifyDataSetChanged();
    }

    /** A message mentions the user. */
    @Override
    public void onSeatReset() {
        loadMessages();
    }

    /** The comment to send as a danmaku goes to the gift area, which sends it as its gift. */
    @Override
    public void showMessageError(int what, String text) {
        // The text goes on unchanged to the host under the same what code, through
        // sendMessageObject.
        sendMessageObject(what, text);
    }

    @Override
    public void showTip(String text) {
        // Tips and hints look the same here: both are shown as a toast.
        ToastUtilsKt.showToast(text);
    }

    @Override
    public void showHint(String text) {
        ToastUtilsKt.showToast(text);
    }

    @Override
    public void appendInputText(String text) {
        if (input != null) {
            // The text is appended, so whatever the user has already typed stays.
            input.append(text);
        }
    }

    // The bar shows no role: the seats and the gift area show it.
    @Override
    public void setMemberRole(KTVMemberRole role, boolean on) {
    }

    /** The room started the user's own song: the user sings it. */
    @Override
    public void showSeatSongItem(SeatSongItem item) {
        // The controller plays the song by the item's singId.
        singController.playSong(item.singId);
    }

    @Override
    public void updateSeatSong(SeatSongItem item) {
        singController.refreshDialog();
    }

    /** The user's own song ended or was taken off the list. */
    @Override
    public void removeSeatSong(SeatSongItem item) {
        // The song is stopped only if the one playing has this singId.
        singController.stopIfPlaying(item.singId);
    }

    @Override
    public void onDestroyView() {
        // The presenter stops before the controller is released and before the view goes, so no
        // callback reaches views that are being torn down.
        if (presenter != null) {
            presenter.stop();
        }
        singController.release();
        super.onDestroyView();
    }
}
