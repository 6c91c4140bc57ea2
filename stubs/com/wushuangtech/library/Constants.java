package com.wushuangtech.library;

/** Stand-in for the wushuangtech (TTT) RTC SDK's constants that the app names. */
public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
}
