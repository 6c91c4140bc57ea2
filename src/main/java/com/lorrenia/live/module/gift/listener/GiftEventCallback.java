package com.lorrenia.live.module.gift.listener;

import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.response.GiftBackpackResponse;

/**
 * Gift events: those of the panels (a gift selected or sent, the backpack loaded, a tab turned
 * empty or not) that the gift selector takes, and those of the gifts playing on screen (the sender
 * or the gift tapped) that the sending page takes. Each side overrides the events it takes.
 */
public interface GiftEventCallback {

    /** A panel selected gift (null for none); from is the panel's gift type. */
    default void onGiftSelected(GiftInfoModel gift, int from) {
    }

    default void onGiftSent(GiftInfoModel gift) {
    }

    default void onBackpackLoaded(GiftBackpackResponse data) {
    }

    /** The panel of gift type panel turned empty (enabled true) or not. */
    default void onTabStateChanged(int panel, Boolean enabled) {
    }

    /** The sender of a playing gift was tapped. */
    default void onSenderClicked(GiftPlayModel play) {
    }

    /** A playing gift was tapped. */
    default void onPlayerTapped(GiftPlayModel play) {
    }
}
