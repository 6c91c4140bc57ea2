package com.lorrenia.quasato.ktv.bean;

import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

/**
 * A room's message line: a duet was sung to its end; also the partner and the partner's stars.
 */
public class MessageChorusFinishSingBean extends MessageFinishSingBean {
    public UserInfo chorusSinger;
    public int chorus_starlight;
}
