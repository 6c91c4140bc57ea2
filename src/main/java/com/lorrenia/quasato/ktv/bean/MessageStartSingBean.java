package com.lorrenia.quasato.ktv.bean;

import com.lorrenia.quasato.online.bean.MessageBaseBean;

/**
 * A room's message line: a member started singing a song (its name).
 */
public class MessageStartSingBean extends MessageBaseBean {
    public String songName;
}
