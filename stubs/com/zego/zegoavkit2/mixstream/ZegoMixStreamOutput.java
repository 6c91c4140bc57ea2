package com.zego.zegoavkit2.mixstream;

/** Stand-in for the Zego AV kit's entity of this name: where a mixed stream goes (a stream id, or a URL). */
public class ZegoMixStreamOutput {
    public boolean isUrl;
    public String target;
}
