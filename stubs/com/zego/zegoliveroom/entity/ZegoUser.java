package com.zego.zegoliveroom.entity;

/**
 * Stand-in for the Zego live-room SDK's entity of this name (the SDK is not served by any
 * registry): a user of a room.
 */
public class ZegoUser {
    public String userID;
    public String userName;
}
