package com.zego.zegoliveroom.entity;

/** Stand-in for the Zego live-room SDK's entity of this name: the quality of a played stream. */
public class ZegoPlayStreamQuality {
    public double vkbps;
    public double vnetFps;
    public double akbps;
    public int pktLostRate;
    public int quality;
}
