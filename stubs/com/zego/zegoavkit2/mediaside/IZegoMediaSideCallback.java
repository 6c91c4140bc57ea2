package com.zego.zegoavkit2.mediaside;

import java.nio.ByteBuffer;

/** Stand-in for the Zego AV kit's callback of this name: side data that arrived with a played stream. */
public interface IZegoMediaSideCallback {
    void onRecvMediaSideInfo(String streamID, ByteBuffer data, int dataLength);
}
