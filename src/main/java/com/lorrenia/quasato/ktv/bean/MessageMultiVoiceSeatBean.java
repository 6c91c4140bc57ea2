package com.lorrenia.quasato.ktv.bean;

import com.lorrenia.quasato.online.bean.MessageBaseBean;

/**
 * A room's message line: a seat changed (its kind: taken, left, locked...), the seat and the
 * stars it brought.
 */
public class MessageMultiVoiceSeatBean extends MessageBaseBean {
    public int type;
    public int seatId;
    public long starLight;
}
