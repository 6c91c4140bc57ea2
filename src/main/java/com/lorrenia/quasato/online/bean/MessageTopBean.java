package com.lorrenia.quasato.online.bean;

/**
 * The line at the top of a room's message list.
 */
public class MessageTopBean extends MessageBaseBean {
}
