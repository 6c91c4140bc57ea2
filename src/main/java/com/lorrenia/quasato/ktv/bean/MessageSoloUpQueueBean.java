package com.lorrenia.quasato.ktv.bean;

/**
 * A room's message line: a member queued a song to sing alone.
 */
public class MessageSoloUpQueueBean extends MessageUpQueueBean {
}
