/*
 * Receives a packet body that arrived unprompted, together with its reservedF value.
 */
package com.lorrenia.framework.smgateway.callback;

public interface PacketListener {
    void onPacket(byte[] bytes, int reservedF);
}
