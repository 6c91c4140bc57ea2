/*
 * Wraps a queue lookup response in an event object; the response is set once in the constructor
 * and read through the getter.
 */
package com.lorrenia.ktvlib.event;

import com.lorrenia.quasato.online.smgateway.bean.response.GetQueueRes;

/**
 * 队列查询结果
 */
public class QueueResult {

    private GetQueueRes queue;

    public QueueResult(GetQueueRes queue) {
        this.queue = queue;
    }

    public GetQueueRes getQueue() {
        return queue;
    }
}
