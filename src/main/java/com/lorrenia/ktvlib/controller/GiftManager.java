/*
 * Adapts GiftSendPresenter to the solo party room. The constructor builds the animation queue over
 * the room's realtime and big-play views. bind hands in the presenter and room state that the
 * getters read, and setReceiverSingId records the song that gifts count for. The receiver is
 * worked out on every call: getToUserId asks the presenter, and getToUser looks that uid up in
 * SmGatewayManager. When the base class plays a gift the user sent, the gift is queued and the
 * callback gets the receiver's UserInfo. release drops the presenter, callback and selector view,
 * so afterwards the receiver uid reads 0.
 */
package com.lorrenia.ktvlib.controller;

import android.app.Activity;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.presenter.PartyPresenter;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.SvgaAnimExtraInfo;
import com.lorrenia.live.module.gift.manager.GiftPlayManager;
import com.lorrenia.live.module.gift.view.GiftBigPlayView;
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView;
import com.lorrenia.live.module.gift.view.GiftSelectorView;
import com.lorrenia.quasato.general.gift.GiftSendPresenter;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The gift panel of a party room: gifts go to the user whom the room's presenter targets (the
 * singer, or the room's creator while no one sings), for the song being sung. Gifts play in the
 * room's animation views, and each gift that the user sends is handed to the page.
 */
public class GiftManager extends GiftSendPresenter {

    public interface GiftCallback {
        /** The user's gift reached its receiver. */
        void onGiftReceived(UserInfo targetUser, GiftPlayModel giftPlayModel);
    }

    private PartyPresenter presenter;
    private KtvRoomState roomData;
    private GiftCallback giftCallback;
    private GiftSelectorView giftSelectorView;
    /**
     * Stays 0 until setReceiverSingId is called; release does not reset it.
     */
    private long receiverSingId;

    public GiftManager(Activity activity, GiftRealtimePlayView realtimePlayView, GiftBigPlayView bigPlayView,
                       GiftSendListener sendListener) {
        super(activity, sendListener);
        // The inherited giftAnimManager is built here so play, playSvga and playGiftAnimation have
        // a queue to use; this object receives its events.
        giftAnimManager = new GiftPlayManager().setRealtimeView(realtimePlayView).setBigPlayView(bigPlayView);
        giftAnimManager.setEventCallback(this);
    }

    public void setSource(String source) {
        // sendSource is also what getPageSource returns and the source written with each send
        // event.
        sendSource = source;
    }

    /**
     * Until this is called, getToUserId gives 0, getWorkId gives an empty string and
     * getExpCardTargetId gives 0.
     */
    public void bind(PartyPresenter presenter, KtvRoomState roomData) {
        this.presenter = presenter;
        this.roomData = roomData;
    }

    public void setGiftCallback(GiftCallback callback) {
        giftCallback = callback;
    }

    public void setRechargeListener(RechargeDialogListener listener) {
        rechargeListener = listener;
    }

    public GiftSelectorView getGiftSelectorView() {
        return giftSelectorView;
    }

    /** The song being sung that the gifts count for (0: no one sings). */
    public void setReceiverSingId(long singId) {
        receiverSingId = singId;
    }

    public void showGiftPanel() {
        checkLoginAndOpen();
    }

    public void hidePanel() {
        hideGiftPanel();
    }

    /** Plays a gift that someone in the room sent. */
    public void play(GiftPlayModel giftPlayModel) {
        if (giftAnimManager != null) {
            giftAnimManager.enqueue(giftPlayModel);
        }
    }

    /** Plays a full-screen gift at once, with the sender's family shown on it. */
    public void playSvga(GiftPlayModel giftPlayModel, SvgaAnimExtraInfo extraInfo) {
        if (giftAnimManager != null && giftPlayModel != null) {
            // The extra info is stored on the model itself, so the model carries it into the
            // player.
            giftPlayModel.svgaAnimExtraInfo = extraInfo;
            // Skips the queue that play and playGiftAnimation use.
            giftAnimManager.playImmediately(giftPlayModel);
        }
    }

    @Override
    public void release() {
        // The base class releases first, then the fields this class adds are cleared; roomData and
        // receiverSingId are kept.
        super.release();
        presenter = null;
        giftCallback = null;
        giftSelectorView = null;
    }

    @Override
    public void onViewAttached(GiftSelectorView view) {
        // The selector view arrives only through this callback; getGiftSelectorView returns null
        // before it and after release.
        giftSelectorView = view;
    }

    @Override
    protected void logGiftSend(int giftId, int count, int sendType, String tag) {
        // For example, gift 7 sent 3 times in room 1001 to uid 55 logs gift_id 7, count 3, room_id
        // "1001", touid 55, with the send type and tag.
        Map<String, Object> params = new HashMap<>();
        params.put("gift_id", giftId);
        params.put("count", count);
        params.put("send_type", sendType);
        params.put("room_id", getWorkId());
        params.put("touid", getToUserId());
        params.put("tag", tag);
        EventLogger.getInstance().logEvent("party_room", "send_gift", sendSource, params);
    }

    @Override
    protected void playGiftAnimation(GiftPlayModel giftPlayModel) {
        if (giftAnimManager != null) {
            giftAnimManager.enqueue(giftPlayModel);
        }
        if (giftCallback != null) {
            // The receiver uid is read again at play time, and the gateway lookup is passed on as
            // it comes back.
            giftCallback.onGiftReceived(SmGatewayManager.getInstance().getUserInfo(getToUserId()), giftPlayModel);
        }
    }

    @Override
    public int page() {
        // A fixed value, as getGiftScene and getRoomType below also return.
        return 2;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public long getToUserId() {
        // Gives 0 when no presenter is bound, or after release.
        return presenter != null ? presenter.getTargetUid() : 0L;
    }

    @Override
    public UserModel getToUser() {
        UserInfo info = SmGatewayManager.getInstance().getUserInfo(getToUserId());
        // Converts only when the gateway returns info; otherwise null.
        return info != null ? UserInfo.parseFromUserInfo(info) : null;
    }

    @Override
    public long getToSubUserId() {
        // Always 0 here: there is no second receiver.
        return 0L;
    }

    @Override
    public String getWorkId() {
        RoomBean room = roomData != null ? roomData.getRoom() : null;
        // The room id as text, so room 1001 gives "1001"; an empty string while no room is bound.
        return room != null ? String.valueOf(room.id) : "";
    }

    @Override
    public long getSingingId() {
        return receiverSingId;
    }

    @Override
    public int getGiftScene() {
        return 2;
    }

    @Override
    public String getPageSource() {
        return sendSource;
    }

    @Override
    public int getRoomType() {
        return 2;
    }

    @Override
    public long getExpCardTargetId() {
        RoomBean room = roomData != null ? roomData.getRoom() : null;
        // The same id as getWorkId, but as a long, and 0 when there is no room.
        return room != null ? room.id : 0L;
    }

    @Override
    public String getSourceId() {
        return getWorkId();
    }
}
