package com.zego.zegoliveroom.entity;

/**
 * Stand-in for the Zego live-room SDK's entity of this name (the SDK is not served by any
 * registry): a stream of a room, whose user it is and what it carries (extraInfo "Audio" or
 * "Video").
 */
public class ZegoStreamInfo {
    public String userID;
    public String userName;
    public String streamID;
    public String extraInfo;
}
