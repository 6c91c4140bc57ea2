package com.lorrenia.live.module.gift.listener;

import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.module.gift.view.GiftSelectorView;

/**
 * What the gift panel asks of the page that opened it: to send gifts, backpack props and lucky
 * boxes, to exchange debris, to open the recharge, shop and noble pages, and to close the panel.
 */
public interface GiftActionListener {

    /** The panel's view was made. */
    void onViewAttached(GiftSelectorView view);

    /** Queues a gift to send; false when it can't be sent (the panel then redraws it). */
    boolean sendGift(GiftInfoModel gift, int count);

    /** Sends what is queued. */
    void sendPendingGifts();

    void sendSingleGift(GiftInfoModel gift);

    void sendLuckyBox(GiftInfoModel boxGift);

    /** Whether a backpack gift may be used here. */
    boolean canSendGift(GiftInfoModel gift);

    void sendPropsToBackpack(GiftInfoModel backpackGift);

    void mergeGiftDebris(int giftId);

    /** A gift with a full-screen preview was selected. */
    void onGiftSelectionChanged(GiftInfoModel gift);

    boolean isGiftPanelLocked();

    /** Opens the recharge page. */
    void onTipClicked();

    void showRechargeDialog();

    void onNobleClick();

    void openUrl(String url);

    /** Closes the panel after a send. */
    void closeGiftPanel();

    void hideGiftPanel();
}
