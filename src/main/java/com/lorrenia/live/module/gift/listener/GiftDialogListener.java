package com.lorrenia.live.module.gift.listener;

/**
 * What the gift panel's dialog tells the page that opened it: it showed (its content was loaded
 * again, so the shown balance is brought up to date) and it was destroyed.
 */
public interface GiftDialogListener {

    void refreshBalance();

    default void onDialogDestroyed() {
    }
}
