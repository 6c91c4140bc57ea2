package com.lorrenia.quasato.online.bean;

/**
 * A member's joining line in a room's message list.
 */
public class MessageJoinBean extends MessageBaseBean {
}
