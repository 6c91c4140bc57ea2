package com.wushuangtech.bean;

/** Stand-in for the TTT RTC SDK's decoded video frame of a remote user. */
public class ConfVideoFrame {
}
