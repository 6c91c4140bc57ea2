package com.zego.zegoavkit2;

/** Stand-in for the Zego AV kit's base of external video capture factories; the app's factory extends it. */
public abstract class ZegoVideoCaptureFactory {
}
