package com.lorrenia.quasato.online.bean;

/**
 * A member's leaving line in a room's message list.
 */
public class MessageLeaveBean extends MessageBaseBean {
}
