package com.lorrenia.quasato.ktv.bean;

/**
 * A room's message line: a member queued a song to sing as a duet (others may ask to join).
 */
public class MessageChorusUpQueueBean extends MessageUpQueueBean {
}
