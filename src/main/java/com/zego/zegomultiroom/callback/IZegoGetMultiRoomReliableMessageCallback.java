/*
 * Receives the result of fetching reliable messages for a room, without the seq that the native
 * callback carries.
 */
package com.zego.zegomultiroom.callback;

import com.zego.zegoliveroom.entity.ZegoReliableMessage;

public interface IZegoGetMultiRoomReliableMessageCallback {
    void onGetMultiRoomReliableMessage(int errorCode, String roomId, ZegoReliableMessage[] messages);
}
