package com.wushuangtech.bean;

/** Stand-in for the TTT RTC SDK's call statistics; a call here sends and receives nothing. */
public class RtcStats {
}
