package com.zego.zegoliveroom.entity;

/**
 * Stand-in for the Zego live-room SDK's entity of this name (the SDK is not served by any
 * registry). The multi-room JNI bridge only passes these through; no member is read here.
 */
public class ZegoBigRoomMessage {
}
