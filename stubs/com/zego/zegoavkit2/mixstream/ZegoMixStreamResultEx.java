package com.zego.zegoavkit2.mixstream;

/** Stand-in for the Zego AV kit's entity of this name: the outputs of a mix. */
public class ZegoMixStreamResultEx {
    public ZegoMixStreamOutput[] outputList;
}
