package com.lorrenia.quasato.ktv.bean;

import com.lorrenia.quasato.online.bean.MessageBaseBean;

/**
 * A room's message line: a member's song left the queue.
 */
public class MessageDownQueueBean extends MessageBaseBean {
}
