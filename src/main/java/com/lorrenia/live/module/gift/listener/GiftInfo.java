package com.lorrenia.live.module.gift.listener;

import com.lorrenia.quasato.user.model.UserModel;

/**
 * Where a gift goes: the page that opens the gift panel says to whom, for which work and from
 * which scene and room.
 */
public interface GiftInfo {

    /** The page kind that the panel is opened on (0 a recording, 1 live, 2 and 3 a party room, 4 vocal). */
    int page();

    /** Whether the page is full screen, so the panel is too (where there is no navigation bar). */
    boolean isFullScreen();

    long getToUserId();

    UserModel getToUser();

    long getToSubUserId();

    String getWorkId();

    long getSingingId();

    /** The scene that the send is logged under. */
    int getGiftScene();

    String getPageSource();

    /** 0 no room, 1 a live room, 2 a party room. */
    int getRoomType();

    /** Whom an experience card goes to. */
    long getExpCardTargetId();

    String getSourceId();
}
