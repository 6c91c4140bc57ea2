package com.lorrenia.quasato.ktv.bean;

import com.lorrenia.quasato.online.bean.MessageBaseBean;

/**
 * A room's message line: the singer gave up the song.
 */
public class MessageGiveUpBean extends MessageBaseBean {
}
