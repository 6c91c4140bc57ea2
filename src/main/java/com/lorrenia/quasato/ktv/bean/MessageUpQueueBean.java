package com.lorrenia.quasato.ktv.bean;

import com.lorrenia.quasato.online.bean.MessageBaseBean;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;

/**
 * A room's message line: a member put a song in the queue (the queued song).
 */
public class MessageUpQueueBean extends MessageBaseBean {
    public QueueItem queueItem;
}
