/*
 * Records one outstanding request: its sequence number, the callback to notify, and the wall-clock
 * send time that timeout sweeps compare against.
 */
package com.lorrenia.framework.smgateway.callback;

public class PendingRequest {
    public final int sequence;
    public final RequestCallback callback;
    public final long sentTime;
    public PendingRequest(int sequence, RequestCallback callback) {
        this.sequence = sequence;
        this.callback = callback;
        this.sentTime = System.currentTimeMillis();
    }
}
