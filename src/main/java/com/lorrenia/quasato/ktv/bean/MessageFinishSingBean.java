package com.lorrenia.quasato.ktv.bean;

import com.lorrenia.quasato.online.bean.MessageBaseBean;

/**
 * A room's message line: a song was sung to its end, with the stars the singer earned and the
 * gold the room's owner got from it (told to the owner).
 */
public class MessageFinishSingBean extends MessageBaseBean {
    public boolean isRoomOwner;
    public int singer_starlight;
    public int room_creator_gold;
}
