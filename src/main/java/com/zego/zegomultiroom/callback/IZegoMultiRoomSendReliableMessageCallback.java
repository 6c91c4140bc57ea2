/*
 * Reports the outcome of sending a reliable message, without the native seq.
 */
package com.zego.zegomultiroom.callback;

public interface IZegoMultiRoomSendReliableMessageCallback {
    void onSendMultiRoomReliableMessage(int errorCode, String roomId, String category, long messageId);
}
