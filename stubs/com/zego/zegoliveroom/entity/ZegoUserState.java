package com.zego.zegoliveroom.entity;

/**
 * Stand-in for the Zego live-room SDK's entity of this name (the SDK is not served by any
 * registry): a user that joined (updateFlag 1) or left (2) a room.
 */
public class ZegoUserState {
    public String userID;
    public String userName;
    public int updateFlag;
    public int roomRole;
}
