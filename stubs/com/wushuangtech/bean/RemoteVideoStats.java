package com.wushuangtech.bean;

/** Stand-in for the TTT RTC SDK's statistics of a remote user's video stream. */
public class RemoteVideoStats {
}
